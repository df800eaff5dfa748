/*
 * Wraps a PlayState so that its getters never throw. A null inner state returns 0; a Throwable
 * from it prints its trace and also returns 0.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.PlayState;

public class DownloadRecordWrapper implements PlayState {
    private PlayState mPlayState;

    public DownloadRecordWrapper(PlayState ps) {
        mPlayState = ps;
    }

    @Override
    public int getCurrState() {
        try {
            if (mPlayState != null) {
                return mPlayState.getCurrState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        try {
            if (mPlayState != null) {
                return mPlayState.getDuration();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
