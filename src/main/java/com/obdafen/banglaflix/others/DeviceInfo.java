/*
 * Builds one DeviceItem from the Android ID, the network operator, Build fields and the app's
 * version code. It returns that item in a one-element list, which CheckUserInfo.init reads at
 * index 0.
 */
package com.obdafen.banglaflix.others;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obdafen.banglaflix.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device details the server's account requests carry. Values the app may not read are
 * left empty.
 */
public class DeviceInfo {
    public static List<DeviceItem> getDeviceInfo(Context context) {
        // Null on devices without telephony, so both operator fields then fall back to empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            versionCode = "";
        }
        List<DeviceItem> list = new ArrayList<>();
        // Arguments follow DeviceItem's index order; the IMEI, IMSI, software version and SIM
        // serial slots are always empty.
        list.add(new DeviceItem(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                "", "", "", "",
                tm != null ? tm.getNetworkOperator() : "",
                tm != null ? tm.getNetworkOperatorName() : "",
                Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT),
                versionCode));
        return list;
    }
}
