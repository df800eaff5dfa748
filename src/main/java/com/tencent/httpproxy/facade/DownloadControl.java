package com.tencent.httpproxy.facade;

/**
 * Download settings handed over through ProxyFacade.setControl. setLimit reports an error code and
 * an HTTP code together in one call.
 */
public interface DownloadControl {
    public abstract void setPath(String path);
    public abstract void setName(String name);
    public abstract void setTag(String tag);
    public abstract void setCount(int count);
    public abstract void setSpeed(int speed);
    public abstract void setPriority(int priority);
    public abstract void setLimit(int errorCode, int httpCode);
    public abstract void setTask(int drmId, VideoInfo info);
    public abstract void setStatus(int status);
    public abstract void setHeader(String name, String value);
    public abstract void setRange(int start, int end);
    public abstract long getTotal();
    public abstract long getSize();
    public abstract long getOffset();
    public abstract int getStatus();
}
