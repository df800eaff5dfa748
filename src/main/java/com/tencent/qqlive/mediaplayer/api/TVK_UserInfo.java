/*
 * Serializable record of the signed-in user. Every string starts empty rather than null, and the
 * fields are changed through setters.
 */
package com.tencent.qqlive.mediaplayer.api;

import java.io.Serializable;

/**
 * The signed-in user: uin, login cookie and open-API credentials.
 */
public class TVK_UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uin = "";
    private String loginCookie = "";
    private String openId = "";
    private String accessToken = "";
    private boolean vip = false;

    public TVK_UserInfo() {
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
        // Stores openId and accessToken; the other two arguments are not kept.
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isVip() {
        return vip;
    }
}
