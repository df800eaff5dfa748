/*
 * Drives the video plugin's player the way the host does, through the manager that
 * VideoPlayManager.createManager returns, and checks screen states, volume, controller visibility,
 * a host-supplied controller and what reaches the host through VideoPluginClient.sent,
 * DLBoss.events and DLPluginHelper.lines. Each test gets a fresh Robolectric Activity from setUp,
 * with an accelerometer registered and the music stream at volume 5. Most tests then create a
 * manager of some view type and play "v2defn" until the PlayEvents listener records "start". A
 * state change the player asks for by requesting an orientation only completes once
 * turnAsRequested delivers the matching configuration change. The static recorders and the global
 * switch flag are shared by all tests, so setUp clears them and tearDown restores the flag.
 */
package com.tencent.news.videopluginapplication.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.news.dynamicload.bridge.DLBoss;
import com.tencent.news.dynamicload.bridge.DLPluginHelper;
import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.exportView.VerticalSeekBar;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.dynamicload.pluginInterface.video.OnControllerVisibleChangedListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnFullScreenBackListener;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.VideoPublisher;
import com.tencent.news.model.pojo.VideoReportInfo;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.PlayEvents;
import com.tencent.news.videopluginapplication.player.manager.VideoPlayManager;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.TVK_PlayerVideoView_Scroll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen states, the volume, the host's other calls on the player and what it reports to the
 * host, driven as the host does through createManager, with the backend stand-in serving the
 * shipped catalogue. The host's Activity handles rotation itself, so a turn of the device reaches
 * the player view as a configuration change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenVolumeAndHostCallsTest.ShadowVideoView.class)
public class ScreenVolumeAndHostCallsTest {
    /**
     * Collects the manager's play callbacks as strings; tests compare either its whole toString or
     * single entries.
     */
    private final PlayEvents events = new PlayEvents();
    private VideoBackend backend;
    /**
     * Platform players created after setUp, oldest first; playV2defn returns the first of them.
     */
    private List<MediaPlayer> devices;
    /**
     * Kept besides the Activity because turnAsRequested needs the controller to deliver
     * configuration changes.
     */
    private ActivityController<Activity> host;
    private Activity activity;
    private AudioManager audio;
    /**
     * Registered with the SensorManager before the Activity is built; tilt sends its readings to
     * whatever listeners the player has attached to it.
     */
    private Sensor accelerometer;
    /**
     * Set only by create, so tearDown releases it only in tests that made one.
     */
    private IVideoLogicalController manager;

    /** The host's own controller: a view that keeps what the player tells it. */
    static class HostController extends FrameLayout implements IVideoUIController {
        /**
         * Entries read "button <state>" and "title <title>", in the order the player made the
         * calls.
         */
        final List<String> told = new ArrayList<String>();
        IVideoLogicalController bound;
        OnClickListener play;

        HostController(Context context) {
            super(context);
        }

        public void setPlayButton(int playState) {
            told.add("button " + playState);
        }

        public void setTitle(String title) {
            told.add("title " + title);
        }

        public void bindLogicalController(IVideoLogicalController controller) {
            bound = controller;
        }

        public void setListener(OnClickListener playListener, OnClickListener floatListener,
                OnClickListener fullScreenListener, OnClickListener lockScreenListener,
                SeekBar.OnSeekBarChangeListener seekBarListener, SeekBar.OnSeekBarChangeListener volumeListener,
                OnClickListener exitListener, OnTouchListener touchListener, OnClickListener danmuListener,
                OnClickListener startWriteDanmuListener, OnClickListener closeWriteDanmuListener,
                OnSubmitDanmuListener submitDanmuListener, OnClickListener backListener,
                OnClickListener fenpingListener) {
            // Only the play listener is kept; the test clicks it to check that this controller can
            // pause playback.
            play = playListener;
        }

        public void setVideoList(List<BroadCast> broadCasts) {
        }

        public void setupPublisher(VideoPublisher publisher, String pvCount) {
        }

        public void setDefList(int defIndex, String[] definitions) {
        }

        public void setupVolumeBar(int maxVolume, int volume) {
        }

        public void TimeLine(String cur, String end) {
        }

        public void setSeekBarProgress(long progress, long secondary) {
        }

