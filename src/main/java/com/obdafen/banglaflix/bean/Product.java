package com.obdafen.banglaflix.bean;

import org.json.JSONObject;

/**
 * One item of the server's answer, read by key from its JSON object.
 */
public class Product {
    private final JSONObject o;

    public Product(JSONObject o) {
        this.o = o;
    }

    public String getContentId() {
        return o.optString("contentid");
    }

    public String getName() {
        return o.optString("name");
    }

    public String getImage() {
        return o.optString("image");
    }

    public String getCatCode() {
        return o.optString("catcode");
    }

    public String getType() {
        return o.optString("type");
    }

    public String getUrl() {
        return o.optString("url");
    }
}
