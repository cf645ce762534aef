/*
 * Builds and sends the app's form POSTs over HTTPS to files under the host that
 * CheckUserInfo.getHlrUrl() returns. Every request method except saveVideoPlayTime ends in post.
 * post takes alternating name and value strings, blocks until the reply comes, and returns its
 * body or null. The paged list calls go through page, which also parses the body as JSON and drops
 * replies whose result lacks success. The sign-up, forget-password and logout calls append device
 * values under fixed keys through device. saveVideoPlayTime sends through Volley and returns at
 * once, handing only a successful reply to its callback.
 */
package com.obdafen.banglaflix.others;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdafen.banglaflix.model.VolleyCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's requests to its server. Each is a blocking form POST to a file under
 * CheckUserInfo.getHlrUrl(), except saveVideoPlayTime, which Volley sends and answers through its
 * callback.
 */
public class ServerUtilities {

    /** Posts the name/value pairs and returns the body, or null when the request fails. */
    public static String post(String file, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Reads params as name, value pairs. The i + 1 < length test skips a trailing unpaired
            // name, so ("a", "1", "b") sends only a=1.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (form.length() > 0) form.append('&');
                // Only values are URL-encoded; names go out as given. A null value is sent as an
                // empty one, so ("coupon", null) becomes coupon=.
                form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url(file)).openConnection();
            // Times are in milliseconds: 10 s to connect and 15 s for each read. A timeout throws
            // and ends in the catch below, which returns null.
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form has to be written, and its stream closed, before getResponseCode, which
            // sends the request and reads the reply.
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status but 200, including other 2xx codes, gives the same null as a thrown
            // error, so callers cannot tell the two apart.
            if (con.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream; until then the loop copies chunks of
                // up to 8192 bytes.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.d("TAG", "Request to " + file + " failed: " + e);
            return null;
        }
    }

    static String url(String file) {
        // The host value and file are joined with nothing between them, so any slash has to come
        // from the value getHlrUrl returns.
        return "https://" + CheckUserInfo.getHlrUrl() + file;
    }

    /** A paged list: null unless the server reports success. */
    private static JSONObject page(String file, String... params) throws Exception {
        // A null from post passes straight through. A body that is not a JSON object makes the
        // constructor below throw to the caller.
        String val = post(file, params);
        if (val == null) return null;
        JSONObject json = new JSONObject(val);
        // optString gives "" when result is absent, which fails the test. Any result text
        // containing success passes, not only an exact match.
        return json.optString("result").contains("success") ? json : null;
    }

    /**
     * Expects a top-level JSON array and makes no success check; a body of any other shape throws.
     */
    public static JSONArray requestForViewContent(Context context, String msisdn, String view, String code) throws Exception {
        String val = post("view_content.php", "msisdn", msisdn, "view", view, "code", code);
        return val == null ? null : new JSONArray(val);
    }

    public static JSONObject requestForCatJsonPost(Context context, String catCode, int tc, int page, int resolution) throws Exception {
        return page("cat_content.php", "catcode", catCode, "tc", String.valueOf(tc), "page", String.valueOf(page), "resolution", String.valueOf(resolution));
    }

    public static JSONObject checkAppSearch(Context context, String query, String msisdn, int page) throws Exception {
        return page("search.php", "query", query, "msisdn", msisdn, "page", String.valueOf(page));
    }

    public static JSONObject requestForMyList(Context context, String msisdn, int page) throws Exception {
        return page("mylist.php", "msisdn", msisdn, "page", String.valueOf(page));
    }

    /**
     * Unlike the page-based calls, this returns the raw body, or null, without parsing it.
     */
    public static String checkContinueWatch(Context context, String msisdn, int page) {
        return post("continue_watch.php", "msisdn", msisdn, "page", String.valueOf(page));
    }

    public static String checkDetailInfo(Context context, String contentId, String msisdn, String token, String resolution) {
        return post("detail.php", "contentid", contentId, "msisdn", msisdn, "token", token, "resolution", resolution);
    }

    /**
     * Creates a new request queue on each call. Volley sends the map that getParams returns as the
     * form body of the POST. Errors are only logged, so on failure the callback is never called.
     */
    public static void saveVideoPlayTime(Context context, int position, String contentId, String msisdn, int playTime,
                                         String playType, final VolleyCallback callback) {
        final Map<String, String> params = playTimeParams(position, contentId, msisdn, playTime, playType);
        StringRequest request = new StringRequest(Request.Method.POST, url("playtime.php"),
                response -> callback.onSuccess(response),
                error -> Log.d("TAG", "saveVideoPlayTime failed " + error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Sends the same five fields as saveVideoPlayTime, but blocks and returns the body or null. It
     * reads them back from playTimeParams so that both calls turn the ints into text the same way.
     */
    public static String registerPostPlayTime(Context context, int position, String contentId, String msisdn, int playTime, String playType) {
        Map<String, String> p = playTimeParams(position, contentId, msisdn, playTime, playType);
        return post("playtime.php", "msisdn", p.get("msisdn"), "contentid", p.get("contentid"), "position", p.get("position"),
                "playtime", p.get("playtime"), "type", p.get("type"));
    }

    private static Map<String, String> playTimeParams(int position, String contentId, String msisdn, int playTime, String playType) {
        Map<String, String> p = new HashMap<>();
        p.put("msisdn", msisdn);
        p.put("contentid", contentId);
        p.put("position", String.valueOf(position));
        p.put("playtime", String.valueOf(playTime));
        p.put("type", playType);
        return p;
    }

    public static String requestForCouponValidation(Context context, String msisdn, String coupon) {
        return post("coupon_validate.php", "msisdn", msisdn, "coupon", coupon);
    }

    /**
     * Device values follow the fixed fields. With one device value d, the form is msisdn, coupon,
     * password, then deviceid=d.
     */
    public static String requestForSignUpSingtel(Context context, String msisdn, String coupon, String password, String... device) {
        return post("signup.php", device(new String[]{"msisdn", msisdn, "coupon", coupon, "password", password}, device));
    }

    public static String requestForPassword(Context context, String msisdn, String... device) {
        return post("forget.php", device(new String[]{"msisdn", msisdn}, device));
    }

    public static String requestForPostCoupon(Context context, String msisdn, String coupon) {
        return post("coupon.php", "msisdn", msisdn, "coupon", coupon);
    }

    /** The last two values are the empty-pin flag and the action. */
    public static String requestForLogout(Context context, String msisdn, String pin, String... deviceFlagAction) {
        // Needs at least two values. The last two become flag and action and the rest are device
        // values, so (d1, d2, f, a) sends deviceid=d1, imei=d2, flag=f, action=a. With fewer than
        // two values, copyOf gets a negative length and throws NegativeArraySizeException, which
        // nothing here catches.
        int n = deviceFlagAction.length;
        String[] device = java.util.Arrays.copyOf(deviceFlagAction, n - 2);
        return post("logout.php", device(new String[]{"msisdn", msisdn, "pin", pin,
                "flag", deviceFlagAction[n - 2], "action", deviceFlagAction[n - 1]}, device));
    }

    public static String requestForFeedback(Context context, String msisdn, String feedback) {
        return post("feedback.php", "msisdn", msisdn, "feedback", feedback);
    }

    /**
     * The i-th device value is sent under the i-th key. There are twelve keys, so a thirteenth
     * device value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DEVICE_KEYS = {"deviceid", "imei", "imsi", "softwareversion", "simserial", "operator",
            "operatorname", "brand", "model", "release", "sdk", "version"};

    private static String[] device(String[] head, String[] device) {
        // copyOf keeps head and pads with nulls, and the loop then fills every slot. For a head of
        // 2 and one device value, all has length 4, with all[2] = deviceid and all[3] = that
        // value.
        String[] all = java.util.Arrays.copyOf(head, head.length + 2 * device.length);
        for (int i = 0; i < device.length; i++) {
            all[head.length + 2 * i] = DEVICE_KEYS[i];
            all[head.length + 2 * i + 1] = device[i];
        }
        return all;
    }
}
