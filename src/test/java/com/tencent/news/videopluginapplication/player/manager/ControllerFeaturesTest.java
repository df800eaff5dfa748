/*
 * Checks the player's definition menu, live-tab camera pager, frame capture into the cover, share
 * panel and mobile-data prompt. Each test builds a real manager through createManager and drives
 * it only through host calls and clicks on its own views. create attaches a fresh manager and
 * event recorder, then play opens a vid against the backend started in setUp, which serves four
 * clips registered as 60000 ms long. Device records every MediaPlayer the player makes, so a test
 * can tell by file which clip plays and count the players. tearDown releases the manager and
 * resets the static mobile-play flag and the network status that tests change.
 */
package com.tencent.news.videopluginapplication.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.news.dynamicload.bridge.netStatus.NetStatusManager;
import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.PlayEvents;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.news.videopluginapplication.player.view.controller.LiveTabVideoController;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Definitions, live and its cameras, screenshot, share panel and mobile data, as
 * the host drives them: createManager, the controller's own views and the host's calls, with the
 * backend stand-in serving the shipped catalogue (its clips registered as 60 s long).
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerFeaturesTest {
    /**
     * Records the player's callbacks as strings such as "start", "pause" or "stop 0 0 ", which
     * Device.await waits for.
     */
    private final PlayEvents events = new PlayEvents();
    private VideoBackend backend;
    /**
     * Every MediaPlayer the player creates, in order; its size shows whether an action opened a
     * new player or kept the old one.
     */
    private List<MediaPlayer> devices;
    private Activity activity;
    private CoverView cover;
    private VideoPlayManager manager;

    @Before
    public void setUp() throws IOException {
        // The 60000 ms length leaves room for a second or more of play before any clip can end.
        backend = Device.startBackend(60000, "red_sd.mp4", "blue_hd.mp4", "green.mp4", "magenta.mp4");
        devices = Device.recordPlayers();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null if create never finished, so only a created manager is released.
        if (manager != null) {
            manager.release();
        }
        backend.stop();
        // Static flags outlive the test, so the mobile-data test's change to allowMobilePlay is
        // undone here for the next test.
        VideoPluginClient.allowMobilePlay = false;
        // Puts the network status back to 1, the value the mobile-data test switches away from and
        // back to.
        NetStatusManager.getInstance().onNetStatusChanged(1, 0);
    }

    private void create(int type) {
        // A fresh cover per manager; the frame-capture test reads its first child as the cover
        // image.
        cover = new CoverView(activity);
        manager = (VideoPlayManager) VideoPlayManager.createManager(activity, type, null, cover, false);
        // Attaching the player view gives it a window and a size, which Device.find lookups and
        // the captured frame's size depend on.
        activity.setContentView(manager.getPlayerView());
        manager.setPlayListener(events);
    }

    /** Opens the vid from startMs, starts it and gives the new video view its surfaces, as the window would. */
    private MediaPlayer play(String vid, int videoType, long startMs, String file) {
        // The vid doubles as the title argument, and c1 and p1 are the same for every test.
        manager.setVid(vid, "c1", "p1", videoType, vid, null, "");
        manager.open(startMs);
        manager.start();
        // Runs after start, so the surfaces go to the video view that start made current.
        createSurfaces();
        // Returns the recorded player for file, so callers can check its position and playing
        // state directly.
        return Device.awaitPlaying(devices, file);
    }

    private void createSurfaces() {
        // getCurrentVideoView is read at each call, because after a camera change the new clip
        // needs surfaces again.
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theDefinitionsShowLowestFirstWithoutFhdAndAChoiceReopensThereAndIsKept() {
        create(4001);
        // the catalogue lists v4defn's definitions as shd (its default), fhd, hd, msd
        play("v4defn", 6001, 0, "blue_hd.mp4");
        // Waits for at least 1000 ms of playback so the switch below can show that the position
        // carries over.
        Device.runUntil("1 s played", new Device.Condition() {
            public boolean holds() {
                return manager.getCurrentPosition() >= 1000;
            }
        });
        // definition_view holds one child per offered definition; of shd, fhd, hd and msd, fhd is
        // dropped and the rest sort msd, hd, shd.
        ViewGroup choices = (ViewGroup) Device.find(manager, R.id.definition_view);
        assertEquals(3, choices.getChildCount());
        assertEquals(activity.getString(R.string.msd), text(choices.getChildAt(0)));
        assertEquals(activity.getString(R.string.hd), text(choices.getChildAt(1)));
        assertEquals(activity.getString(R.string.shd), text(choices.getChildAt(2)));
        // The label shows shd, the vid's default, which plays as blue_hd.mp4.
        assertEquals(activity.getString(R.string.shd), text(Device.find(manager, R.id.controller_definition_text)));

        // Clicking the definition button opens the list; clicking an entry closes it and reopens
        // the clip in that definition.
        Device.find(manager, R.id.controller_definition).performClick();
        assertEquals(View.VISIBLE, choices.getVisibility());
        choices.getChildAt(0).performClick();
        assertEquals(View.GONE, choices.getVisibility());
        // msd plays as red_sd.mp4, and its position of at least 1000 ms shows the reopen kept the
        // playback point rather than starting at 0.
        MediaPlayer msd = Device.awaitPlaying(devices, "red_sd.mp4");
        assertTrue(msd.getCurrentPosition() >= 1000);
        assertEquals(activity.getString(R.string.msd), text(Device.find(manager, R.id.controller_definition_text)));

        // After stop, a plain play of v4defn opens red_sd.mp4 rather than the default blue_hd.mp4,
        // so the msd choice outlives the stop.
        manager.stop();
        play("v4defn", 6001, 0, "red_sd.mp4");
    }

    @Test
    public void aVidWithOneDefinitionOffersNoChoiceAndSwitchingToItDoesNothing() {
        create(4001);
        play("v2defn", 6001, 0, "red_sd.mp4");
        // Full screen plus a landscape configuration shows the top toolbar's definition label,
        // which is visible for v2defn and its two definitions.
        Device.find(manager, R.id.controller_fullscreen).performClick();
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        manager.getPlayerView().dispatchConfigurationChanged(landscape);
        assertEquals(View.VISIBLE, Device.find(manager, R.id.top_definition_text).getVisibility());
        manager.stop();
        // v1defn lists a single definition, played as green.mp4.
        MediaPlayer device = play("v1defn", 6001, 0, "green.mp4");
        assertEquals(View.GONE, Device.find(manager, R.id.controller_definition).getVisibility());
        assertEquals(View.GONE, Device.find(manager, R.id.top_definition_text).getVisibility());

        // Asking for sd on a one-definition vid leaves the same device playing, and the count
        // stays at two: one player for v2defn and one for v1defn.
        manager.switchDefinition(activity.getString(R.string.sd));
        assertEquals(VideoPlayManager.PLAYER_STATE_PLAYING, manager.getPlayerStatus());
        assertTrue(shadowOf(device).isReallyPlaying());
        assertEquals(2, devices.size());
    }

    @Test
    public void aLiveVidPlaysFrom0WithTheLiveTabControllerAndACameraChosenInThePagerPlays() {
        // Type 5001 builds the live-tab controller.
        create(5001);
        // Although 5000 ms is asked for, the live vid plays from its start, so its position stays
        // under 5000.
        MediaPlayer live = play("vlive", 6002, 5000, "magenta.mp4");
        assertTrue(live.getCurrentPosition() < 5000);
        // The video pager sits two levels inside the controller, which shows the live-tab
        // controller holds the pager.
        assertTrue(Device.find(manager, R.id.video_pager).getParent().getParent() instanceof LiveTabVideoController);

        // Two cameras, the live vid itself and v1defn; chname is the text shown under each
        // camera's picture.
        List<BroadCast> cameras = new ArrayList<BroadCast>();
        for (String vid : new String[] {"vlive", "v1defn"}) {
            BroadCast camera = new BroadCast();
            camera.progid = vid;
            camera.chname = "Camera " + vid;
            cameras.add(camera);
        }
        // an empty entry gets a place without a picture
        cameras.add(null);
        manager.setVideoList(cameras);
        // fenping_btn opens the camera selection page.
        Device.find(manager, R.id.fenping_btn).performClick();
        assertEquals(View.VISIBLE, Device.find(manager, R.id.video_select_page).getVisibility());
        // Lets the main looper run 100 ms so the pager can build and lay out its first page before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the pager's page: a row of the two cameras, each tagged with its BroadCast, then the empty one
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) Device.find(manager, R.id.video_pager)).getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertSame(cameras.get(1), row.getChildAt(1).getTag());
        assertEquals("Camera v1defn", text(((ViewGroup) row.getChildAt(1)).getChildAt(1)));
        ViewGroup secondRow = (ViewGroup) ((ViewGroup) ((ViewGroup) Device.find(manager, R.id.video_pager)).getChildAt(0)).getChildAt(1);
        // The null entry's cell has no children at all, neither a picture nor a name.
        assertEquals(0, ((ViewGroup) secondRow.getChildAt(0)).getChildCount());

        // Clicking a camera cell opens its progid and closes the selection page; the new clip gets
        // surfaces before it can play.
        row.getChildAt(1).performClick();
        createSurfaces();
        Device.awaitPlaying(devices, "green.mp4");
        // getVid now answers the chosen camera's progid.
        assertEquals("v1defn", manager.getVid());
        assertEquals(View.GONE, Device.find(manager, R.id.video_select_page).getVisibility());
    }

    @Test
    public void aFrameCapturedAtThePositionIsLetterboxedIntoTheCoverAndAFailedOneReportsNull() {
        create(4001);
        final MediaPlayer device = play("v2defn", 6001, 0, "red_sd.mp4");
        // One second of play before the pause, so the frame is taken at a non-zero position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        manager.pause();
        // Waits until the manager and the device report the same position, so the frame registered
        // below sits at the time the capture asks for.
        Device.runUntil("the position paused", new Device.Condition() {
            public boolean holds() {
                return manager.getCurrentPosition() == device.getCurrentPosition();
            }
        });
        ImageView coverImage = (ImageView) cover.getChildAt(0);
        // Hidden first, so the failed capture's effect on the cover image can be seen.
        coverImage.setVisibility(View.GONE);
        // no frame at the position
        manager.getVideoFrame(true);
        Device.await(events, "capture failed");
        assertEquals(View.VISIBLE, coverImage.getVisibility());

        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // MediaMetadataRetriever takes frame times in microseconds, so the position in ms is
        // multiplied by 1000; for example, 1000 ms becomes 1000000.
        ShadowMediaMetadataRetriever.addFrame(Device.url("red_sd.mp4"), device.getCurrentPosition() * 1000L, frame);
        View player = manager.getPlayerView();
        manager.getVideoFrame(true);
        // The success event carries the player view's size, the size the captured bitmap is given.
        Device.await(events, "captured " + player.getWidth() + "x" + player.getHeight());
        Bitmap shown = ((BitmapDrawable) coverImage.getDrawable()).getBitmap();
        // The shown bitmap has the view's size, not the frame's 640x360.
        assertEquals(player.getWidth(), shown.getWidth());
        assertEquals(player.getHeight(), shown.getHeight());
        // the view's size with black bars (Robolectric's canvas leaves a matrix-drawn frame out)
        assertEquals(Color.BLACK, shown.getPixel(player.getWidth() / 2, 0));
    }

    @Test
    public void theShareButtonOpensThePanelAnItemReachesTheHostAndTheBackgroundCancels() {
        create(4001);
        // Collects the tags of the share items that reach the host's click listener.
        final List<Object> shared = new ArrayList<Object>();
        // Every visibility change the controller reports, newest last.
        final List<Boolean> controllerShown = new ArrayList<Boolean>();
        // The third listener is the share click handler; the first two are left null.
        manager.setListener(null, null, new View.OnClickListener() {
            public void onClick(View v) {
                shared.add(v.getTag());
            }
        });
        manager.setOnControllerVisibleListener(new OnControllerVisibleChangedListener() {
            public void onChanged(boolean visible) {
                controllerShown.add(visible);
            }
        });
        play("v2defn", 6001, 0, "red_sd.mp4");
        // Shows the controller so the top toolbar's share button can be clicked.
        manager.toggleController();
        View panel = Device.find(manager, R.id.share_panel);
        assertEquals(View.GONE, panel.getVisibility());

        Device.find(manager, R.id.video_top_toolbar_share).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup items = (ViewGroup) panel.findViewById(R.id.container);
        // Five share items; the third one's tag prints as 2, and that tag is what the host
        // receives.
        assertEquals(5, items.getChildCount());
        items.getChildAt(2).performClick();
        assertEquals("[2]", shared.toString());
        assertEquals(View.GONE, panel.getVisibility());

        Device.find(manager, R.id.video_top_toolbar_share).performClick();
        // A click on the panel itself, outside any item, closes it without calling the host's
        // listener.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("[2]", shared.toString());
        // Cancelling the panel also leaves the controller reported as hidden.
        assertFalse(controllerShown.get(controllerShown.size() - 1));
    }

    @Test
    public void onMobileDataThePlayerPausesAndAsksContinueResumesAndStopStops() {
        create(4001);
        MediaPlayer device = play("v2defn", 6001, 0, "red_sd.mp4");
        // The test treats status 2 as mobile data: the player pauses and asks whether to go on.
        NetStatusManager.getInstance().onNetStatusChanged(2, 0);
        Device.await(events, "pause");
        assertFalse(device.isPlaying());
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        // Here the negative button is the continue choice: it resumes the same clip and sets the
        // static allowMobilePlay.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.awaitPlaying(devices, "red_sd.mp4");
        assertTrue(VideoPluginClient.allowMobilePlay);

        // mobile play allowed: nothing asks
        NetStatusManager.getInstance().onNetStatusChanged(1, 0);
        NetStatusManager.getInstance().onNetStatusChanged(2, 0);
        // The latest dialog is still the first one, so no new prompt was made.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(device.isPlaying());

        // Clearing the flag makes the next change to 2 ask again, this time with a new dialog.
        VideoPluginClient.allowMobilePlay = false;
        NetStatusManager.getInstance().onNetStatusChanged(1, 0);
        NetStatusManager.getInstance().onNetStatusChanged(2, 0);
        AlertDialog askedAgain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, askedAgain);
        // The positive button stops playback, which is reported as "stop 0 0 ".
        askedAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.await(events, "stop 0 0 ");
        assertFalse(device.isPlaying());
    }
}