        public void onStop() {
        }

        public void setCurrnetVid(String vid, boolean fromSwitch) {
        }

        public ViewGroup getDanmuContainer() {
            return null;
        }

        public void onInputDanmuStatusChanged(boolean startWriting) {
        }

        public void setRemoteConfig(boolean danmuOn, boolean recommendOn) {
        }

        public void applyScreenType(int viewState, boolean show) {
        }

        public void setVolumeProgressAndThumb(int volume) {
        }

        public void setLockScreenBtnState(boolean lock) {
        }

        public void onDanmuStatusChanged(boolean on) {
        }

        public void setHasDanmu(boolean hasDanmu) {
        }

        public void setMuteState(boolean mute, int muteAction, int muteVolume) {
        }

        public void setGlobalMuteIcon(ImageView muteIcon) {
        }

        public void setOnShareClick(OnClickListener onShareClick) {
        }

        public boolean alwaysAllowGestures() {
            return false;
        }

        public boolean getInnerGestureEnable() {
            return false;
        }
    }

    /** What the host's pauseView / resumeView reach on the SDK's video view. */
    @Implements(TVK_PlayerVideoView_Scroll.class)
    public static class ShadowVideoView extends ShadowViewGroup {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void onPaused() {
            calls.add("paused");
        }

        @Implementation
        protected void onResume() {
            calls.add("resumed");
        }
    }

    @Before
    public void setUp() throws IOException {
        // The catalogue file red_sd.mp4 is registered as 60000 ms long, so the player gets a known
        // duration.
        backend = Device.startBackend(60000, "red_sd.mp4");
        // Has to run before any player is made, because only players created after this call are
        // recorded.
        devices = Device.recordPlayers();
        // the host's player screen handles rotation itself; the device can tell how it is held
        ActivityInfo info = new ActivityInfo();
        info.name = Activity.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // With orientation and screen size listed, Robolectric's configurationChange delivers
        // onConfigurationChanged to the living Activity instead of recreating it, so the player
        // view and manager survive each turn.
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // The entry must be in the package manager before buildActivity reads the Activity's info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
        // setup takes the Activity through create, start and resume, so the player view attaches
        // to a resumed window.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Baseline for the volume test: one key press up must give 6, and one press down must
        // bring it back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Static across tests, so messages left by an earlier test would otherwise satisfy later
        // contains checks.
        VideoPluginClient.sent.clear();
        ShadowVideoView.calls.clear();
    }

    @After
    public void tearDown() {
        // Undoes the refusal set in one test, because the flag is static and would leak into later
        // tests.
        VideoPluginClient.globalVideoCanSwitchMode = true;
        if (manager != null) {
            manager.release();
        }
        backend.stop();
    }

    private SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The player view becomes the content view, so it is attached and laid out, and Device.find
     * can reach its children. The listener is set only after the manager exists.
     */
    private void create(int type) {
        manager = VideoPlayManager.createManager(activity, type, null, new CoverView(activity), false);
        activity.setContentView(manager.getPlayerView());
        manager.setPlayListener(events);
    }

    private MediaPlayer play(int type) {
        create(type);
        return playV2defn();
    }

    /** Plays v2defn (its sd clip) until the host hears it started. */
    private MediaPlayer playV2defn() {
        manager.setVid("v2defn", "c1", "p1", 6001, "Red and blue", null, "");
        manager.open(0);
        manager.start();
        // Assumes the player view is a NewPlayerVideoView and that its current video view is a
        // ViewGroup holding the surface views.
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
        Device.runUntil("start", new Device.Condition() {
            public boolean holds() {
                return events.contains("start") && !devices.isEmpty() && devices.get(0).isPlaying();
            }
        });
        // The first recorded player; a test that makes a second player would still get the first
        // one here.
        return devices.get(0);
    }

    /** The device turns to the orientation the Activity asks for. */
    private void turnAsRequested() {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        host.configurationChange(config);
    }

    /** The accelerometer reads gravity along the device's x and y axes. */
    private void tilt(float x, float y) {
        // Values are x, y and 0 in m/s²: tilt(0, 9.8f) is the device held upright and tilt(9.8f,
        // 0) is the device on its side. The timestamp is fixed at 1 for every reading.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0}).setTimestamp(1).build());
    }

