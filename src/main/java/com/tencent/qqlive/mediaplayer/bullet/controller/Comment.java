/*
 * A mutable record of one danmu comment whose defaults describe a plain, non-highlighted sliding
 * comment with empty text and no author. Callers fill it through the setters and read it back
 * through the getters. TopCommentQueue orders instances by their praise count alone.
 */
package com.tencent.qqlive.mediaplayer.bullet.controller;

/**
 * One danmu comment as the engine shows it. timePoint is in seconds; a color of -1 means not
 * highlighted; type 1 is a plain sliding comment.
 */
public class Comment {
    private int type = 1;
    /**
     * The strings start empty rather than null, so getHeadUrl, getContent and getUin return a
     * non-null value unless a setter is given null.
     */
    private String headUrl = "";
    private String content = "";
    private long timePoint = 0;
    private int color = -1;
    private long commentId = 0;
    /**
     * This is the only field TopCommentQueue compares, so two comments with the same count tie
     * there whatever else differs.
     */
    private int praiseCount = 0;
    private boolean friend = false;
    private boolean self = false;
    private int op = 0;
    private String uin = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(long timePoint) {
        this.timePoint = timePoint;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public int isOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getUin() {
        return uin;
    }
}
