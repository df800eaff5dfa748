/*
 * Plays the clip through a SystemMediaPlayerManager directly. A main-looper Handler records the
 * what of every message the manager sends. setUp opens the URL and then stops, so every test
 * begins with a player that has already been through one open and stop. tearDown stops the player
 * again and resets sys_player_asyn_stop, a static flag that one test sets and that would otherwise
 * carry over to later tests.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's player as one SystemMediaPlayerManager plays through it, opened again after a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemMediaPlayerManagerTest {
    private static final String URL = "file:///sdcard/Movies/clip.mp4";

    /**
     * Messages reach this list only as the main looper runs, so waits must advance it.
     */
    private final List<Integer> reported = new ArrayList<Integer>();
    private SystemMediaPlayerManager player;

    @Before
    public void setUp() throws Exception {
        // Registers the clip as 60000 ms long with no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Context context = RuntimeEnvironment.getApplication();
        IVideoViewBase view = TVK_SDKMgr.getProxyFactory().createVideoView(context);
        Device.createSurfaces((View) view);
        player = new SystemMediaPlayerManager(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported.add(msg.what);
            }
        }, view);
        open();
        player.stop();
    }

    @After
    public void tearDown() throws Exception {
        player.stop();
        MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop = false;
    }

    /**
     * Opens URL and lets time pass until the player reports it prepared (2).
     */
    private void open() throws Exception {
        // Cleared first so that a 2 left from an earlier open cannot end this wait.
        reported.clear();
        player.openPlayerByUrl(URL, null, 2, 0, 0, 0, false);
        Device.runUntil("prepared", new Device.Condition() {
            public boolean holds() {
                return reported.contains(2);
            }
        });
    }

    @Test
    public void aStoppedPlayerPreparesTheNextUrlAndReportsIt() throws Exception {
        // Opens again on a player that setUp has already stopped once.
        open();
    }

    @Test
    public void aStopAfterTheNextOpenEndsWhileTheWorkerIsHeldUp() throws Exception {
        MediaPlayerConfig.PlayerConfig.sys_player_asyn_stop = true;
        open();
        player.stop();
        // Opens again without waiting for prepared, so the stop below meets a player that is still
        // opening.
        player.openPlayerByUrl(URL, null, 2, 0, 0, 0, false);
        Thread stopping = new Thread(new Runnable() {
            public void run() {
                try {
                    player.stop();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The worker's stop waits for the player's lock, held here as long as a slow worker takes.
        synchronized (player) {
            stopping.start();
            // stop() must finish within 5 s while this thread holds the player's monitor, so with
            // the flag set it must not wait on that monitor.
            stopping.join(5000);
            assertFalse("stop() still waits", stopping.isAlive());
        }
    }

    @Test
    public void aViewWithoutASurfaceYetTakesOverAfterAStop() {
        // The new view's surfaces are never created, and the swap must complete without throwing.
        player.updateVideoView(TVK_SDKMgr.getProxyFactory().createVideoView(RuntimeEnvironment.getApplication()));
    }
}
