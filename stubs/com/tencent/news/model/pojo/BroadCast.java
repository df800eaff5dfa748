/*
 * Stand-in for the news app (the host that loads this plug-in): one camera (channel) of a live
 * broadcast that the host lists for the player.
 */
package com.tencent.news.model.pojo;

public class BroadCast {
    /** The camera's vid. */
    public String progid;
    public String pic;
    public String chname;

    public String getProgid() {
        return progid;
    }

    public String getPic() {
        return pic;
    }

    public String getChname() {
        return chname;
    }
}
