/*
 * Holds the danmu of one target and refreshes them on request. loadAt sends a GET through
 * DanmuHttp, and the answer comes back on the main thread to onComments. onComments updates the
 * status, the latest time and the shared server clock, then keeps only comment ids never kept
 * before. That batch replaces the previous one, and the listener is then told to read it with
 * getComments. An unreachable server changes nothing and tells nobody.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMComment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The comments of a target from the comment server:
 * GET /danmu/comments?target=..&live=0|1&time=..&mode=.. answers
 * {"status":0,"latestTime":s,"serverTime":ms,"comments":[{"commentId","content","nickName",
 * "headUrl","commentType","friendFlag","selfFlag","praiseCount","timePoint" (s)}]}: on demand
 * the comments within 5 s of time, live the ones after time (the latest time of the last answer).
 * Status 1 is closed, 2 disabled. Each answer keeps only the comments not seen before and tells
 * the listener on the main thread.
 */
public class CommentModel {

    public interface CommentListener {
        void onLoadCommentListFinish();

        void onGetUserCfgFinish(int errcode);
    }

    private final String mTargetId;
    private final boolean mIsLive;
    /**
     * Volatile because it may be set on any thread, while onComments reads it on the main thread.
     */
    private volatile CommentListener mListener;
    private int mMode;
    private int mStatus;
    private long mLatestTime;
    /**
     * Holds only the latest batch; each answer replaces it rather than adding to it.
     */
    private List<DMComment> mComments = new ArrayList<DMComment>();
    /**
     * Ids of every comment kept so far. It is never cleared, so a comment is handed on at most
     * once per model.
     */
    private final Set<Long> mSeen = new HashSet<Long>();

    public CommentModel(String targetId, boolean isLive) {
        mTargetId = targetId;
        mIsLive = isLive;
    }

    public void setListener(CommentListener listener) {
        mListener = listener;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * The first load: from the start of a video, the latest comments of a live.
     */
    public void load() {
        loadAt(0);
    }

    public void loadAt(long sec) {
        // The target id is URL-encoded, while live, time and mode are numbers. Example: target "t
        // 1", live, time 30, mode 2 gives "/danmu/comments?target=t+1&live=1&time=30&mode=2".
        DanmuHttp.get("/danmu/comments?target=" + DanmuHttp.encode(mTargetId) + "&live=" + (mIsLive ? 1 : 0)
                + "&time=" + sec + "&mode=" + mMode, new DanmuHttp.Callback() {
            @Override
            public void onResult(JSONObject json) {
                // A failed request (null) leaves every field as it was and does not call the
                // listener.
                if (json != null) {
                    onComments(json);
                }
            }
        });
    }

    private void onComments(JSONObject json) {
        mStatus = json.optInt("status");
        // Taking the max means an answer holding an older latestTime cannot move the value back.
        mLatestTime = Math.max(mLatestTime, json.optLong("latestTime"));
        // A missing serverTime reads as 0, which ServerTime ignores.
        ServerTime.update(json.optLong("serverTime"));
        ArrayList<DMComment> batch = new ArrayList<DMComment>();
        JSONArray array = json.optJSONArray("comments");
        // A missing comments array gives an empty batch.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            DMComment comment = new DMComment();
            comment.commentId = c.optLong("commentId");
            // add returns false for an id already in the set. Example: answers with ids {5,6} and
            // then {6,7} keep 5 and 6, then only 7.
            if (!mSeen.add(comment.commentId)) {
                continue;
            }
            comment.timePoint = c.optLong("timePoint");
            comment.commentType = c.optInt("commentType");
            comment.friendFlag = c.optInt("friendFlag");
            comment.selfFlag = c.optInt("selfFlag");
            comment.praiseCount = c.optInt("praiseCount");
            comment.content = c.optString("content");
            comment.nickName = c.optString("nickName");
            comment.headUrl = c.optString("headUrl");
            batch.add(comment);
        }
        // Even an empty batch replaces the last one and still reaches the listener, so the
        // listener sees that nothing new came.
        mComments = batch;
        // Read once, so a listener cleared on another thread between the check and the call cannot
        // cause a null call.
        CommentListener listener = mListener;
        if (listener != null) {
            listener.onLoadCommentListFinish();
        }
    }

    public long getLatestTime() {
        return mLatestTime;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The comments of the last answer that were not seen before.
     */
    public List<DMComment> getComments() {
        return mComments;
    }
}
