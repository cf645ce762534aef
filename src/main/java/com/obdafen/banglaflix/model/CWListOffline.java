package com.obdafen.banglaflix.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen's continue-watching row, kept so that a play can update it in place. The row's
 * list is the one the home adapter shows.
 */
public class CWListOffline {
    private static ArrayList<HashMap<String, String>> cwListOffLine;
    private static String catName;
    private static int updateIndex;

    public static ArrayList<HashMap<String, String>> getCwListOffLine() { return cwListOffLine; }
    public void setCwListOffLine(ArrayList<HashMap<String, String>> list) { cwListOffLine = list; }
    public void setCatName(String name) { catName = name; }
    public static int getUpdateIndex() { return updateIndex; }
    public void setUpdateIndex(int index) { updateIndex = index; }
}
