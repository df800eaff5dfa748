package com.tencent.news.videopluginapplication.player.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tencent.news.dynamicload.pluginInterface.video.IVideoUIController;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.activity.DanmuInputActivity;
import com.tencent.news.videopluginapplication.player.view.controller.DefaultVideoViewController;
import com.tencent.news.videopluginapplication.player.view.controller.LiveTabVideoController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The layouts hold each view their screens look up, of the class the code casts it to and under
 * the parent whose LayoutParams it casts.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerLayoutsTest {

    @Test
    public void controllersAndDanmuInputInflateTheirLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IVideoUIController[] controllers = {
                new DefaultVideoViewController(activity), new LiveTabVideoController(activity) };
        for (IVideoUIController controller : controllers) {
            controller.setHasDanmu(true);
            // full screen with the controller shown places the danmu bar over the bottom bar
            controller.applyScreenType(3002, true);
            assertEquals(View.VISIBLE, ((View) controller).findViewById(R.id.danmu_switch).getVisibility());
        }

        DanmuInputActivity input = Robolectric.buildActivity(DanmuInputActivity.class).setup().get();
        assertEquals(android.view.inputmethod.EditorInfo.IME_ACTION_SEND,
                ((EditText) input.findViewById(R.id.input_text)).getImeOptions());
    }
}
