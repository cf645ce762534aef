/*
 * Wraps one JSON object of a content's detail reply and reads each field on demand. Text fields
 * use optString, so a missing key gives an empty string. Number fields use optInt, which gives 0
 * when the key is missing or not a number. Nothing is parsed up front, so a bad field never throws
 * here.
 */
package com.obdafen.banglaflix.bean;

import org.json.JSONObject;

/**
 * One item of the server's answer, read by key from its JSON object.
 */
public class SingleVideoDetail {
    /**
     * Kept as given, so later changes to the object show through the getters.
     */
    private final JSONObject o;

    public SingleVideoDetail(JSONObject o) {
        this.o = o;
    }

    public String getName() {
        return o.optString("name");
    }

    public String getInfo() {
        return o.optString("info");
    }

    public String getLength() {
        return o.optString("length");
    }

    public String getGenre() {
        return o.optString("genre");
    }

    public String getCatCode() {
        return o.optString("catcode");
    }

    public String getUrl() {
        return o.optString("url");
    }

    public String getImage() {
        return o.optString("image");
    }

    /**
     * Gives 0 when the key is absent, so a stored position of zero and none look the same.
     */
    public int getPlayPosition() {
        return o.optInt("playposition");
    }

    /**
     * Gives 0 when the key is missing or holds something that is not a number.
     */
    public int getMyList() {
        return o.optInt("mylist");
    }

    public int getEpisode() {
        return o.optInt("episode");
    }

    public String getSerialName() {
        return o.optString("serialname");
    }

    /**
     * Returned as raw text; nothing here splits it into episodes.
     */
    public String getEpisodeList() {
        return o.optString("episodelist");
    }

    public String getRating() {
        return o.optString("rating");
    }

    public int getFreeContent() {
        return o.optInt("freecontent");
    }

    public String getUrlPreview() {
        return o.optString("urlpreview");
    }

    public int getShowAd() {
        return o.optInt("showad");
    }

    public String getShareUrl() {
        return o.optString("shareurl");
    }

    /**
     * An int here, whereas SingleVideoJson reads the same key as text.
     */
    public int getHd() {
        return o.optInt("hd");
    }

    public String getUrlHd() {
        return o.optString("urlhd");
    }

    public String getCp() {
        return o.optString("cp");
    }

    public String getLength2() {
        return o.optString("length2");
    }

    public String getCast() {
        return o.optString("cast");
    }

    public String getReleased() {
        return o.optString("released");
    }

    public String getOthers() {
        return o.optString("others");
    }

    public String getSimilar() {
        return o.optString("similar");
    }
}
