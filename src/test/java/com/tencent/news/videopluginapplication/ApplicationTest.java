/*
 * Checks that the uin set on VideoPluginClient before the tests run is the one the SDK's
 * AppContext gives as user id.
 */
package com.tencent.news.videopluginapplication;

import static org.junit.Assert.assertEquals;

import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.qqlive.mediaplayer.config.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @BeforeClass
    public static void signIn() {
        // @BeforeClass sets this once, for every test in the class.
        VideoPluginClient.uin = "10001";
    }

    @Test
    public void startsTheSdkWithTheHostsUin() {
        assertEquals("10001", AppContext.getUserId());
    }
}
