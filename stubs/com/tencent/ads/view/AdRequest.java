/*
 * Stand-in for the ad SDK (com.tencent.ads): one request for an ad, as the player fills it in.
 */
package com.tencent.ads.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what it is told: the vid, cid and ad type it is made for, and every other field by name.
 */
public class AdRequest {
    private final String vid;
    private final String cid;
    private final int type;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public AdRequest(String vid, String cid, int type) {
        this.vid = vid;
        this.cid = cid;
        this.type = type;
    }

    public String getVid() {
        return vid;
    }

    public int getType() {
        return type;
    }

    public void setZCIndex(int index) {
        fields.put("ZCIndex", index);
    }

    public void setUin(String uin) {
        fields.put("Uin", uin);
    }

    public void setLoginCookie(String cookie) {
        fields.put("LoginCookie", cookie);
    }

    public void setFmt(String fmt) {
        fields.put("Fmt", fmt);
    }

    public void setTypeId(int typeId) {
        fields.put("TypeId", typeId);
    }

    public void setMid(String mid) {
        fields.put("Mid", mid);
    }

    public void setSdtfrom(String sdtfrom) {
        fields.put("Sdtfrom", sdtfrom);
    }

    public void setPlatform(String platform) {
        fields.put("Platform", platform);
    }

    public void setGuid(String guid) {
        fields.put("Guid", guid);
    }

    public void setOtherInfoMap(Map<String, String> map) {
        fields.put("OtherInfoMap", map);
    }

    public void setPlayMode(String playMode) {
        fields.put("PlayMode", playMode);
    }

    public void setLive(int live) {
        fields.put("Live", live);
    }

    public void setCache(boolean cache) {
        fields.put("Cache", cache);
    }

    public void setVideoDura(int duration) {
        fields.put("VideoDura", duration);
    }

    public void setPu(int pu) {
        fields.put("Pu", pu);
    }

    @Override
    public String toString() {
        return "AdRequest{vid=" + vid + ", cid=" + cid + ", type=" + type + ", " + fields + "}";
    }
}
