/*
 * Keeps the signed-in user's number, password, token, play status and pack code in the private
 * user_info preferences. It also holds static copies of the device details, and reads the server
 * address and country from resources. init must run first, since it sets the context and
 * preferences the getters use, and MainActivity calls it on create. getUserLoginInfo posts the
 * credentials and device details to login.php and stores the outcome before it returns.
 * isValidPhoneNumber checks a number against its country's pattern.
 */
package com.obdafen.banglaflix.others;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.bean.DeviceItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user as stored on the device, the server's address and country, and the device
 * details sent with account requests.
 */
public class CheckUserInfo {
    /**
     * One file name, used by both init's preferences and edit, so reads and writes meet in the
     * same store.
     */
    private static final String PREFS = "user_info";
    private static Context appContext;
    private static SharedPreferences prefs;

    /**
     * Filled by init from DeviceInfo; they stay null until it has run.
     */
    public static String deviceId, imei, imsi, softwareVersion, simSerialNumber, operator, operatorName,
            brand, model, release, sdkVersion, versionCode;

    /** Valid numbers per country: country code, then the national number. */
    private static final Map<String, String> NUMBER_RULES = new HashMap<>();

    static {
        // Whole-string patterns that include the country code: 6581234567 matches SG as 65, then
        // 8, then seven digits.
        NUMBER_RULES.put("SG", "65[89]\\d{7}");
        NUMBER_RULES.put("BD", "8801[3-9]\\d{8}");
        NUMBER_RULES.put("SA", "9665\\d{8}");
        NUMBER_RULES.put("KW", "965[569]\\d{7}");
        NUMBER_RULES.put("AE", "9715\\d{8}");
        NUMBER_RULES.put("BH", "973[36]\\d{7}");
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        DeviceItem d = DeviceInfo.getDeviceInfo(appContext).get(0);
        deviceId = d.getDeviceId();
        imei = d.getDeviceIMEI();
        imsi = d.getDeviceIMSI();
        softwareVersion = d.getDeviceSoftwareVersion();
        simSerialNumber = d.getDeviceSimSerialNumber();
        operator = d.getDeviceOperator();
        operatorName = d.getDeviceOperatorName();
        brand = d.getDeviceBrand();
        model = d.getDeviceModel();
        release = d.getDeviceRelease();
        sdkVersion = d.getDeviceSdkVersion();
        versionCode = d.getDeviceVersionCode();
    }

    /**
     * Each getter gives an empty string or 0 when nothing is stored, as before login or after
     * removeUserInfo.
     */
    public static String getUserMsisdn() { return prefs.getString("msisdn", ""); }
    public static String getUserPinCode() { return prefs.getString("pincode", ""); }
    public static String getUserToken() { return prefs.getString("token", ""); }
    public static int getUserPlayStatus() { return prefs.getInt("play", 0); }
    public static String getUserLoginResult() { return prefs.getString("login_result", ""); }
    public static String getUserPackCode() { return prefs.getString("packcode", ""); }

    public static void updatePinCode(Context context, String pin) { edit(context).putString("pincode", pin).apply(); }
    public static void setUserCanPlay(Context context, int play) { edit(context).putInt("play", play).apply(); }
    public static void setUserPackCode(Context context, String pack) { edit(context).putString("packcode", pack).apply(); }
    public static void setCurrentSection(Context context, String section) { edit(context).putString("section", section).apply(); }

    /**
     * Clears every key in the store, including the pin, token, pack code and last login result.
     */
    public static void removeUserInfo(Context context) {
        edit(context).clear().apply();
    }

    public static void deleteCache(Context context) {
        delete(context.getCacheDir());
    }

    /**
     * Depth first: each child's contents go before the child, so directories are empty when
     * deleted; the cache directory itself stays.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
    }

    /**
     * Logs in on the server and stores its result; on success also the number, password, token,
     * play status and pack code.
     */
    public static void getUserLoginInfo(Context context, String msisdn, String password) throws Exception {
        String val = ServerUtilities.post("login.php", "msisdn", msisdn, "password", password, "deviceid", deviceId,
                "brand", brand, "model", model, "release", release, "sdk", sdkVersion, "version", versionCode);
        String result = "";
        SharedPreferences.Editor editor = edit(context);
        // With no reply, only an empty login_result is stored.
        if (val != null) {
            // Expects an array whose first object has a result string; any other shape throws
            // JSONException to the caller, and nothing is saved.
            JSONObject json = new JSONArray(val).getJSONObject(0);
            result = json.getString("result");
            // Any result containing success counts. Other results leave the earlier number, pin
            // and token in place.
            if (result.contains("success")) {
                editor.putString("msisdn", msisdn).putString("pincode", password)
                        .putString("token", json.optString("token"))
                        .putInt("play", json.optInt("play"))
                        .putString("packcode", json.optString("packcode"));
            }
        }
        // commit writes before returning, so the caller can read getUserLoginResult right away.
        editor.putString("login_result", result).commit();
    }

    public static boolean isValidPhoneNumber(String msisdn, String countryHlr) {
        String rule = NUMBER_RULES.get(countryHlr);
        // An unknown country or a null number gives false rather than throwing.
        return msisdn != null && rule != null && msisdn.matches(rule);
    }

    public static String getCountryHlr() { return appContext.getString(R.string.country_hlr); }
    public static String getHlrUrl() { return appContext.getString(R.string.hlr_url); }
    public static String getPromoUrl() { return "https://" + getHlrUrl() + "images/promo.png"; }
}