    private int image(int id) {
        // Resolves the drawable's source resource id, so tests can compare it directly with
        // R.drawable constants.
        return shadowOf(((ImageView) Device.find(manager, id)).getDrawable()).getCreatedFromResId();
    }

    private void swipe(float fromY, float toY) {
        View player = manager.getPlayerView();
        long t = SystemClock.uptimeMillis();
        // Integer division before the conversion to float; the swipe runs down the horizontal
        // middle of the player.
        float x = player.getWidth() / 2;
        // The down, move and up events share the down time t and are 20 ms apart. swipe(300, 200)
        // therefore moves 100 px up in a single move event.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private String text(int id) {
        return ((TextView) Device.find(manager, id)).getText().toString();
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void theMainPageGoesFullScreenAndBackAndTheHostIsTold() {
        play(4007);
        // The host is told before the device turns, while the state still reads 3001.
        Device.find(manager, R.id.controller_fullscreen).performClick();
        assertTrue(VideoPluginClient.sent.contains("setGlobalVideoFullScreen true"));
        assertEquals(3001, manager.getViewState());
        turnAsRequested();
        // Only the configuration change completes the switch; the click on its own left the state
        // at 3001.
        assertEquals(3002, manager.getViewState());
        // In state 3002 the full-screen button is gone, so leaving that state is up to the back
        // key.
        assertEquals(View.GONE, Device.find(manager, R.id.controller_fullscreen).getVisibility());

        // true means the player consumed the back key; as with entering, the state returns to 3001
        // only after the next turn.
        assertTrue(manager.onBackKeyUp());
        turnAsRequested();
        assertEquals(3001, manager.getViewState());
        manager.setViewState(3003);
        assertEquals(3003, manager.getViewState());
        manager.setViewState(3001);
        // The listener hears a status only for the two setViewState calls. The changes made by the
        // button, the back key and the turns add no status entries.
        assertEquals("[start, status 3003, status 3001]", events.toString());
    }

    @Test
    public void theFloatWindowGoesFullScreenFromItsButtonAndBackToFloat() {
        play(5001);
        // Only the back listener is supplied; the other two arguments are null.
        manager.setListener(new OnFullScreenBackListener() {
            public void onBackClick(View view) {
                events.add("host back");
            }
        }, null, null);
        manager.setViewState(3003);
        assertEquals(View.VISIBLE, Device.find(manager, R.id.video_controller_float).getVisibility());
        Device.find(manager, R.id.controller_float_recovery).performClick();
        // Clicking the float window's recovery button reports operation 2 for the current vid to
        // the host.
        assertTrue(VideoPluginClient.sent.contains("reportFloatOperate vid=v2defn op=2"));
        turnAsRequested();
        assertEquals(3002, manager.getViewState());

        // The toolbar back button calls the host's listener ("host back"), and after the turn the
        // state returns to 3003, which the listener hears as "status 3003".
        Device.find(manager, R.id.video_top_toolbar_back).performClick();
        turnAsRequested();
        assertEquals(3003, manager.getViewState());
        assertEquals("[start, status 3003, host back, status 3003]", events.toString());
    }

    @Test
    public void theMainPageStaysInTheInnerScreenWhenTheHostRefusesTheSwitch() {
        // Read from VideoPluginClient when the button is clicked; tearDown puts it back to true.
        VideoPluginClient.globalVideoCanSwitchMode = false;
        play(4007);
        int orientation = activity.getRequestedOrientation();
        Device.find(manager, R.id.controller_fullscreen).performClick();
        // When the host refuses, the click changes no requested orientation and sends no
        // full-screen message, so the state stays at 3001.
        assertEquals(orientation, activity.getRequestedOrientation());
        assertEquals(3001, manager.getViewState());
        assertFalse(VideoPluginClient.sent.toString().contains("setGlobalVideoFullScreen"));
    }

    @Test
    public void aFullScreenOnlyPlayerClosesTheHostsScreenFromThatButton() {
        // For view type 4006 the full-screen button finishes the host's Activity instead of
        // changing state.
        play(4006);
        Device.find(manager, R.id.controller_fullscreen).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(3001, manager.getViewState());
    }

    @Test
    public void theLockButtonLetsTheDeviceTurnTheScreen() {
        // Auto-rotation is switched on before the player is made, so that once unlocked the player
        // can follow the accelerometer.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        play(4005);
        manager.setViewState(3002);
        turnAsRequested();
        assertEquals(View.VISIBLE, Device.find(manager, R.id.lock_screen_btn).getVisibility());
        // The lock button starts out showing the locked drawable.
        assertEquals(R.drawable.video_orientation_lock_selector, image(R.id.lock_screen_btn));
        // locked at first: held upright, the device stays in full screen
        tilt(0, 9.8f);
        // While locked, an upright reading leaves the landscape request in place.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Device.find(manager, R.id.lock_screen_btn).performClick();
        assertEquals(R.drawable.video_orientation_unlock_selector, image(R.id.lock_screen_btn));
        // After unlocking, a sideways reading is followed by an upright one, and the upright
        // reading makes the Activity request portrait. Only then does the turn bring the state
        // back to 3001.
        tilt(9.8f, 0);
        tilt(0, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turnAsRequested();
        assertEquals(3001, manager.getViewState());
    }

    @Test
    public void volumeKeysInFullScreenASwipeAndTheBarSetTheVolumeAndMuteSilences() {
        MediaPlayer device = play(4001);
        SeekBar bar = (SeekBar) Device.find(manager, R.id.controller_volume_bar);
        NewPlayerVideoView player = (NewPlayerVideoView) manager.getPlayerView();
        // The same ACTION_DOWN event is reused for both volume-up presses.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // the inner screen leaves the keys to the host
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertEquals(5, volume());

        manager.setViewState(3002);
        turnAsRequested();
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        // The volume change is applied through the main looper, so it is idled before the volume
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(6, volume());
        assertEquals(6, bar.getProgress());
        // The tip shows the percentage of the stream's maximum. A maximum of 15 fits both this
        // figure and the later one: 6/15 gives 40%, and 9/15 gives the left volume of 0.6.
        assertTrue(VideoPluginClient.sent.contains("showTipsVolume 40% 2"));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(5, volume());

        // a sideways swipe that a parent takes over leaves no seek mode for the next swipe
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, 400, 300, 0));
        swipe(300, 200);
        ShadowLooper.idleMainLooper();
        assertEquals(6, volume());
        assertEquals(6, bar.getProgress());
        ((VerticalSeekBar) bar).setProgressAndThumb(9, true);
        assertEquals(9, volume());

        Device.find(manager, R.id.top_mute_icon).performClick();
        // The mute takes effect through the main looper; 100 ms is enough for the volume to reach
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, volume());
        assertEquals(R.drawable.btn_mute_mute, image(R.id.top_mute_icon));
        Device.find(manager, R.id.top_mute_icon).performClick();
        // The second click restores the 9 that was set before muting, with no idling needed.
        assertEquals(9, volume());

