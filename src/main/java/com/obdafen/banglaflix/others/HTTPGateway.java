/*
 * Static converters from the server's JSON to bean lists. Each one walks an array and wraps its
 * objects as they are, so fields are read only when a getter asks. Some entry points take parsed
 * JSON and others take raw strings, which they parse first. The class also fetches a named text
 * from the server and turns a length string into seconds.
 */
package com.obdafen.banglaflix.others;

import com.obdafen.banglaflix.bean.Product;
import com.obdafen.banglaflix.bean.Promo;
import com.obdafen.banglaflix.bean.SingleVideoDetail;
import com.obdafen.banglaflix.bean.SingleVideoJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON into beans. A malformed answer throws JSONException, which the screens
 * catch.
 */
public class HTTPGateway {

    public static List<SingleVideoJson> getDynamicSingleVideoJSONArray(JSONArray array) throws JSONException {
        List<SingleVideoJson> list = new ArrayList<>();
        // getJSONObject throws when an element is not an object, so one bad element fails the
        // whole list.
        for (int i = 0; i < array.length(); i++) list.add(new SingleVideoJson(array.getJSONObject(i)));
        return list;
    }

    public static List<SingleVideoJson> getDynamicSingleContinueWatch(JSONArray array) throws JSONException {
        // Continue-watching items have the same shape, so this reuses the plain converter.
        return getDynamicSingleVideoJSONArray(array);
    }

    public static List<Product> getDynamicSliderJSONArray(JSONArray array) throws JSONException {
        List<Product> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(new Product(array.getJSONObject(i)));
        return list;
    }

    public static List<Promo> getDynamicPromoJSONArray(JSONArray array) throws JSONException {
        List<Promo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(new Promo(array.getJSONObject(i)));
        return list;
    }

    /** The "contents" of one page of a list. */
    public static List<SingleVideoJson> getDynamicCatJSONSeeAll(JSONObject page) throws JSONException {
        return getDynamicSingleVideoJSONArray(page.getJSONArray("contents"));
    }

    public static List<SingleVideoJson> getDynamicJSONContinueWatchSR(String page) throws JSONException {
        // The string must be an object that holds a contents array.
        return getDynamicCatJSONSeeAll(new JSONObject(page));
    }

    public static List<SingleVideoDetail> getDynamicVideoDeatail(String detail) throws JSONException {
        // Here the reply must be a top-level array, not an object.
        JSONArray array = new JSONArray(detail);
        List<SingleVideoDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(new SingleVideoDetail(array.getJSONObject(i)));
        return list;
    }

    /** A named text the server holds, such as "PromoText"; null when it cannot be fetched. */
    public static String getHttpResponseString(String name) {
        return ServerUtilities.post("text.php", "name", name);
    }

    /** Seconds in a length of the form "HH:MM:SS", "MM:SS" or "SS". */
    public static int getDuration(String length) {
        int seconds = 0;
        // Each part multiplies the total by 60 before adding: 1:02:03 gives 1, then 62, then 3723.
        // An empty or non-numeric part throws NumberFormatException.
        for (String part : length.trim().split(":")) seconds = seconds * 60 + Integer.parseInt(part.trim());
        return seconds;
    }
}
