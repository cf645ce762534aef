package com.obdafen.banglaflix.bean;

import org.json.JSONObject;

/**
 * One item of the server's answer, read by key from its JSON object.
 */
public class Promo {
    private final JSONObject o;

    public Promo(JSONObject o) {
        this.o = o;
    }

    public int getShow() {
        return o.optInt("show");
    }

    public String getPromourl() {
        return o.optString("promourl");
    }

    public String getPromotexturl() {
        return o.optString("promotext");
    }

    public String getPromoType() {
        return o.optString("promotype");
    }
}
