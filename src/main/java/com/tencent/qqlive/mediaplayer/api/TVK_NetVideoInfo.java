/*
 * Plain result object filled by setters and read by getters. The title starts empty, exem starts
 * at 0 and the definition list starts empty. The current definition stays null until set, and
 * nothing requires it to be one of the listed entries.
 */
package com.tencent.qqlive.mediaplayer.api;

import java.util.ArrayList;

/**
 * What the video-info server answered for a vid: title, definitions, the current one, and exem
 * (1 when a copyright block is a region block).
 */
public class TVK_NetVideoInfo {
    private String mTitle = "";
    private int mExem = 0;
    private ArrayList<DefnInfo> mDefinitionList = new ArrayList<DefnInfo>();
    private DefnInfo mCurDefinition = null;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        mTitle = title;
    }

    public int getmExem() {
        return mExem;
    }

    public void setmExem(int exem) {
        mExem = exem;
    }

    public ArrayList<DefnInfo> getDefinitionList() {
        // Returns the list itself, so changes made through it show in this object.
        return mDefinitionList;
    }

    public void addDefinition(DefnInfo defn) {
        // Appends without checking, so the same definition can appear twice.
        mDefinitionList.add(defn);
    }

    public DefnInfo getCurDefinition() {
        return mCurDefinition;
    }

    public void setCurDefinition(DefnInfo defn) {
        mCurDefinition = defn;
    }

    /**
     * One definition: "msd", "sd", "mp4", "hd", "shd" or "fhd".
     */
    public static class DefnInfo {
        private String mDefn;

        /**
         * The string is kept as given; nothing checks it against the known values.
         */
        public DefnInfo(String defn) {
            mDefn = defn;
        }

        public String getmDefn() {
            return mDefn;
        }
    }

    /**
     * A video recommended after this one ends; it comes from the SDK's own controller UI.
     */
    public static class RecommadInfo {
        /**
         * Nothing in this class assigns these three fields, so the getters return whatever they
         * were given elsewhere, or null.
         */
        private String mVid;
        private String mCid;
        private String mTitle;

        public String getmVid() {
            return mVid;
        }

        public String getmCid() {
            return mCid;
        }

        public String getmTitle() {
            return mTitle;
        }
    }
}
