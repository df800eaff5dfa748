/*
 * Checks the core play path through IVideoLogicalController. It covers the choice of controller by
 * type, and playing a vid or a URL with its title, definitions, time line and seek bar. It also
 * covers stops on unknown or blocked vids, a single reopen after a player error, pause, seek, stop
 * and release, and the stop button on a listed model. The backend serves two clips of 2000 ms;
 * Device records each MediaPlayer made, and PlayEvents records the player's callbacks as strings
 * for Device.await. Each test calls create, sets what to play and calls openAndStart, which
 * supplies the surfaces the video view would get from a window.
 */
package com.tencent.news.videopluginapplication.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.model.pojo.VideoParams;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.PlayEvents;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.news.videopluginapplication.player.view.controller.DefaultVideoViewController;
import com.tencent.news.videopluginapplication.player.view.controller.LiveTabVideoController;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The plug-in's player as the host drives it: VideoPlayManager.createManager, then the
 * IVideoLogicalController it returns, with the backend stand-in serving the shipped catalogue
 * (its clips last 2 s).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayManagerTest {
    private final PlayEvents events = new PlayEvents();
    private VideoBackend backend;
    private List<MediaPlayer> devices;
    private Activity activity;
    private IVideoLogicalController manager;

    @Before
    public void setUp() throws IOException {
        backend = Device.startBackend(2000, "red_sd.mp4", "blue_hd.mp4");
        devices = Device.recordPlayers();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Tests that release the manager themselves set it to null, so it is not released twice.
        if (manager != null) {
            manager.release();
        }
        backend.stop();
    }

    private void create(int type) {
        manager = VideoPlayManager.createManager(activity, type, null, new CoverView(activity), false);
        // Attaching the player view lets Device.find reach the controller's views.
        activity.setContentView(manager.getPlayerView());
        manager.setPlayListener(events);
    }

    /** Opens what is set, starts it and gives the new video view its surfaces, as the window would. */
    private void openAndStart() {
        manager.open(0);
        manager.start();
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
    }

    private String text(int id) {
        return ((TextView) Device.find(manager, id)).getText().toString();
    }

    private int playButton() {
        // Gives the drawable resource the play/pause button was last set from, for example
        // btn_video_play while paused.
        return shadowOf(((ImageButton) Device.find(manager, R.id.controller_pause)).getDrawable()).getCreatedFromResId();
    }

    private View controller() {
        // Scans only the player view's direct children for either controller class and returns
        // null if there is none.
        ViewGroup player = (ViewGroup) manager.getPlayerView();
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof DefaultVideoViewController
                    || player.getChildAt(i) instanceof LiveTabVideoController) {
                return player.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void a4xxxTypeGetsTheDefaultControllerAnd5xxxTheLiveTabOne() {
        create(4001);
        assertTrue(controller() instanceof DefaultVideoViewController);
        manager.setTitle("Default");
        assertEquals("Default", text(R.id.video_top_toolbar_title));
        // Released before creating again, because create replaces manager and tearDown releases
        // only the last one.
        manager.release();

        create(5001);
        assertTrue(controller() instanceof LiveTabVideoController);
        manager.setTitle("Live tab");
        assertEquals("Live tab", text(R.id.video_top_toolbar_title));
    }

    @Test
    public void theScrollVideoViewShowsOnlyItsMainViewUntilAnotherIsChosen() {
        // Built straight from the SDK's proxy factory, without a manager.
        ViewGroup view = (ViewGroup) TVK_SDKMgr.getProxyFactory().createVideoView_Scroll(activity);
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        // Children 1 and 2 stay hidden until another view is chosen.
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
        assertEquals(View.GONE, view.getChildAt(2).getVisibility());
    }

    @Test
    public void aVidPlaysWithItsTitleDefinitionsTimeLineAndSeekBar() {
        create(4001);
        VideoParams params = new VideoParams();
        params.vid = "v2defn";
        params.cid = "c1";
        params.videoType = 6001;
        // The title given in the params is the one shown in the top toolbar.
        params.title = "Host's title";
        manager.setVideoParams(params);
        openAndStart();
        Device.await(events, "start");
        Device.awaitPlaying(devices, "red_sd.mp4");
        assertEquals("Host's title", text(R.id.video_top_toolbar_title));
        // v2defn plays sd as red_sd.mp4 and offers two definitions.
        assertEquals(activity.getString(R.string.sd), text(R.id.controller_definition_text));
        assertEquals(2, ((ViewGroup) Device.find(manager, R.id.definition_view)).getChildCount());

        // The time line shows whole seconds as mm:ss, so it reads 00:01 at 1000 ms, and the 2000
        // ms clip ends at 00:02.
        Device.runUntil("the time line at 1 s", new Device.Condition() {
            public boolean holds() {
                return text(R.id.controller_current_time).equals("00:01");
            }
        });
        assertEquals("00:02", text(R.id.controller_end_time));
        // The bar runs from 0 to 1000, so 1 s of a 2 s clip puts it at 500.
        assertTrue(((SeekBar) Device.find(manager, R.id.controller_progress)).getProgress() >= 500);
        // The clip plays to its end.
        Device.await(events, "complete");
    }

    @Test
    public void anUnknownOrBlockedVidStopsWithItsCodeAndErrorTextAndNothingPlays() {
        create(4001);
        manager.setVid("nosuchvid", "c1", "p1", 6001, "Unknown", null, "");
        openAndStart();
        // Each failure stops with 101, the backend's code for that vid and the matching error
        // text; no player is created for either vid.
        Device.await(events, "stop 101 " + VideoBackend.NO_SUCH_VID + " " + VideoPlayManager.DEFAULT_ERROR);

        manager.setVid("vblocked", "c1", "p1", 6001, "Blocked", null, "");
        openAndStart();
        Device.await(events, "stop 101 " + VideoBackend.BLOCKED + " " + VideoPlayManager.LOCATION_ERROR);
        // Only the two stop events were recorded.
        assertEquals(2, events.size());
        assertTrue(devices.isEmpty());
    }

    @Test
    public void aPlayerErrorReopensOnceAtMsd() {
        // Opening blue_hd.mp4 fails with an IOException, so an hd choice leads to a player error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Device.url("blue_hd.mp4")), new IOException("refused"));
        create(4001);
        ((VideoPlayManager) manager).saveChooseDefinition("hd");
        manager.setVid("v2defn", "c1", "p1", 6001, "Red and blue", null, "");
        openAndStart();
        // msd is not in the catalogue, so the server answers the vid's first definition
        Device.awaitPlaying(devices, "red_sd.mp4");
        Device.await(events, "start");
        // Two players: the one that failed at hd and the one reopened in its place.
        assertEquals(2, devices.size());
        // The error is handled inside the player: the host hears only the start and no stop.
        assertEquals("[start]", events.toString());
    }

    @Test
    public void aUrlPlays() {
        create(4001);
        // openByUrl plays the file directly with no vid, and the end time still comes from the
        // clip.
        manager.openByUrl(Device.url("blue_hd.mp4"), 0);
        manager.start();
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
        Device.awaitPlaying(devices, "blue_hd.mp4");
        Device.await(events, "start");
        Device.runUntil("the clip's length on the time line", new Device.Condition() {
            public boolean holds() {
                return text(R.id.controller_end_time).equals("00:02");
            }
        });
    }

    @Test
    public void thePlayButtonPausesAndResumesTheSeekBarSeeksAndTheManagerStopsAndReleases() {
        create(4001);
        manager.setVid("v2defn", "c1", "p1", 6001, "Red and blue", null, "");
        openAndStart();
        final MediaPlayer device = Device.awaitPlaying(devices, "red_sd.mp4");
        Device.await(events, "start");

        // The same button toggles between pause and start, and its icon follows the state.
        Device.find(manager, R.id.controller_pause).performClick();
        Device.await(events, "pause");
        assertFalse(device.isPlaying());
        assertEquals(R.drawable.btn_video_play, playButton());

        final SeekBar bar = (SeekBar) Device.find(manager, R.id.controller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A drag to 750 of 1000 on the 2000 ms clip seeks to 750 × 2000 / 1000 = 1500 ms once the
        // touch ends.
        drag.onProgressChanged(bar, 750, true);
        drag.onStopTrackingTouch(bar);
        Device.runUntil("seeked", new Device.Condition() {
            public boolean holds() {
                return device.getCurrentPosition() == 1500;
            }
        });
        // Elsewhere moved, the thumb is touched and let go without a move: the video stays.
        manager.seekTo(500);
        // seekTo(500) moves the thumb to 500 × 1000 / 2000 = 250.
        Device.runUntil("the thumb at 500", new Device.Condition() {
            public boolean holds() {
                return bar.getProgress() == 250;
            }
        });
        drag.onStartTrackingTouch(bar);
        // A touch and release without a move must not seek to an old drag position, so 200 ms of
        // looper time later the device is still at 500.
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(500, device.getCurrentPosition());

        // Cleared so the await below can only match the new start.
        events.clear();
        Device.find(manager, R.id.controller_pause).performClick();
        Device.await(events, "start");
        assertTrue(device.isPlaying());
        assertEquals(R.drawable.btn_video_pause, playButton());

        manager.stop();
        Device.await(events, "stop 0 0 ");
        assertFalse(device.isPlaying());
        manager.release();
        // release leaves the status at PLAYER_STATE_RELEASED.
        assertEquals(VideoPlayManager.PLAYER_STATE_RELEASED, ((VideoPlayManager) manager).getPlayerStatus());
        // Set to null so tearDown does not release it again.
        manager = null;
    }

    @Test
    public void onABlacklistedModelThePlayButtonStops() {
        // Robolectric's Build model is set before the manager is made; on this model the play
        // button stops instead of pausing.
        ShadowBuild.setModel("X909T");
        create(4001);
        manager.setVid("v2defn", "c1", "p1", 6001, "Red and blue", null, "");
        openAndStart();
        Device.awaitPlaying(devices, "red_sd.mp4");
        Device.find(manager, R.id.controller_pause).performClick();
        Device.await(events, "stop 0 0 ");
        // The button then shows the stop icon.
        assertEquals(R.drawable.btn_video_stop, playButton());
    }
}
