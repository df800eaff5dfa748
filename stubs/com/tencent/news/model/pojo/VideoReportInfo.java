/*
 * Stand-in for the news app (the host that loads this plug-in): where a video is shown, for the
 * host's reports; "-" means not known.
 */
package com.tencent.news.model.pojo;

public class VideoReportInfo {
    public String channelId = "-";
    public String specialID = "-";
    public String newsId = "-";
}
