/*
 * Stand-in for the news app (the host that loads this plug-in): its copy of one danmu comment.
 */
package com.tencent.news.dynamicload.pluginInterface.video;

public class Comment {
    public int color;
    public long commentId;
    public String content;
    public boolean friend;
    public String headUrl;
    public int op;
    public int praiseCount;
    public boolean self;
    public long timePoint;
    public int type;
    public String uin;
}
