/*
 * Checks bullet comments (danmu) from end to end. A player in full screen loads comments from the
 * comment server on the backend, lays them out as bullets and draws them with avatars. It passes
 * the comments, its has-danmu state and each written comment to the host's subscriber. play builds
 * the manager, subscribes, opens the vid, turns to full screen and waits for the first subscriber
 * call. shown reads the bullets now displayed, drawn reads the text and avatar pictures recorded
 * in the window canvases, and held asks the server what it stores. setUp gives the client a user
 * id and cookie, and tearDown clears them along with the manager and backend.
 */
package com.tencent.news.videopluginapplication.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.Comment;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.OnDanmuDataSubscriber;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.activity.DanmuInputActivity;
import com.tencent.news.videopluginapplication.player.view.NewPlayerVideoView;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletList;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletTextureView;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageLoader;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * Danmu as the host gets them: a player from VideoPlayManager.createManager in full screen, the
 * comment server mounted on the backend stand-in, the host's danmu subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.WindowCanvas.class)
public class DanmuTest {
    private VideoBackend backend;
    private Activity activity;
    private IVideoLogicalController manager;
    /** What the host's subscriber heard. */
    private final List<String> heard = new ArrayList<String>();
    /**
     * Turns each callback into a string in heard: "submit " plus the text, "has danmu " plus the
     * flag, or each comment's content as it is.
     */
    private final OnDanmuDataSubscriber subscriber = new OnDanmuDataSubscriber() {
        public void OnDanmuSubmit(String content) {
            heard.add("submit " + content);
        }

        public void OnDanmuStateChanged(boolean hasDanmu) {
            heard.add("has danmu " + hasDanmu);
        }

        public void OnDanmuDataChanged(ArrayList<Comment> comments) {
            for (Comment c : comments) {
                heard.add(c.content);
            }
        }
    };

    @Before
    public void setUp() throws IOException {
        // Two clips of 2000 ms each.
        backend = Device.startBackend(2000, "red_sd.mp4", "green.mp4");
        VideoPluginClient.uin = "10001";
        VideoPluginClient.cookie = "uin=o10001;skey=k";
        VideoPluginClient.userInfoAvailable = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // frames is a static list shared by every test, so it is emptied before each one draws.
        Device.WindowCanvas.frames.clear();
    }

    @After
    public void tearDown() {
        // Every test calls play first, so manager is set by the time this runs.
        manager.release();
        backend.stop();
        VideoPluginClient.uin = "";
        VideoPluginClient.cookie = "";
        VideoPluginClient.userInfoAvailable = false;
    }

    /** Plays the vid in full screen, as the host opens it and the device turns. */
    private void play(String vid) {
        // Type 4001 gives the default controller.
        manager = VideoPlayManager.createManager(activity, 4001, null, new CoverView(activity), false);
        activity.setContentView(manager.getPlayerView());
        // Subscribing before setVid means the has-danmu state reached while opening is heard.
        manager.subscribDanmuDataChanged(subscriber);
        manager.setVid(vid, "c1", "p1", 6001, vid, null, "");
        manager.open(0);
        manager.start();
        Device.createSurfaces((View) ((NewPlayerVideoView) manager.getPlayerView()).getCurrentVideoView());
        // 3002 and the landscape configuration together put the player into full screen, where the
        // danmu views are used.
        manager.setViewState(3002);
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        manager.getPlayerView().dispatchConfigurationChanged(land);
        // The danmu container's texture views are given surfaces too, as the video view is, before
        // bullets can be drawn.
        Device.createSurfaces(Device.find(manager, R.id.danmu_container));
        // Waits for the first subscriber call, so the checks start once the vid's comment setting
        // is known.
        Device.runUntil("the has-danmu state", new Device.Condition() {
            public boolean holds() {
                return heard.size() > 0;
            }
        });
    }

    /** The texts of the comments laid out over the video. */
    private Set<String> shown() {
        Set<String> texts = new HashSet<String>();
        ViewGroup container = (ViewGroup) Device.find(manager, R.id.danmu_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // A hidden container counts as showing nothing, which lets the switch test expect an
            // empty set.
            if (container.isShown() && container.getChildAt(i) instanceof BulletTextureView
                    && container.getChildAt(i).getVisibility() == View.VISIBLE) {
                BulletList list = ((BulletTextureView) container.getChildAt(i)).getParser().getBulletList();
                // The write lock is held while bullets is walked, so no other holder of the lock
                // can change the list in the middle of the loop.
                list.getWriteLock().lock();
                try {
                    for (BulletItem item : list.bullets) {
                        // Only bullets currently displaying count; ones not yet on screen or
                        // already gone are skipped.
                        if (item.isDisplaying()) {
                            texts.add(item.content);
                        }
                    }
                } finally {
                    list.getWriteLock().unlock();
                }
            }
        }
        return texts;
    }

    private void awaitShown(final String text) {
        Device.runUntil(text, new Device.Condition() {
            public boolean holds() {
                return shown().contains(text);
            }
        });
    }

