/*
 * Read-only description of a task's video: program type, play URL, clip XML (plain and online),
 * format, download type, duration, file size and raw XML. ProxyFacade.getTaskInfo returns it.
 */
package com.tencent.httpproxy.facade;

public interface VideoInfo {
    public abstract int getProgType();

	public abstract String getPlayURL();

	public abstract String getPlayClipXml();

	public abstract String getPlayClipXmlOnline();

	public abstract int getVideoFormat();

	public abstract int getDownloadType();

	public abstract int getPaych();

	public abstract int getDuration();

	public abstract String getXml();

	public abstract String getCDNID();

	public abstract long getFileSize();

	public abstract Object getVideoInfo();
}
