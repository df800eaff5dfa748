/*
 * Helpers shared by the player tests on Robolectric: they start the catalogue backend and register
 * its files with ShadowMediaPlayer, record the platform players created, fire the surface
 * callbacks a window would fire, and poll while the main looper advances and the player's other
 * threads run. startBackend must come first, because url builds on the server_url it sets.
 * recordPlayers must come before the players it should see are made. runUntil underlies
 * awaitPlaying and await, and fails the test after 300 rounds.
 */
package com.tencent.qqlive.mediaplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a device does by itself and Robolectric does not: the window makes the video view's
 * surfaces, and the player's worker thread runs while the main thread waits.
 */
public class Device {

    /**
     * Polled by runUntil after each 10 ms step of the main looper; it should be cheap and free of
     * side effects.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * The window's canvas for a TextureView, which Robolectric does not give: each frame draws on
     * a new recording canvas, kept in frames once posted. Use with @Config(shadows = ...).
     */
    @Implements(TextureView.class)
    public static class WindowCanvas extends ShadowView {
        public static final List<Canvas> frames = new ArrayList<Canvas>();

        @Implementation
        protected Canvas lockCanvas() {
            return new Canvas();
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            // Posting and reading can happen on different threads, so every access to frames goes
            // through its lock.
            synchronized (frames) {
                frames.add(canvas);
            }
        }
    }

    /**
     * Starts the backend stand-in on the shipped catalogue, points the SDK at it, and registers
     * its files as media durationMs long.
     */
    public static VideoBackend startBackend(int durationMs, String... files) throws IOException {
        VideoBackend backend = VideoBackend.start(new File("stubs/catalogue"));
        // Static configuration the SDK reads; url() below also builds from it, so it must be set
        // before the files are registered.
        MediaPlayerConfig.PlayerConfig.server_url = backend.getBaseUrl();
        for (String file : files) {
            // Each file is registered with the given duration and a preparation delay of 0, so
            // preparing completes at once. A data source ShadowMediaPlayer has no info for fails
            // when set.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(file)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
        return backend;
    }

    /**
     * The URL of a catalogue file on the backend that the SDK is pointed at.
     */
    public static String url(String file) {
        // For example, with the backend's base URL B, url("red_sd.mp4") gives B +
        // "/video/red_sd.mp4", which matches the data source registered in startBackend.
        return MediaPlayerConfig.PlayerConfig.server_url + "/video/" + file;
    }

    /**
     * The platform players made from now on, newest last.
     */
    public static List<MediaPlayer> recordPlayers() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Setting the listener replaces any earlier one, so only the list from the latest call
        // keeps filling.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        return players;
    }

    /**
     * Creates the surfaces of the SurfaceViews and TextureViews in a video view, as its window
     * would.
     */
    public static void createSurfaces(View videoView) {
        // Only direct children are visited; surface views nested deeper get no callbacks.
        ViewGroup group = (ViewGroup) videoView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder =
                        shadowOf((SurfaceView) group.getChildAt(i)).getFakeSurfaceHolder();
                // Iterates over a copy, so a callback that adds or removes callbacks on the holder
                // does not disturb the loop.
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            } else if (group.getChildAt(i) instanceof TextureView) {
                TextureView texture = (TextureView) group.getChildAt(i);
                SurfaceTexture surface = new SurfaceTexture(0);
                texture.setSurfaceTexture(surface);
                // Requires a surface-texture listener already set on the view; it is told the new
                // texture is 1280 by 720.
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
            }
        }
    }

    /**
     * Lets time pass on the main thread, 10 ms at a time, and waits as long for the player's
     * other threads, until the condition holds.
     */
    public static void runUntil(String what, Condition condition) {
        // At most 300 rounds, each advancing 10 ms of looper time and then sleeping 10 ms of real
        // time: about 3 s of each. The condition is checked right after the looper step.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the waiting early, and the test then fails as if the condition
                // never held.
                break;
            }
        }
        fail("never came: " + what);
    }

    /**
     * Lets time pass until the newest of the platform players plays the catalogue file; returns it.
     */
    public static MediaPlayer awaitPlaying(final List<MediaPlayer> players, final String file) {
        runUntil("playing " + file, new Condition() {
            public boolean holds() {
                // Only the newest player counts; it must be really playing and have the catalogue
                // file's URL as its data source.
                MediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
                return player != null && shadowOf(player).isReallyPlaying()
                        && DataSource.toDataSource(url(file)).equals(shadowOf(player).getDataSource());
            }
        });
        return players.get(players.size() - 1);
    }

    /**
     * Lets time pass until the event is among those written down.
     */
    public static void await(final List<String> events, final String event) {
        runUntil(event, new Condition() {
            public boolean holds() {
                return events.contains(event);
            }
        });
    }

    /**
     * The view of the id in the host's player.
     */
    public static View find(IVideoLogicalController manager, int id) {
        // Searches the player's whole view tree; the result is null when no view has the id.
        return manager.getPlayerView().findViewById(id);
    }
}
