/*
 * Threads that call block() wait until open() is called, and close() shuts the gate again for
 * later callers.
 */
package com.tencent.qqlive.mediaplayer.sync;

import android.os.ConditionVariable;

/**
 * A gate a thread waits at (block) until another opens it; a state other than 0 starts it open.
 */
public class ResourceGuard extends ConditionVariable {
    public ResourceGuard(int state) {
        super(state != 0);
    }
}