        // Output mute acts on the platform player's own volume, not on the stream; unmuting sets
        // it back to 0.6, the 9/15 ratio.
        manager.setOutputMute(true);
        assertEquals(0f, shadowOf(device).getLeftVolume(), 0);
        manager.setOutputMute(false);
        assertEquals(0.6f, shadowOf(device).getLeftVolume(), 0.01);
    }

    @Test
    public void theHostTogglesHidesAndRecoversTheControllerAndPausesAndResumesTheView() {
        // Records every visibility the listener reports; the loop checks only the latest entry.
        final List<Boolean> shown = new ArrayList<Boolean>();
        play(4001);
        manager.setOnControllerVisibleListener(new OnControllerVisibleChangedListener() {
            public void onChanged(boolean visible) {
                shown.add(visible);
            }
        });
        View main = Device.find(manager, R.id.video_controller_main);
        // Two toggles from whatever state play left the controller in. Each toggle must flip the
        // visibility of the main controller and report the new value.
        for (int i = 0; i < 2; i++) {
            boolean before = main.getVisibility() == View.VISIBLE;
            manager.toggleController();
            assertEquals(!before, shown.get(shown.size() - 1));
            assertEquals(!before, main.getVisibility() == View.VISIBLE);
        }

        // Hiding acts on the main controller's parent and uses INVISIBLE rather than GONE, so
        // recovering makes it VISIBLE again.
        View controller = (View) main.getParent();
        manager.hideUIElements();
        assertEquals(View.INVISIBLE, controller.getVisibility());
        manager.recoverUIElement();
        assertEquals(View.VISIBLE, controller.getVisibility());

        manager.pauseView();
        manager.resumeView();
        // Each host call reaches the SDK video view exactly once, in the order made.
        assertEquals("[paused, resumed]", ShadowVideoView.calls.toString());
    }

    @Test
    public void theLiveTabControllerShowsTheViewersAndTheMatch() {
        // Nothing is played; the viewer count and match text are written to the top toolbar
        // straight away.
        create(5001);
        manager.setPvCount("1024");
        manager.setMatchInfo("2 : 1");
        assertEquals("1024", text(R.id.video_top_toolbar_watch_num));
        assertEquals("2 : 1", text(R.id.video_top_toolbar_match_status));
        manager.setMatchInfo("");
        // An empty match text hides the match status view instead of showing an empty string.
        assertEquals(View.GONE, Device.find(manager, R.id.video_top_toolbar_match_status).getVisibility());
    }

    @Test
    public void theHostsOwnControllerTakesChargeOnceSwitchedTo() {
        create(4001);
        final HostController own = new HostController(activity);
        // Once switched to, the host's controller is added to the player view and has the manager
        // bound to it, as the next two assertions check.
        manager.registerCusController(9001, own);
        manager.switchController(9001);
        assertEquals(manager.getPlayerView(), own.getParent());
        assertEquals(manager, own.bound);

        // Played only after the switch, so the playback callbacks go to the host's controller.
        MediaPlayer device = playV2defn();
        Device.runUntil("the play button", new Device.Condition() {
            public boolean holds() {
                // Waits until the player has given the host's controller play-button state 7002,
                // whatever else it was told before.
                return own.told.contains("button 7002");
            }
        });
        assertTrue(own.told.contains("title Red and blue"));
        // The built-in toolbar title stays empty while the host's controller is in charge.
        assertEquals("", text(R.id.video_top_toolbar_title));
        // The play listener the player handed over pauses playback. After idling, "pause" is in
        // events and the platform player has stopped.
        own.play.onClick(own);
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("pause"));
        assertFalse(device.isPlaying());
    }

    @Test
    public void bossEventsStatisticsAndTheSdksLogReachTheHost() {
        // The SDK's log listener is cleared before the manager is made, and the static host lists
        // are emptied, so everything checked below comes from this test.
        TVK_SDKMgr.setOnLogListener(null);
        DLPluginHelper.lines.clear();
        DLBoss.events.clear();
        create(4001);
        VideoReportInfo report = new VideoReportInfo();
        report.channelId = "news_video";
        // Supplies the channel field of the statistics; the other fields come from setVid.
        manager.setBossInfo(report);
        playV2defn();
        // Fields are channel from setBossInfo, cid c1 and vid v2defn from setVid. Special and news
        // are "-", and live is false.
        String stats = "channel=news_video cid=c1 special=- news=- vid=v2defn live=false";
        assertTrue(VideoPluginClient.sent.contains("statisticsBegin " + stats));
        assertTrue(VideoPluginClient.sent.toString().contains("event boss_video_prepared {"));
        assertTrue(DLPluginHelper.lines.toString().contains(" MediaPlayerMgr "));

        BroadCast camera = new BroadCast();
        camera.progid = "v1defn";
        BroadCast other = new BroadCast();
        other.progid = "v2defn";
        // Two broadcasts, v2defn and v1defn; having this list is what shows the split-screen
        // button in the state reached after the turn.
        manager.setVideoList(Arrays.asList(other, camera));
        manager.setViewState(3002);
        turnAsRequested();
        assertEquals(View.VISIBLE, Device.find(manager, R.id.fenping_btn).getVisibility());
        Device.find(manager, R.id.fenping_btn).performClick();
        // The click reports the vid that is playing (v2defn), not the other broadcast's v1defn.
        assertEquals("[boss_video_multiple_live_button_click {boss_video_vid=v2defn}]", DLBoss.events.toString());

        manager.stop();
        // Stopping ends the statistics with the same fields they began with.
        assertTrue(VideoPluginClient.sent.contains("statisticsEnd " + stats));
    }
}
