/*
 * Plays the news app's part (the host that loads this plug-in), with the device's and the
 * window's parts that Robolectric leaves out: under Robolectric the plug-in's Application starts
 * from the manifest; this starts the video backend stand-in on the shipped catalogue, creates an
 * Activity, asks the plug-in for a player with VideoPlayManager.createManager and a CoverView,
 * plays the vid (or the URL) named on the command line and prints the player's callbacks and
 * what its controller shows, then stops and releases it.
 *
 * Arguments are system properties (Robolectric loads this class in its own class loader):
 * -Dvid=v2defn (default), or -Durl=URL (a bare file name, e.g. red_sd.mp4, is one the backend
 * serves); -Dtitle=..., -Dtype=4001 (5xxx for the live-tab controller), -Dseconds=6 (how long
 * it plays at most), -Dcatalogue=stubs/catalogue.
 */
package com.tencent.news.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.news.dynamicload.exportView.CoverView;
import com.tencent.news.dynamicload.pluginInterface.video.IVideoLogicalController;
import com.tencent.news.dynamicload.pluginInterface.video.OnPlayListener;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.manager.VideoPlayManager;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Set<View> mWithSurface = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    private boolean mEnded = false;
    private long mNow = 0;
    private Activity mActivity;
    private View mPlayerView;

    private void print(String line) {
        System.out.println(String.format("%6.1f s  %s", mNow / 1000.0, line));
    }

    @Test
    public void play() throws IOException {
        String vid = System.getProperty("vid", "v2defn");
        String url = System.getProperty("url");
        String title = System.getProperty("title", "News video " + vid);
        int type = Integer.getInteger("type", 4001);
        int seconds = Integer.getInteger("seconds", 6);
        File catalogue = new File(System.getProperty("catalogue", "stubs/catalogue"));

        print("host: plug-in started, its Application is " + RuntimeEnvironment.getApplication().getClass().getName());
        VideoBackend backend = VideoBackend.start(catalogue);
        MediaPlayerConfig.PlayerConfig.server_url = backend.getBaseUrl();
        print("host: backend at " + backend.getBaseUrl());
        // the device's part: the media it can play, each with the duration its file gives
        File[] files = catalogue.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".mp4")) {
                addMedia(backend.getBaseUrl() + "/video/" + files[i].getName());
            }
        }
        if (url != null && !url.contains(":")) {
            url = backend.getBaseUrl() + "/video/" + url.replaceFirst("^/?(video/)?", "");
        } else if (url != null) {
            addMedia(url);
        }

        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverView cover = new CoverView(mActivity);
        IVideoLogicalController player = VideoPlayManager.createManager(mActivity, type, null, cover, false);
        mPlayerView = player.getPlayerView();
        ((ViewGroup) mPlayerView).addView(cover);
        mActivity.setContentView(mPlayerView);
        player.setPlayListener(new OnPlayListener() {
            public void onVideoStart() {
                print("onVideoStart");
            }

            public void onVideoPause() {
                print("onVideoPause");
            }

            public void onVideoStop(int what, int code, String message) {
                print("onVideoStop " + what + " " + code + " " + message);
                mEnded = true;
            }

            public void onVideoComplete(boolean hasRecommend) {
                print("onVideoComplete " + hasRecommend);
                mEnded = true;
            }

            public void onCaptureScreen(Bitmap bitmap) {
                print("onCaptureScreen " + bitmap);
            }

            public boolean onAdExitFullScreenClick(IVideoLogicalController controller) {
                print("onAdExitFullScreenClick");
                return false;
            }

            public void onStatusChanged(int viewState) {
                print("onStatusChanged " + viewState);
            }

            public void onWrittingDanmu() {
                print("onWrittingDanmu");
            }
        });

        if (url != null) {
            print("host: openByUrl " + url);
            if (System.getProperty("title") != null) {
                player.setTitle(title);
            }
            player.openByUrl(url, 0);
        } else {
            print("host: setVid " + vid + ", open");
            player.setVid(vid, vid, "", 6001, title, null, "");
            player.open(0);
        }
        print("host: start");
        player.start();
        String shown = "";
        for (int step = 0; step < seconds * 50 && !mEnded; step++) {
            run(20);
            String now = shows();
            if (!now.equals(shown)) {
                print(now);
                shown = now;
            }
        }
        if (!mEnded) {
            print("host: stop");
            player.stop();
            run(100);
        }
        print("host: release");
        player.release();
        run(100);
        print(shows());
        backend.stop();
    }

    /** Lets ms pass on the main thread while the player's threads run; the window makes surfaces. */
    private void run(int ms) {
        for (int i = 0; i < ms / 10; i++) {
            createSurfaces(mActivity.getWindow().getDecorView());
            // Time passes here only in 10 ms steps, both on the main looper's clock and as a real
            // sleep. So run(ms) drops any remainder below 10: run(25) passes 20 ms and run(5)
            // passes none.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            mNow += 10;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The window's part: the surfaces of the SurfaceViews and TextureViews it shows. */
    private void createSurfaces(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        if (mWithSurface.contains(view)) {
            return;
        }
        if (view instanceof SurfaceView) {
            mWithSurface.add(view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Only surfaceCreated is sent, once per SurfaceView. An Android window follows it with
            // surfaceChanged, which gives the format and size, and this window never sends that
            // call.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            mWithSurface.add(view);
            // The listener gets a new SurfaceTexture and a fixed 1280 by 720 size, not the view's
            // laid-out size that Android's TextureView reports. Because mWithSurface keeps each
            // view, no later size change or destruction is reported either.
            SurfaceTexture surface = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(surface);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
        }
    }

    /** The device's part: it knows a video's duration from its file (the mp4's movie header). */
    private void addMedia(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The device reads at most about 16 MiB and takes the first "mvhd" bytes found
            // anywhere in them, without parsing the container's boxes the way a device player
            // does. A file whose header lies past that point gets no duration, and the player then
            // has no media info for it.
            for (int n = in.read(buffer); n > 0 && bytes.size() < (16 << 20); n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] b = bytes.toByteArray();
            int i = new String(b, "ISO-8859-1").indexOf("mvhd");
            if (i < 0) {
                print("device: no movie header in " + url);
                return;
            }
            // version 1 has 64-bit times and duration, version 0 32-bit ones
            boolean wide = b[i + 4] == 1;
            long timescale = readLong(b, i + (wide ? 24 : 16), 4);
            long duration = readLong(b, i + (wide ? 28 : 20), wide ? 8 : 4);
            // The second MediaInfo argument is a preparation delay of 0, so the shadow player
            // finishes preparing at once rather than after a device's load time. For example, a
            // timescale of 600 and a duration of 3600 give 6000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo((int) (duration * 1000 / timescale), 0));
        } catch (IOException e) {
            print("device: cannot read " + url + ": " + e);
        }
    }

    private static long readLong(byte[] b, int at, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (b[at + i] & 0xff);
        }
        return value;
    }

    /** What the controller shows. */
    private String shows() {
        StringBuilder line = new StringBuilder("controller:");
        View controller = mPlayerView.findViewById(R.id.controller_pause);
        if (controller == null) {
            return "controller: none";
        }
        line.append(" title '").append(text(R.id.video_top_toolbar_title)).append("'");
        line.append(", time ").append(text(R.id.controller_current_time)).append("/")
                .append(text(R.id.controller_end_time));
        line.append(", seek bar ").append(((SeekBar) mPlayerView.findViewById(R.id.controller_progress)).getProgress())
                .append("/1000");
        int button = shadowOf(((ImageButton) controller).getDrawable()).getCreatedFromResId();
        line.append(", play button ").append(button == 0 ? "none" : mActivity.getResources().getResourceEntryName(button))
                .append(controller.isShown() ? " (shown)" : " (hidden)");
        List<String> definitions = new ArrayList<String>();
        ViewGroup list = (ViewGroup) mPlayerView.findViewById(R.id.definition_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                definitions.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        line.append(", definitions ").append(definitions).append(" (").append(text(R.id.controller_definition_text))
                .append(")");
        return line.toString();
    }

    private String text(int id) {
        TextView view = (TextView) mPlayerView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
