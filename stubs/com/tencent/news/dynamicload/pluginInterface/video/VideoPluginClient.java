/*
 * Stand-in for the news app (the host that loads this plug-in): its VideoPluginClient bridge.
 * It answers from plain settings that the host example or a test sets, keeps what the plug-in
 * reports to the host in `sent` (one line each) and prints its logs through android.util.Log.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.news.model.pojo.VideoReportInfo;
import com.tencent.news.videopluginapplication.player.activity.DanmuInputActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPluginClient {
    private static final String TAG = "VideoPluginClient";

    // settings the host example or a test sets
    /** The signed-in user's uin; empty when nobody is signed in. */
    public static String uin = "";
    /** The signed-in user's login cookie; empty when nobody is signed in. */
    public static String cookie = "";
    public static boolean userInfoAvailable = false;
    public static boolean nightTheme = false;
    public static boolean debugMode = false;
    public static int screenWidth = 1080;
    public static int screenHeight = 1920;
    public static int statusBarHeight = 0;
    public static boolean adForceClose = false;
    public static boolean iruiOpen = false;
    public static boolean globalVideoCanSwitchMode = true;
    public static String omgId = "";
    /** Read and written by the plug-in: play on mobile data without asking. */
    public static boolean allowMobilePlay = false;

    // what the plug-in told the host
    public static final List<String> sent = new ArrayList<String>();
    public static boolean globalVideoFullScreen = false;
    /** The sign-in the plug-in asked for and that is not finished yet. */
    public static QLoginCallback loginCallback;

    private static void keep(String line) {
        synchronized (sent) {
            sent.add(line);
        }
        Log.i(TAG, line);
    }

    public static String getUin() {
        return uin;
    }

    public static String getCookieStr() {
        return cookie;
    }

    public static boolean isUserInfoAvailable() {
        return userInfoAvailable;
    }

    /** Keeps the callback until the host's sign-in ends in loginSucceeded or loginFailed. */
    public static void triggerLogin(QLoginCallback callback) {
        loginCallback = callback;
        keep("triggerLogin");
    }

    /** The host's sign-in succeeded: the user is kept and the plug-in told. */
    public static void loginSucceeded(String newUin, String newCookie) {
        uin = newUin;
        cookie = newCookie;
        userInfoAvailable = true;
        QLoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.loginSuccess(newCookie);
        }
    }

    public static void loginFailed() {
        QLoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.loginFailed();
        }
    }

    public static boolean getGlobalVideoCanSwitchMode() {
        return globalVideoCanSwitchMode;
    }

    public static void setGlobalVideoFullScreen(boolean fullScreen) {
        globalVideoFullScreen = fullScreen;
        keep("setGlobalVideoFullScreen " + fullScreen);
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getStatusBar(Context context) {
        return statusBarHeight;
    }

    public static boolean isNightTheme() {
        return nightTheme;
    }

    public static boolean isAdForceClose() {
        return adForceClose;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isIruiOpen() {
        return iruiOpen;
    }

    public static String getOmgId() {
        return omgId;
    }

    public static String makeVideoReportJson(VideoReportInfo info) {
        JSONObject json = new JSONObject();
        if (info != null) {
            try {
                json.put("channelId", info.channelId);
                json.put("specialID", info.specialID);
                json.put("newsId", info.newsId);
            } catch (JSONException e) {
                Log.e(TAG, "makeVideoReportJson: " + e);
            }
        }
        return json.toString();
    }

    public static void sendEventToBoss(String eventId, HashMap<String, String> kv, String channelId, String cid,
            String specialId, String newsId, String vid, boolean live, String definition) {
        keep("event " + eventId + " " + kv + " channel=" + channelId + " cid=" + cid + " special=" + specialId
                + " news=" + newsId + " vid=" + vid + " live=" + live + " def=" + definition);
    }

    public static void sendStatisticsBeginToBoss(String channelId, String cid, String specialId, String newsId,
            String vid, boolean live) {
        keep("statisticsBegin channel=" + channelId + " cid=" + cid + " special=" + specialId + " news=" + newsId
                + " vid=" + vid + " live=" + live);
    }

    public static void sendStatisticsEndToBoss(String channelId, String cid, String specialId, String newsId,
            String vid, boolean live) {
        keep("statisticsEnd channel=" + channelId + " cid=" + cid + " special=" + specialId + " news=" + newsId
                + " vid=" + vid + " live=" + live);
    }

    public static void reportDanmu(String vid, String targetId, String inner, String content) {
        keep("reportDanmu vid=" + vid + " target=" + targetId + " inner=" + inner + " " + content);
    }

    public static void reportFloatOperate(String vid, String operate) {
        keep("reportFloatOperate vid=" + vid + " op=" + operate);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void uploadLogV(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void uploadLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Opens the plug-in's own danmu input screen, which hands what is written to the listener. */
    public static void showDialog(Context context, OnSubmitDanmuListener listener) {
        DanmuInputActivity.sSubmitListener = listener;
        Intent intent = new Intent(context, DanmuInputActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showTipsVolume(String percent, int level) {
        keep("showTipsVolume " + percent + " " + level);
    }
}
