/*
 * Looks up the comment pool of a video. request sends the first vid and the mode through
 * DanmuHttp. The answer arrives on the main thread and is turned into a target id and a has-danmu
 * flag for the callback that is current at that moment.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the comment server for the target id (the comment pool) of a vid and whether it has
 * danmu: GET /danmu/target?vid=..&mode=.. answers {"targetId":"..","hasDanmu":true}.
 */
public class TargetIdRequester {

    public interface Callback {
        /** On the main thread; ("", false) when the server can't be reached. */
        void onGetTargetFinshed(String targetId, boolean hasDanmu);
    }

    /**
     * Volatile because it may be set on any thread but is read on the main thread when the answer
     * arrives.
     */
    private volatile Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * mode: 1 live, 2 on demand.
     */
    public void request(ArrayList<String> vids, int mode) {
        // vids must hold at least one entry; only the first is sent, URL-encoded.
        DanmuHttp.get("/danmu/target?vid=" + DanmuHttp.encode(vids.get(0)) + "&mode=" + mode,
                new DanmuHttp.Callback() {
                    @Override
                    public void onResult(JSONObject json) {
                        // Read once, so a callback cleared meanwhile cannot turn into a null call.
                        Callback callback = mCallback;
                        if (callback != null) {
                            // A reachable server that omits targetId or hasDanmu also yields "" or
                            // false, the same as a failure.
                            callback.onGetTargetFinshed(json == null ? "" : json.optString("targetId"),
                                    json != null && json.optBoolean("hasDanmu"));
                        }
                    }
                });
    }
}
