/*
 * Answers download-state queries and start and stop requests against the shared engine, running
 * ProxyInitializer.initDownload first if it has not run. start sends event 11 and stop sends event
 * 12.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

import com.tencent.httpproxy.api.PlayState;
import com.tencent.httpproxy.api.ProxyController;
import com.tencent.httpproxy.facade.ProxyFactory;
import com.tencent.httpproxy.facade.ProxyInitializer;

public class DownloadQuery implements ProxyController {

    private ProxyEngine facade = null;

    public DownloadQuery() {
        if (!ProxyInitializer.isInitialized()) {
            ProxyInitializer.initDownload();
        }
        facade = FacadeFactory.getInstance();
    }

    @Override
    public PlayState getPlayState(String vids) {
        return facade.getDownloadRecord(vids);
    }

    @Override
    public synchronized void start() {
        facade.pushEvent(11);
    }

    @Override
    public synchronized void stop() {
        facade.pushEvent(12);
    }

    @Override
    public boolean isVideoCached(String vid, String format) {
        // The result is true only when the record for the joined vid and format has state 3. An
        // empty key or no record gives false. The lookup goes through ProxyFactory.getFacade, not
        // the stored engine.
        String vids = FacadeFactory.joinVidAndFormat(vid, format);

        if (!TextUtils.isEmpty(vids)) {
            PlayState download = ProxyFactory.getFacade().getPlayState(vids);
            if (download != null) {
                return (download.getCurrState() == 3);
            }
        }
        return false;
    }
}