    /**
     * The texts drawn in the frames so far, each with " +avatar" when a picture was drawn just
     * left of it on its line.
     */
    private Set<String> drawn() {
        Set<String> texts = new HashSet<String>();
        // Locked while read, so nothing else synchronizing on frames changes it in the middle of
        // the loop.
        synchronized (Device.WindowCanvas.frames) {
            for (Canvas frame : Device.WindowCanvas.frames) {
                ShadowCanvas canvas = shadowOf(frame);
                for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                    ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
                    texts.add(text.text);
                    for (int j = 0; j < canvas.getRoundRectPaintHistoryCount(); j++) {
                        ShadowCanvas.RoundRectPaintHistoryEvent picture = canvas.getDrawnRoundRect(j);
                        // A bitmap-shaded round rect counts as a text's avatar when the text's y
                        // lies inside the rect's height, the text starts at or right of the rect's
                        // right edge, and the gap is narrower than the rect; for example, a
                        // picture spanning x 10 to 40 and y 100 to 130 matches text at (45, 120)
                        // with a gap of 5, under the width of 30, but not text at x 80, with a gap
                        // of 40.
                        if (picture.paint.getShader() instanceof BitmapShader && picture.top < text.y
                                && text.y < picture.bottom && picture.right <= text.x
                                && text.x - picture.right < picture.right - picture.left) {
                            texts.add(text.text + " +avatar");
                        }
                    }
                }
            }
        }
        return texts;
    }

    /** What the comment server holds for the target of v2defn around 1 s. */
    private String held() throws IOException {
        InputStream in = new URL(backend.getBaseUrl() + "/danmu/comments?target=1001&live=0&time=1").openStream();
        try {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // reply.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void commentsShowOverTheVideoTheSwitchHidesThemAndAWrittenOneShowsAndIsPosted() throws IOException {
        play("v2defn");
        // Ann:First! on screen shows the comments were fetched and laid out.
        awaitShown("Ann:First!");
        assertEquals(View.VISIBLE, Device.find(manager, R.id.danmu_switch).getVisibility());
        // Named and unnamed comments alike reach the subscriber, after the has-danmu true state.
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("has danmu true", "Ann:First!",
                "Nice colours", "Bo:Red to blue", "Smooth")));

        // Clicking the switch once hides every bullet, and a second click brings them back.
        Device.find(manager, R.id.danmu_switch).performClick();
        assertTrue(shown().isEmpty());
        Device.find(manager, R.id.danmu_switch).performClick();
        awaitShown("Ann:First!");

        // The input button starts DanmuInputActivity; the test polls for the start because it is
        // not checked until the looper runs.
        Device.find(manager, R.id.video_controller_danmu_input).performClick();
        Device.runUntil("the input screen", new Device.Condition() {
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started intents, so the test builds the input screen itself
        // from the captured intent.
        DanmuInputActivity input = Robolectric.buildActivity(DanmuInputActivity.class, intent).setup().get();
        EditText text = (EditText) input.findViewById(R.id.input_text);
        text.setText("Hello danmu");
        // The send action finishes the input screen, and the text comes back to the player as a
        // shown bullet and a submit call.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(input.isFinishing());
        awaitShown("Hello danmu");
        assertTrue(heard.contains("submit Hello danmu"));
        // The post to the server is checked last and polled, and a failed read counts as not yet
        // held.
        Device.runUntil("the comment held", new Device.Condition() {
            public boolean holds() {
                try {
                    return held().contains("Hello danmu");
                } catch (IOException e) {
                    return false;
                }
            }
        });
    }

    @Test
    public void aHostSubscribedTwiceHearsAWrittenCommentOnceAndNoneOnceItUnsubscribes() {
        play("v2defn");
        awaitShown("Ann:First!");
        // The same subscriber is registered a second time, yet it still hears a written comment
        // only once.
        manager.subscribDanmuDataChanged(subscriber);
        ((VideoPlayManager) manager).addDanmuContent(VideoPluginClient.cookie, "Once");
        assertEquals(1, Collections.frequency(heard, "Once"));

        // Passing null removes the subscriber, so later comments reach no one.
        manager.subscribDanmuDataChanged(null);
        ((VideoPlayManager) manager).addDanmuContent(VideoPluginClient.cookie, "Unheard");
        assertFalse(heard.contains("Unheard"));
    }

    @Test
    public void namedCommentersAreDrawnWithTheirAvatarAndAnAvatarTheServerLacksIsLeftOut() {
        play("v2defn");
        // Named commenters get their avatar drawn just left of the text; the unnamed comment and
        // one whose avatar is missing are drawn as text alone.
        Device.runUntil("the comments drawn", new Device.Condition() {
            public boolean holds() {
                return drawn().containsAll(Arrays.asList("Ann:First! +avatar", "Bo:Red to blue +avatar",
                        "Nice colours", "Di:Where is my picture"));
            }
        });
        // avatar.png loads from the server while missing.png gives null, which is why Di's comment
        // has no picture.
        assertNotNull(ImageLoader.getInstance().loadBitmap(backend.getBaseUrl() + "/danmu/avatar/avatar.png", 0, null));
        assertNull(ImageLoader.getInstance().loadBitmap(backend.getBaseUrl() + "/danmu/avatar/missing.png", 0, null));
        assertFalse(drawn().contains("Nice colours +avatar"));
        assertFalse(drawn().contains("Di:Where is my picture +avatar"));
    }

    @Test
    public void aVidWithDanmuClosedShowsNoSwitch() {
        play("v1defn");
        // A vid with danmu closed gives only the has-danmu false call and no comments.
        assertEquals("[has danmu false]", heard.toString());
        assertEquals(View.GONE, Device.find(manager, R.id.danmu_switch).getVisibility());
    }
}
