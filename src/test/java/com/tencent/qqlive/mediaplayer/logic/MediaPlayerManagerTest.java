/*
 * Exercises the TVK_IMediaPlayer that TVK_SDKMgr's proxy factory creates. The shadow media player
 * is given a 60 s clip and a source whose open throws an IOException. setUp builds a video view
 * and a player on it, records the prepared, error and capture callbacks as strings in events, and
 * creates the view's surfaces. Tests wait for those strings with Device.await. play opens the
 * clip, waits for it to be prepared, starts it, and runs until both the SDK player and the newest
 * device player are playing; tearDown releases the player.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's media player, as the plug-in gets it from TVK_SDKMgr.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {
    private static final String URL = "file:///sdcard/Movies/clip.mp4";
    /**
     * Setting this source on the shadow player throws the IOException registered in setUp.
     */
    private static final String REFUSED = "file:///sdcard/Movies/broken.mp4";

    /**
     * Callback results as text, so a test can await an exact string, codes included.
     */
    private final List<String> events = new ArrayList<String>();
    private List<MediaPlayer> devices;
    private IVideoViewBase view;
    private TVK_IMediaPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(REFUSED), new IOException("refused"));
        devices = Device.recordPlayers();
        Context context = RuntimeEnvironment.getApplication();
        TVK_IProxyFactory factory = TVK_SDKMgr.getProxyFactory();
        view = factory.createVideoView(context);
        player = factory.createMediaPlayer(context, view);
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer p) {
                events.add("prepared");
            }
        });
        player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public boolean onError(TVK_IMediaPlayer p, int model, int what, int extra, String detail, Object info) {
                // The string holds model, what and extra, so an awaited string pins down all
                // three.
                events.add("error " + model + " " + what + " " + extra);
                return false;
            }
        });
        player.setOnCaptureImageListener(new TVK_IMediaPlayer.OnCaptureImageListener() {
            public void onCaptureImageSucceed(TVK_IMediaPlayer p, int id, int width, int height, Bitmap bitmap) {
                events.add("captured " + id);
            }

            public void onCaptureImageFailed(TVK_IMediaPlayer p, int id, int errCode) {
                events.add("capture failed " + id);
            }
        });
        Device.createSurfaces((View) view);
    }

    @After
    public void tearDown() {
        player.release();
    }

    /**
     * Opens URL from startMs and plays until the player's position has caught up with the device.
     */
    private MediaPlayer play(long startMs) {
        player.openMediaPlayerByUrl(RuntimeEnvironment.getApplication(), URL, startMs, 0);
        // start() is called only after the prepared callback has arrived.
        Device.await(events, "prepared");
        player.start();
        final MediaPlayer device = devices.get(devices.size() - 1);
        Device.runUntil("playing", new Device.Condition() {
            public boolean holds() {
                // Both must hold: the SDK player's own state and the newest device player.
                return player.isPlaying() && shadowOf(device).isReallyPlaying();
            }
        });
        return device;
    }

    @Test
    public void aRefusedUrlReachesOnErrorWithItsCodeAndPositionAndTheUrlCanBeReopened() {
        player.openMediaPlayerByUrl(RuntimeEnvironment.getApplication(), REFUSED, 5000, 0);
        // Needs model 122 and what 1012, with extra equal to the 5000 ms start position that was
        // passed in.
        Device.await(events, "error 122 1012 5000");
        assertFalse(events.contains("prepared"));

        // The same player object must open and play a good URL after the failure.
        play(0);
    }

    @Test
    public void noCaptureWithNothingPlayingOrWithoutAFrameAtThePosition() throws Exception {
        try {
            // With nothing opened, capture must throw IllegalAccessException; returning at all
            // fails the test.
            player.captureImageInTime(160, 90);
            fail("captured with nothing playing");
        } catch (IllegalAccessException expected) {
        }
        IVideoViewBase scroll = TVK_SDKMgr.getProxyFactory().createVideoView_Scroll(RuntimeEnvironment.getApplication());
        Device.createSurfaces((View) scroll);
        // The view is swapped before playing, so the capture runs against the scroll view.
        player.updatePlayerVideoView(scroll);
        play(0);
        int missing = player.captureImageInTime(160, 90);
        // The failure callback must carry the same id that captureImageInTime returned.
        Device.await(events, "capture failed " + missing);
    }
}
