/*
 * Drives the danmu input screen the way the host opens it, against VideoPluginClient's static
 * sign-in state and its record of calls sent to the host. Each test opens the screen, types text
 * and fires the send action, then checks what reached the submit listener and whether the screen
 * finished.
 */
package com.tencent.news.videopluginapplication.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmu input screen as the host opens it (VideoPluginClient.showDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class DanmuInputActivityTest {
    /**
     * The content that reached the listener, one entry per submit.
     */
    private final List<String> submitted = new ArrayList<String>();

    @After
    public void tearDown() {
        VideoPluginClient.uin = "";
        VideoPluginClient.cookie = "";
        VideoPluginClient.userInfoAvailable = false;
        VideoPluginClient.sent.clear();
    }

    private DanmuInputActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPluginClient.showDialog(host, new OnSubmitDanmuListener() {
            public void onSubmitDanmu(String content, boolean showDanmu) {
                submitted.add(content);
            }
        });
        // Robolectric records started activities rather than launching them, so the screen is
        // built from the intent that showDialog started.
        return Robolectric.buildActivity(DanmuInputActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    private static void send(DanmuInputActivity input, String text) {
        EditText edit = (EditText) input.findViewById(R.id.input_text);
        edit.setText(text);
        // Firing the field's own IME action stands for pressing its send key.
        edit.onEditorAction(edit.getImeOptions());
    }

    @Test
    public void theSendKeySubmitsTextAndClosesButNotEmptyText() {
        VideoPluginClient.loginSucceeded("10001", "uin=o10001;skey=k");
        DanmuInputActivity input = open();
        // Empty text is not submitted and leaves the screen open.
        send(input, "");
        assertFalse(input.isFinishing());

        send(input, "Hello");
        assertEquals("[Hello]", submitted.toString());
        assertTrue(input.isFinishing());
    }

    @Test
    public void withNoUserTheHostSignsInFirstAndTheTextGoesOnlyOnSuccess() {
        DanmuInputActivity input = open();
        // Without a user, the text is held back and the host is asked to sign in.
        send(input, "Hello");
        assertEquals("[triggerLogin]", VideoPluginClient.sent.toString());
        VideoPluginClient.loginFailed();
        assertTrue(submitted.isEmpty());
        assertFalse(input.isFinishing());

        // After a failure the earlier text is not replayed: only the second send is submitted,
        // once sign-in succeeds.
        send(input, "Hello");
        VideoPluginClient.loginSucceeded("10001", "uin=o10001;skey=k");
        assertEquals("[Hello]", submitted.toString());
        assertTrue(input.isFinishing());
    }

    @Test
    public void theKeyboardClosingOrATapOutsideCloses() {
        DanmuInputActivity input = open();
        View root = input.findViewById(R.id.all_layout);
        // the window shrinks by the keyboard's height as it opens, and grows back as it closes
        root.layout(0, 0, 320, 480);
        // A drop of 280 pixels, from 480 to 200, is taken as the keyboard opening.
        root.layout(0, 0, 320, 200);
        assertFalse(input.isFinishing());
        root.layout(0, 0, 320, 480);
        assertTrue(input.isFinishing());

        input = open();
        root = input.findViewById(R.id.all_layout);
        root.performClick();
        assertTrue(input.isFinishing());
        assertTrue(submitted.isEmpty());
    }
}
