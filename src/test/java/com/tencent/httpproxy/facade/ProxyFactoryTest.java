/*
 * Checks the download proxy's lookup of a vid against a local VideoBackend under Robolectric, with
 * a fresh backend started before each test and stopped after it. Tasks start through
 * DownloadFacade.startTaskAndWait, and results are read back by task id as an error code, a play
 * URL and the parsed video info.
 */
package com.tencent.httpproxy.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.qqlive.backend.VideoBackend;
import com.tencent.qqlive.mediaplayer.Device;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.download.DownloadFacade;
import com.tencent.qqlive.mediaplayer.download.DownloadManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyFactoryTest {
    private VideoBackend backend;

    @Before
    public void startBackend() throws IOException {
        backend = Device.startBackend(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * getTaskInfo gives null after a failed lookup, so this helper throws for such ids.
     */
    private static TVK_NetVideoInfo netVideoInfo(ProxyFacade proxy, int id) {
        return (TVK_NetVideoInfo) proxy.getTaskInfo(id).getVideoInfo();
    }

    @Test
    public void noEngineMeansNoDownloadRecordAndNothingCached() {
        assertNull(ProxyFactory.getFacade().getPlayState("v2defn.hd"));
        assertFalse(ProxyFactory.getFacade().isVideoCached("v2defn", "hd"));
    }

    @Test
    public void aVidResolvesInTheAskedDefinitionOrToTheServersError() throws Exception {
        ProxyFacade proxy = ProxyFactory.getProxy();
        // Blocks until the task has resolved, so the asserts below read a finished result.
        int id = DownloadFacade.startTaskAndWait(proxy, "v2defn", "hd");
        assertEquals(0, proxy.getErrorCode(id));
        // The URL is built on the backend's base address, and the file of the asked definition is
        // chosen, not the first one listed.
        assertEquals(backend.getBaseUrl() + "/video/blue_hd.mp4", proxy.getUrl(id, false));
        TVK_NetVideoInfo info = netVideoInfo(proxy, id);
        assertEquals("Red and blue", info.getmTitle());
        assertEquals(2, info.getDefinitionList().size());
        assertEquals("sd", info.getDefinitionList().get(0).getmDefn());
        assertEquals("hd", info.getCurDefinition().getmDefn());

        id = DownloadFacade.startTaskAndWait(proxy, "nosuchvid", "hd");
        // The backend's own error code is passed through unchanged.
        assertEquals(VideoBackend.NO_SUCH_VID, proxy.getErrorCode(id));

        id = DownloadFacade.startTaskAndWait(proxy, "vblocked", "sd");
        // An error can still come with parsed info; here its exem field is 1.
        assertEquals(80, proxy.getErrorCode(id));
        assertEquals(1, netVideoInfo(proxy, id).getmExem());
    }

    @Test
    public void aBadAnswerOrNoServerIsTheClientsError() throws Exception {
        backend.addHandler("/bad/getvinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A 200 answer whose body is HTML instead of video info: the transport works, but
                // the content cannot be read.
                VideoBackend.send(exchange, 200, "text/html", "<html><body>busy</body></html>");
            }
        });
        // Points info requests at /bad on the same backend, so the handler above answers them.
        MediaPlayerConfig.PlayerConfig.server_url = backend.getBaseUrl() + "/bad";
        ProxyFacade proxy = ProxyFactory.getProxy();
        int id = DownloadFacade.startTaskAndWait(proxy, "v2defn", "hd");
        assertEquals(DownloadManager.ERROR_ANSWER, proxy.getErrorCode(id));
        assertNull(proxy.getTaskInfo(id));

        // With the backend down the request cannot connect, which is reported as a network error
        // with an empty URL rather than a null one.
        backend.stop();
        id = DownloadFacade.startTaskAndWait(proxy, "v2defn", "hd");
        assertEquals(DownloadManager.ERROR_NETWORK, proxy.getErrorCode(id));
        assertTrue(proxy.getUrl(id, false).isEmpty());
    }
}
