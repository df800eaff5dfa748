/*
 * A plain data holder for one danmu comment: every field is public and is filled by whatever
 * decodes the server's answer. The three strings start empty rather than null.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol.jce;

/**
 * One comment as the comment server sends it. timePoint is in seconds; commentType 0 is plain,
 * 1 and 2 carry a nick name, 4 floats.
 */
public class DMComment {
    public long commentId;
    public long timePoint;
    public int commentType;
    public int friendFlag;
    public int selfFlag;
    public int praiseCount;
    public String content = "";
    public String nickName = "";
    public String headUrl = "";
}
