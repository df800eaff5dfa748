package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A vid plays through the SDK's player: its video info comes from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VidPlayTest {
    private final List<String> events = new ArrayList<String>();
    private VideoBackend backend;
    private List<MediaPlayer> devices;
    private TVK_IMediaPlayer player;
    private TVK_NetVideoInfo netVideoInfo;
    private Object errorInfo;

    @Before
    public void setUp() throws IOException {
        backend = Device.startBackend(60000, "red_sd.mp4", "blue_hd.mp4");
        devices = Device.recordPlayers();
        Context context = RuntimeEnvironment.getApplication();
        IVideoViewBase view = TVK_SDKMgr.getProxyFactory().createVideoView(context);
        player = TVK_SDKMgr.getProxyFactory().createMediaPlayer(context, view);
        player.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            public void onNetVideoInfo(TVK_IMediaPlayer p, TVK_NetVideoInfo info) {
                netVideoInfo = info;
            }
        });
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer p) {
                events.add("prepared");
                p.start();
            }
        });
        player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public boolean onError(TVK_IMediaPlayer p, int model, int what, int extra, String detail, Object info) {
                events.add("error " + model + " " + what);
                errorInfo = info;
                return false;
            }
        });
        Device.createSurfaces((View) view);
    }

    @After
    public void tearDown() {
        player.release();
        backend.stop();
    }

    private String url(String file) {
        return backend.getBaseUrl() + "/video/" + file;
    }

    private void open(String vid, String definition) {
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
        videoInfo.setVid(vid);
        player.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(), videoInfo, definition, 0, 0);
    }

    private MediaPlayer awaitPlaying(final String file) {
        Device.runUntil("playing " + file, new Device.Condition() {
            public boolean holds() {
                return !devices.isEmpty() && shadowOf(devices.get(devices.size() - 1)).isReallyPlaying()
                        && DataSource.toDataSource(url(file)).equals(
                                shadowOf(devices.get(devices.size() - 1)).getDataSource());
            }
        });
        return devices.get(devices.size() - 1);
    }

    @Test
    public void aVidPlaysInTheAskedDefinitionAndSwitchesOnFromTheSamePosition() {
        open("v2defn", "hd");
        MediaPlayer hd = awaitPlaying("blue_hd.mp4");
        assertEquals("Red and blue", netVideoInfo.getmTitle());
        assertEquals(2, netVideoInfo.getDefinitionList().size());
        assertEquals("hd", netVideoInfo.getCurDefinition().getmDefn());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        player.pause();
        final int position = hd.getCurrentPosition();
        Device.runUntil("position", new Device.Condition() {
            public boolean holds() {
                return player.getCurrentPostion() == position;
            }
        });
        player.switchDefinition("sd");
        MediaPlayer sd = awaitPlaying("red_sd.mp4");
        assertEquals("sd", netVideoInfo.getCurDefinition().getmDefn());
        assertTrue(sd.getCurrentPosition() >= position && sd.getCurrentPosition() < position + 500);
    }

    @Test
    public void anUnknownOrRegionBlockedVidEndsInTheVideoInfoError() {
        open("nosuchvid", "hd");
        Device.runUntil("error", new Device.Condition() {
            public boolean holds() {
                return events.contains("error 101 " + VideoBackend.NO_SUCH_VID);
            }
        });
        open("vblocked", "sd");
        Device.runUntil("blocked", new Device.Condition() {
            public boolean holds() {
                return events.contains("error 101 80");
            }
        });
        assertEquals(1, ((TVK_NetVideoInfo) errorInfo).getmExem());
        assertTrue(devices.isEmpty());
    }
}
