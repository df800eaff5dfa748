/*
 * Drives TVK_MediaPlayerActivity under Robolectric and checks what the device player does as the
 * screen starts, plays, takes Back and ends. Each test builds the activity from an Intent and
 * finds the video view as the first child of the layout root. It creates that view's surfaces with
 * Device.createSurfaces and takes the newest MediaPlayer from the list Device.recordPlayers
 * returned in setUp. Playing is awaited with Device.runUntil, and player time moves only when the
 * main looper is idled for a fixed span.
 */
package com.tencent.qqlive.mediaplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVK_MediaPlayerActivityTest {
    private static final String URL = "file:///sdcard/Movies/clip.mp4";
    /**
     * Players made during the current test, read from the end because the activity opens the
     * newest one.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        // Registers the clip as 60000 ms long with no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        players = Device.recordPlayers();
    }

    /**
     * Intents built with new Intent() carry no component, so the class is set here. setup() then
     * takes the activity through create, start and resume before it is returned.
     */
    private TVK_MediaPlayerActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), TVK_MediaPlayerActivity.class);
        return Robolectric.buildActivity(TVK_MediaPlayerActivity.class, intent).setup().get();
    }

    private static ViewGroup root(TVK_MediaPlayerActivity activity) {
        // The first child of the content frame is the activity's own layout root, and the video
        // view is expected at index 0 of it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void playsTheUrlFromTheStartPositionUntilBack() {
        TVK_MediaPlayerActivity activity = start(new Intent()
                .putExtra(TVK_MediaPlayerActivity.VIDEO_URL, URL)
                .putExtra(TVK_MediaPlayerActivity.VIDEO_START_POSITION_MILSEC, 20000L));
        View video = root(activity).getChildAt(0);
        assertTrue(video instanceof TVK_PlayerVideoView && video.isShown());

        Device.createSurfaces(video);
        // The player opened by this activity is the last one recorded.
        final MediaPlayer device = players.get(players.size() - 1);
        Device.runUntil("playing", new Device.Condition() {
            public boolean holds() {
                return shadowOf(device).isReallyPlaying();
            }
        });
        assertEquals(DataSource.toDataSource(URL), shadowOf(device).getDataSource());
        int position = device.getCurrentPosition();
        // The 20000 ms start position must already be applied when playing begins, with 100 ms of
        // slack for the time spent waiting.
        assertTrue(position >= 20000 && position < 20100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The shadow player advances with the looper clock, so idling 1500 ms moves it exactly
        // that far; for example, 20040 becomes 21540.
        assertEquals(position + 1500, device.getCurrentPosition());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // END is the shadow state after release(), so Back must release the device player and not
        // merely pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(device).getState());
    }

    @Test
    public void aScreenEndedWithoutBackOrAButtonReleasesThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVK_MediaPlayerActivity.class)
                .putExtra(TVK_MediaPlayerActivity.VIDEO_URL, URL);
        // The controller is kept so the lifecycle can be driven step by step without the
        // activity's own finish path.
        ActivityController<TVK_MediaPlayerActivity> screen =
                Robolectric.buildActivity(TVK_MediaPlayerActivity.class, intent).setup();
        Device.createSurfaces(root(screen.get()).getChildAt(0));
        final MediaPlayer device = players.get(players.size() - 1);
        Device.runUntil("playing", new Device.Condition() {
            public boolean holds() {
                return shadowOf(device).isReallyPlaying();
            }
        });

        // as on a turn of the device
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(device).getState());
    }

    @Test
    public void playsTheVidOfTheVideoAndUserInfo() throws IOException {
        // The backend is stopped in finally so that a failed wait does not leave it running for
        // later tests.
        VideoBackend backend = Device.startBackend(2000, "green.mp4");
        try {
            TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
            videoInfo.setVid("v1defn");
            TVK_MediaPlayerActivity activity = start(new Intent()
                    .putExtra(TVK_MediaPlayerActivity.VIDEO_INFO, videoInfo)
                    .putExtra(TVK_MediaPlayerActivity.USER_INFO, new TVK_UserInfo()));
            Device.createSurfaces(root(activity).getChildAt(0));
            // Waits on the recorded players for green.mp4, the file the backend was started with.
            Device.awaitPlaying(players, "green.mp4");
        } finally {
            backend.stop();
        }
    }

    @Test
    public void withNeitherUrlNorVidNothingOpens() {
        // The only extra is unrelated, so the activity has neither a URL nor video info to open.
        TVK_MediaPlayerActivity activity = start(new Intent().putExtra("from", "host"));
        View video = root(activity).getChildAt(0);
        Device.createSurfaces(video);
        // A full second of looper time lets any pending open run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(video.isShown());
        assertTrue(players.isEmpty());
    }

    @Test
    public void withoutTheSdkTheNotInstalledDialogClosesTheScreen() {
        // With AppContext given a null context, the activity is expected to add no view and show a
        // dialog instead.
        AppContext.init(null, "", "");
        TVK_MediaPlayerActivity activity = start(new Intent().putExtra(TVK_MediaPlayerActivity.VIDEO_URL, URL));
        assertEquals(0, root(activity).getChildCount());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's posted work runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
