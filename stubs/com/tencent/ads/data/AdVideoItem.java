/*
 * Stand-in for the ad SDK (com.tencent.ads): one ad clip of an answer. This stand-in answers no
 * ad, so none is ever filled in.
 */
package com.tencent.ads.data;

import java.util.ArrayList;

public class AdVideoItem {
    private final ArrayList<String> urlList = new ArrayList<String>();
    private int duration;
    private boolean cache;
    private String vid = "";
    private String definition = "";
    private String savePath = "";
    private int codeFormat;
    private long fileSize;
    private int codeRate;

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    /** s */
    public int getDuration() {
        return duration;
    }

    public boolean isCache() {
        return cache;
    }

    public String getVid() {
        return vid;
    }

    public String getDefinition() {
        return definition;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getCodeFormat() {
        return codeFormat;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getCodeRate() {
        return codeRate;
    }
}
