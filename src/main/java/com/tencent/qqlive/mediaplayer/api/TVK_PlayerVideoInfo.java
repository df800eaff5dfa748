/*
 * Serializable description of one video to open. Strings default to empty rather than null. The
 * play type defaults to 2, on demand. The report map is replaced by a copy on each set, while ad
 * request parameters are added one key at a time. Both maps are HashMaps, so the whole object can
 * be serialized.
 */
package com.tencent.qqlive.mediaplayer.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The video to open: its vid and cid, the play type (1 live, 2 on demand, 3 and 4 cached) and what
 * the reports and the ad requests carry.
 */
public class TVK_PlayerVideoInfo implements Serializable {
    /**
     * A fixed value keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String vid = "";
    private String cid = "";
    private String pid = "";
    private int playType = 2;
    private int typeId = 0;
    private String playMode = "";
    private String reportExtraInfo = "";
    private HashMap<String, String> reportInfoMap = new HashMap<String, String>();
    private HashMap<String, String> adRequestParamMap = new HashMap<String, String>();
    private boolean miniWindow = false;

    public TVK_PlayerVideoInfo() {
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getTypeID() {
        return typeId;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setReportExtraInfo(String reportExtraInfo) {
        this.reportExtraInfo = reportExtraInfo;
    }

    public void setReportInfoMap(Map<String, String> reportInfoMap) {
        // Copies the caller's map, so later changes to it do not reach this object. A null map
        // becomes an empty one, so the field is never null.
        this.reportInfoMap = reportInfoMap == null ? new HashMap<String, String>()
                : new HashMap<String, String>(reportInfoMap);
    }

    public boolean isMiniWindow() {
        return miniWindow;
    }

    public void setMiniWindow(boolean miniWindow) {
        this.miniWindow = miniWindow;
    }

    public void addAdRequestParamMap(String key, String value) {
        // A repeated key replaces the old value. Adding ("a","1") then ("a","2") leaves {"a":"2"}.
        adRequestParamMap.put(key, value);
    }

    public Map<String, String> getAdRequestParamMap() {
        // Returns the map itself, not a copy.
        return adRequestParamMap;
    }
}
