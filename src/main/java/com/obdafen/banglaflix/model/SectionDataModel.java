/*
 * A mutable holder filled through setters and read by RecyclerViewDataAdapter, which shows its
 * title and items and builds its navigation from the codes. Unset strings stay null and unset
 * numbers stay 0.
 */
package com.obdafen.banglaflix.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of a section list: its header, codes and the items it shows.
 */
public class SectionDataModel {
    private String catCode, mainCategory, headerTitle;
    /**
     * dt has a setter but no getter, so no other class can read it back.
     */
    private int contentType, contentViewType, tc, dt, resolution;
    private ArrayList<HashMap<String, String>> sectionData;

    public String getCatCode() { return catCode; }
    public void setCatCode(String catCode) { this.catCode = catCode; }
    public String getMainCategory() { return mainCategory; }
    public void setMainCategory(String mainCategory) { this.mainCategory = mainCategory; }
    public String getHeaderTitle() { return headerTitle; }
    public void setHeaderTitle(String headerTitle) { this.headerTitle = headerTitle; }
    /**
     * Returns the int as text, so an unset type reads as "0" and callers compare with strings such
     * as "2".
     */
    public String getContentType() { return String.valueOf(contentType); }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public int getContentViewType() { return contentViewType; }
    public void setContentViewType(int contentViewType) { this.contentViewType = contentViewType; }
    public int getTc() { return tc; }
    public void setTc(int tc) { this.tc = tc; }
    public void setDt(int dt) { this.dt = dt; }
    public int getResolution() { return resolution; }
    public void setResolution(int resolution) { this.resolution = resolution; }
    /**
     * Returns the stored list itself, which the nested row adapter receives uncopied.
     */
    public ArrayList<HashMap<String, String>> getSectionData() { return sectionData; }
    public void setSectionData(ArrayList<HashMap<String, String>> sectionData) { this.sectionData = sectionData; }
}
