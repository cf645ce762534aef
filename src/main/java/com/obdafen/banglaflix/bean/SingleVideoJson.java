/*
 * Wraps one list item of a server reply and reads its fields only when asked. Missing text keys
 * give an empty string and missing numbers give 0.
 */
package com.obdafen.banglaflix.bean;

import org.json.JSONObject;

/**
 * One item of the server's answer, read by key from its JSON object.
 */
public class SingleVideoJson {
    private final JSONObject o;

    public SingleVideoJson(JSONObject o) {
        this.o = o;
    }

    /**
     * Read from the contentid key, the same key Product uses for its content id.
     */
    public String getId() {
        return o.optString("contentid");
    }

    public String getName() {
        return o.optString("name");
    }

    public String getImage() {
        return o.optString("image");
    }

    public String getDuration() {
        return o.optString("duration");
    }

    public String getGenre() {
        return o.optString("genre");
    }

    /**
     * Reads catcode, the key SingleVideoDetail's getCatCode also reads.
     */
    public String getCategory() {
        return o.optString("catcode");
    }

    public String getCP() {
        return o.optString("cp");
    }

    /**
     * Returned as text, so callers compare strings rather than numbers.
     */
    public String getHD() {
        return o.optString("hd");
    }

    public String getIsfree() {
        return o.optString("isfree");
    }

    public String getUrl() {
        return o.optString("url");
    }

    public int getPercent() {
        return o.optInt("percent");
    }

    public int getPlayPosition() {
        return o.optInt("playposition");
    }
}
