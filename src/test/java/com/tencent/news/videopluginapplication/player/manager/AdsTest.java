/*
 * Plays a short video through the host's VideoPlayManager under Robolectric and counts the ad
 * requests that the ad view records. This shows when the IVB and pause ads are asked for, and that
 * playback goes on without them. Other tests build a pause ad directly in a FrameLayout and drive
 * its callbacks, reading private fields to see whether its view is shown. The last test checks the
 * XML play info built for an ad.
 */
package com.tencent.news.videopluginapplication.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.Application;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.capture.ImageCapturer;
import com.tencent.qqlive.mediaplayer.videoad.PauseAdHandler;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdUtils;
import com.tencent.qqlive.mediaplayer.videoad.VideoPauseAdImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * While ads are on, the SDK player asks the ad SDK (its stand-in answers no ad) for the IVB
 * ad when a vid opens and for the pause ad on pause; the video plays on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private VideoBackend backend;
    /**
     * MediaPlayers are recorded as they are made, and awaitPlaying looks among them for one
     * playing the named file.
     */
    private List<MediaPlayer> devices;
    /**
     * One request list is shared by every ad view; setUp clears it so the counts cover one test.
     */
    private final List<AdRequest> asked = AdView.getRequests();

    @Before
    public void setUp() throws IOException {
        backend = Device.startBackend(60000, "green.mp4");
        devices = Device.recordPlayers();
        asked.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // These switches are static, so each is restored here to keep a test that turns ads off
        // from changing the next one.
        VideoPluginClient.adForceClose = false;
        Application.getInstance().mForceCloseAD = false;
        TVK_SDKMgr.setAdOn(true);
    }

    /**
     * A host's player in the inner screen, playing v1defn as a video of the type.
     */
    private VideoPlayManager play(int videoType, boolean adOn) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayManager manager = (VideoPlayManager) VideoPlayManager.createManager(activity, 4001, null, null, false);
        activity.setContentView(manager.getPlayerView());
        // Set before setVid and open, so the open already sees whether ads are on.
        manager.setAdOn(adOn);
        manager.setVid("v1defn", "v1defn", "p1", videoType, "Green", null, "0");
        manager.open(0);
        // Gives the chosen video view its surfaces before start, so the player has somewhere to
        // draw.
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
        manager.start();
        // Returns once a recorded MediaPlayer plays green.mp4, so the test goes on with the video
        // running.
        Device.awaitPlaying(devices, "green.mp4");
        return manager;
    }

    @Test
    public void openAndPauseAskForAdsTheAnswerIsNoneAndTheVideoPlaysOn() {
        VideoPlayManager manager = play(6001, true);
        // Opening asks once, for the IVB ad of this vid.
        assertEquals(1, asked.size());
        assertEquals("v1defn", asked.get(0).getVid());
        assertEquals(
                com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager.AD_TYPE_IVB, asked.get(0).getType());

        manager.pause();
        // Advances the main looper's clock by 500 ms, so work that the pause posted runs before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, asked.size());
        assertEquals(2, asked.get(1).getType());
        assertEquals("v1defn", asked.get(1).getVid());
        assertEquals(VideoPlayManager.PLAYER_STATE_PAUSED, manager.getPlayerStatus());

        // no ad page is open over the player, so the back key is left to the host
        assertFalse(((NewPlayerVideoView) manager.getPlayerView()).onBackKeyUp());
        manager.start();
        Device.awaitPlaying(devices, "green.mp4");
        // Resuming asks for nothing new: the count is still 2.
        assertEquals(2, asked.size());
    }

    @Test
    public void noAdIsAskedForWhenTheHostTheVideoTypeTheAdSdkOrTheManagerTurnsAdsOff() {
        // Each pass turns off one thing: 0 the host's adForceClose, 1 the video type (6003 rather
        // than 6001), 2 the application's mForceCloseAD, 3 the manager's own setAdOn(false). The
        // flags are set anew on every pass, so only one is off at a time.
        for (int off = 0; off < 4; off++) {
            VideoPluginClient.adForceClose = off == 0;
            Application.getInstance().mForceCloseAD = off == 2;
            VideoPlayManager manager = play(off == 1 ? 6003 : 6001, off != 3);
            manager.pause();
            assertEquals("ads off, case " + off, 0, asked.size());
            // Stopping ends this pass's playback before the next pass builds its own player.
            manager.stop();
        }
    }

    /**
     * A pause ad over the container while the video stays paused. The ad SDK's stand-in never
     * answers with an ad, so the tests below call the ad's callbacks themselves.
     */
    private static VideoPauseAdImpl pauseAd(ViewGroup container) {
        VideoPauseAdImpl ad = new VideoPauseAdImpl(container.getContext(), container, null);
        // Reports ready to play, so this callback never holds back showing the ad.
        ad.setListener(new PauseAdHandler.PauseAdCallback() {
            public void onAdReady() {
            }

            public boolean isReadyToPlay() {
                return true;
            }
        });
        return ad;
    }

    /** What the ad's view is shown in, null when it is not shown. */
    private static ViewGroup shownIn(VideoPauseAdImpl ad) {
        // Reads the ad's private adView field and that view's container field, so renaming either
        // field breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "adView"), "container");
    }

    @Test
    public void aPauseAdLoadedAgainAfterReleaseIsShown() {
        FrameLayout container = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        VideoPauseAdImpl ad = pauseAd(container);
        // type 2 is shown at once, without the paused frame
        ad.onReceiveAd(new AdVideoItem[] {new AdVideoItem()}, 2);
        assertSame(container, shownIn(ad));
        ad.release();

        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
        videoInfo.setVid("v1defn");
        // After release, a fresh loadAd followed by a received ad must show the view in the same
        // container again.
        ad.loadAd(videoInfo, "sd", new TVK_UserInfo());
        ad.onReceiveAd(new AdVideoItem[] {new AdVideoItem()}, 2);
        assertSame(container, shownIn(ad));
    }

    @Test
    public void aPauseAdClosedWithReturnBeforeThePausedFrameIsCapturedStaysClosed() {
        FrameLayout container = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        VideoPauseAdImpl ad = pauseAd(container);
        ad.startCaptureImage(container, "v1defn", 1, 0, 0, 0);
        // the ad waits for the frame
        ad.onReceiveAd(new AdVideoItem[] {new AdVideoItem()}, 1);
        assertNull(shownIn(ad));
        // The user closes the ad while the capture is still pending.
        ad.onReturnClicked();

        // Pulls the ad's private capture callback to report a failure after the close, and the ad
        // must not appear then.
        ImageCapturer.CPauseAdCaptureCallback capture = ReflectionHelpers.getField(ad, "captureCallback");
        capture.onCaptureFailed(1, 1);
        assertNull(shownIn(ad));
    }

    @Test
    public void anAdUrlWithParametersIsKeptWholeInThePlayInfo() throws Exception {
        // The & between parameters must be escaped in the XML, so a real parser reads the address
        // back to check that it comes out whole.
        String url = "http://127.0.0.1/ad.mp4?vkey=k1&fmt=sd";
        AdVideoItem item = new AdVideoItem();
        item.getUrlList().add(url);
        Document playInfo = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new InputSource(new StringReader(VideoAdUtils.buildPlayInfoXml(new AdVideoItem[] {item}))));
        assertEquals(url, playInfo.getElementsByTagName("address").item(0).getTextContent().trim());
    }
}
