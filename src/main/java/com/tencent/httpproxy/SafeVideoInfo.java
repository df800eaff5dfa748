/*
 * Wraps a VideoInfo so that reading it never throws. Each getter except getVideoInfo calls the
 * wrapped instance inside a try that catches any Throwable, prints it and drops it. On a null
 * wrapped instance or a caught failure, numeric getters return 0 and string getters null, so
 * callers must read 0 and null as no data.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.facade.VideoInfo;

public class SafeVideoInfo implements VideoInfo {

    /**
     * May be null; each delegating getter checks it before the call.
     */
    private VideoInfo wrapped = null;

    public SafeVideoInfo(VideoInfo instance)
    {
        wrapped = instance;
    }

    @Override
    public Object getVideoInfo() {
        // Returns null without consulting the wrapped instance.
        return null;
    }

    @Override
    public int getDownloadType() {
        // A failed read gives 0, which is outside the types 1, 3, 4 and 5 that PlayManager
        // switches on, so it falls to that switch's default case.
        try
        {
            if (wrapped != null)
                return wrapped.getDownloadType();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return 0;
    }

    @Override
    public String getPlayClipXml() {

        try
        {
            if (wrapped != null)
                return wrapped.getPlayClipXml();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPlayClipXmlOnline() {
        try
        {
            if (wrapped != null)
                return wrapped.getPlayClipXmlOnline();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public long getFileSize() {
        // A 0 here is indistinguishable from a real empty file.
        try
        {
            if (wrapped != null)
                return wrapped.getFileSize();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getProgType() {
        try
        {
            if (wrapped != null)
                return wrapped.getProgType();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getPaych() {
        try
        {
            if (wrapped != null)
                return wrapped.getPaych();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        try
        {
            if (wrapped != null)
                return wrapped.getDuration();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVideoFormat() {
        try
        {
            if (wrapped != null)
                return wrapped.getVideoFormat();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getCDNID() {
        try
        {
            if (wrapped != null)
                return wrapped.getCDNID();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPlayURL() {
        try
        {
            if (wrapped != null)
                return wrapped.getPlayURL();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public String getXml() {
        // Follows the other string getters, so a failure and a missing XML both give null.
        try
        {
            if (wrapped != null)
                return wrapped.getXml();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return null;
    }
}
