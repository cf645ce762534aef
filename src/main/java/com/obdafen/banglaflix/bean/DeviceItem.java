package com.obdafen.banglaflix.bean;

/**
 * The device details sent with sign-up, password and logout requests.
 */
public class DeviceItem {
    private final String[] v;

    /** In order: id, IMEI, IMSI, software version, SIM serial, operator, operator name, brand,
     * model, release, SDK version, version code. */
    public DeviceItem(String... values) {
        this.v = values;
    }

    public String getDeviceId() { return v[0]; }
    public String getDeviceIMEI() { return v[1]; }
    public String getDeviceIMSI() { return v[2]; }
    public String getDeviceSoftwareVersion() { return v[3]; }
    public String getDeviceSimSerialNumber() { return v[4]; }
    public String getDeviceOperator() { return v[5]; }
    public String getDeviceOperatorName() { return v[6]; }
    public String getDeviceBrand() { return v[7]; }
    public String getDeviceModel() { return v[8]; }
    public String getDeviceRelease() { return v[9]; }
    public String getDeviceSdkVersion() { return v[10]; }
    public String getDeviceVersionCode() { return v[11]; }
}
