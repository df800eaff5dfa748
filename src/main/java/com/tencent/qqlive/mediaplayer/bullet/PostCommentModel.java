/*
 * Sends the user's own comments and praise as JSON posts through DanmuHttp without waiting for an
 * answer, so nothing reports success or failure. A missing uin is sent as an empty string, and
 * times and ids go as JSON numbers.
 */
package com.tencent.qqlive.mediaplayer.bullet;

/**
 * Sends the user's comments and praise to the comment server:
 * POST /danmu/post {"targetId","content","timePoint" (s),"uin"} and
 * POST /danmu/praise {"targetId","commentId"}.
 */
public class PostCommentModel {
    private final String mTargetId;

    public PostCommentModel(String targetId) {
        mTargetId = targetId;
    }

    public void postComment(String content, long timeSec) {
        String uin = BulletController.QqLoginInfo.getInstance().getUin();
        DanmuHttp.post("/danmu/post", "targetId", mTargetId, "content", content, "timePoint", timeSec,
                "uin", uin == null ? "" : uin);
    }

    public void praise(long commentId) {
        DanmuHttp.post("/danmu/praise", "targetId", mTargetId, "commentId", commentId);
    }
}
