/*
 * Runs the bullet (danmu) controller from BulletControllerFactory inside a Robolectric activity,
 * backed by a JDK HttpServer on a loopback port that serves a DanmuService loaded from a file of
 * comments. setUp points the static server_url at that server and initialises AppContext. It then
 * attaches a BulletEnvironment whose callbacks record has-danmu states into states and loaded
 * comments into loaded, and logs in. Tests ask for a target id, start the controller against a
 * proxy player fixed at 1 s, and step the main looper while sleeping so the engine's own threads
 * catch up. What is on screen is read from the view's BulletList under its write lock.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.backend.DanmuService;
import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletList;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletVisitor;
import com.tencent.qqlive.mediaplayer.bullet.dispatch.BulletTextureView;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.item.PlaceholderBullet;
import com.tencent.qqlive.mediaplayer.bullet.manager.BulletControllerFactory;
import com.tencent.qqlive.mediaplayer.bullet.manager.BulletEnvironment;
import com.tencent.qqlive.mediaplayer.bullet.manager.IBulletController;
import com.tencent.qqlive.mediaplayer.bullet.render.CanvasRenderer;
import com.tencent.qqlive.mediaplayer.config.AppContext;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The danmu engine as the SDK player drives it, against the comment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletControllerTest {
    /**
     * Passed unchanged to setlogin as the cookie.
     */
    private static final String COOKIE = "uin=o10001;skey=k";
    private HttpServer server;
    private DanmuService service;
    private IBulletController bc;
    private FrameLayout container;
    /**
     * Final and shared by all tests of the instance; one test changes its config and attaches it
     * again.
     */
    private final BulletEnvironment env = new BulletEnvironment();
    /**
     * Each state callback appends two entries, hasDanmu and then targetId, so a single callback
     * yields a two-element list such as [true, "1001"].
     */
    private final List<Object> states = new ArrayList<Object>();
    private final List<Comment> loaded = new ArrayList<Comment>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back for server_url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // server_url is static, so every test sets it again from its own server before the
        // controller is made.
        MediaPlayerConfig.PlayerConfig.server_url = "http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        service = new DanmuService(new File("stubs/catalogue/danmu.txt"), MediaPlayerConfig.PlayerConfig.server_url);
        server.createContext("/danmu", service);
        server.start();
        // A fully set-up activity gives the container a window to lay the bullet view out in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplicationContext(), "appid", "10001");
        container = new FrameLayout(activity);
        activity.setContentView(container);

        bc = BulletControllerFactory.createBulletController(activity, 2);
        env.setContainer(container);
        env.setDanmuStateCallback(new TVK_IMediaPlayer.OnDanmuStateCallBack() {
            @Override
            public void OnGetDanmuState(Boolean hasDanmu, String targetId) {
                states.add(hasDanmu);
                states.add(targetId);
            }
        });
        env.addDataSubscriber(new TVK_IMediaPlayer.DanmuDataSubscriber() {
            @Override
            public void onDanmuDataLoad(ArrayList<Comment> comments) {
                loaded.addAll(comments);
            }
        });
        // The environment is attached before the view is added, so the container and callbacks are
        // in place when the controller starts.
        bc.attachBulletEnv(env);
        container.addView(bc.getBulletView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bc.setlogin("10001", "", COOKIE);
    }

    @After
    public void tearDown() {
        // The controller stops before the server does; server is null when a test has already
        // stopped it.
        bc.stop();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A player that stands at 1 s. */
    private static TVK_IMediaPlayer player() {
        // Every call returns null except getCurrentPostion, matched by name as spelled on the
        // interface, which returns 1000 as a Long, so the position never moves.
        return (TVK_IMediaPlayer) Proxy.newProxyInstance(TVK_IMediaPlayer.class.getClassLoader(),
                new Class<?>[] {TVK_IMediaPlayer.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getCurrentPostion".equals(method.getName()) ? Long.valueOf(1000) : null;
                    }
                });
    }

    /** ms pass; the engine and the comment client run on their own threads. */
    private static void step(int ms) throws InterruptedException {
        // Idling runs main-looper work that is due within ms of looper time. The real 10 ms sleep
        // gives the engine and client threads time to post their results, so step(0) still lets
        // them progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }

    /** Asks the target of a vid and waits for the has-danmu state. */
    private void requestTarget(String vid) throws InterruptedException {
        bc.requestTargetId(vid, 2);
        // Up to 300 steps, about 3 s of real sleeping, ending at the first state callback.
        for (int i = 0; i < 300 && states.isEmpty(); i++) {
            step(0);
        }
    }

    /** Starts at 1 s and waits for the comments of the first load. */
    private void start() throws InterruptedException {
        bc.start(player(), false, container);
        // Waits until at least five comments have come through onDanmuDataLoad, the size of the
        // first load these tests expect.
        for (int i = 0; i < 300 && loaded.size() < 5; i++) {
            step(0);
        }
    }

    /** The items on screen. */
    private List<BulletItem> shown() {
        List<BulletItem> items = new ArrayList<BulletItem>();
        // Before the controller is opened, nothing is read and the result is empty.
        if (!((BulletController) bc).isOpend()) {
            return items;
        }
        BulletList list = ((BulletTextureView) bc.getBulletView()).getParser().getBulletList();
        // The write lock is taken even for reading, since the engine thread changes the bullets
        // while it draws.
        list.getWriteLock().lock();
        try {
            for (BulletItem item : list.bullets) {
                if (item.isDisplaying()) {
                    items.add(item);
                }
            }
        } finally {
            list.getWriteLock().unlock();
        }
        return items;
    }

    /**
     * Returns the first shown item whose content equals text exactly, or null.
     */
    private BulletItem shown(String text) {
        for (BulletItem item : shown()) {
            if (text.equals(item.content)) {
                return item;
            }
        }
        return null;
    }

    private String comments() {
        // Calls the service directly, not over HTTP, and returns its reply text, which the tests
        // search for a praise count.
        return service.handle("GET", "/danmu/comments", "target=1001&live=0&time=1", null);
    }

    @Test
    public void commentsShowInRowsAndAClickPraises() throws Exception {
        requestTarget("v2defn");
        // v2defn is expected to have danmu, under target 1001.
        assertEquals(Arrays.<Object>asList(true, "1001"), states);

        start();
        Set<String> texts = new HashSet<String>();
        Set<Float> rows = new HashSet<Float>();
        // Each pass rebuilds both sets from the current frame, so texts reaches five only when all
        // five comments are on screen together. The 16 ms steps are about one frame each.
        for (int i = 0; i < 300 && texts.size() < 5; i++) {
            step(16);
            texts.clear();
            rows.clear();
            for (BulletItem item : shown()) {
                texts.add(item.content);
                rows.add(item.getTop());
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("Ann:First!", "Nice colours", "Bo:Red to blue", "Smooth",
                "Di:Where is my picture")), texts);
        // Five distinct tops means each of the five comments has its own row.
        assertEquals(5, rows.size());
        assertEquals(5, loaded.size());
        for (Comment c : loaded) {
            // the most praised is highlighted
            assertEquals(c.getContent(), c.getPraiseCount() == 9 ? BulletSettings.getInstance().getDefaultColor() : -1,
                    c.getColor());
        }

        BulletItem hot = shown("Bo:Red to blue");
        // The touch lands at the centre of the item's bounds, and onTouchEvent must report it as
        // handled.
        assertTrue(bc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (hot.getLeft() + hot.getRight()) / 2, (hot.getTop() + hot.getBottom()) / 2, 0)));
        // The server's list can show a praiseCount of 10 only after the click raises a count, one
        // above the 9 checked for the highlighted comment.
        for (int i = 0; i < 300 && !comments().contains("\"praiseCount\":10"); i++) {
            step(16);
        }
        assertTrue(comments().contains("\"praiseCount\":10"));
    }

    @Test
    public void startedBeforeTheTargetIdArrivesTheCommentsLoadOnceItDoesAndAsThePlayerGoesOn() throws Exception {
        // within 5 s of the player's 1 s + 3, not of the first load's 0
        service.handle("POST", "/danmu/post", null, "{\"targetId\":\"1001\",\"content\":\"Later\",\"timePoint\":7}");
        // The target request is not awaited, so start runs before the target id is known.
        bc.requestTargetId("v2defn", 2);
        bc.start(player(), false, container);
        for (int i = 0; i < 300 && loaded.size() < 6; i++) {
            step(16);
        }
        // Five comments from the first load plus the posted one.
        assertEquals(6, loaded.size());
    }

    @Test
    public void turnedOnAgainAfterTheServerClosedTheDanmuNothingShows() throws Exception {
        requestTarget("v1defn");
        // v1defn is expected to report no danmu, under target 1002.
        assertEquals(Arrays.<Object>asList(false, "1002"), states);
        bc.start(player(), false, container);
        for (int i = 0; i < 100; i++) {
            step(16);
        }
        // Turning the danmu on again must not bring back comments for a target the server reported
        // as closed.
        bc.toggle(true);
        step(100);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void aBulletRemovedDuringAVisitLeavesTheCount() {
        BulletList list = new BulletList();
        for (int i = 0; i < 3; i++) {
            BulletItem item = new PlaceholderBullet("b" + i);
            // Start times 0, 1 and 2 keep the three bullets in a known order.
            item.setStartTime(i);
            list.add(item);
        }
        list.visit(new BulletVisitor() {
            public boolean accepts(int size) {
                return true;
            }

            public int filter(int index, BulletItem bullet) {
                // Answers 1 only for the bullet at index 1. The list must then hold two bullets,
                // and its own count, size(), must agree with bullets.size().
                return index == 1 ? 1 : 0;
            }

            public void finish() {
            }
        });
        assertEquals(2, list.bullets.size());
        assertEquals(2, list.size());
    }

    @Test
    // lines broken by width as on a device; Robolectric's legacy paint ignores the width
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFixedBulletMeasuredBeforeTheViewHasAWidthGetsOneEmptyLine() {
        BulletItem item = new PlaceholderBullet("Nice colours");
        // Only a fixed-position bullet measured with no view width is covered here.
        item.fixedPosition = true;
        // no line limit
        item.maxLines = 0;
        item.textSize = BulletSettings.getInstance().getScaleRatio();
        new CanvasRenderer().measure(item);
        // The measured text must be exactly one empty line.
        assertEquals(Arrays.asList(""), Arrays.asList(item.textLines));
    }

    @Test
    public void inTheScrollStyleEachNewCommentPushesTheShownOnesUpAsManyAsTheViewHasLines() throws Exception {
        TVK_DanmuConfig config = new TVK_DanmuConfig();
        // the plug-in's style
        config.mDanmuStyle = 8;
        // Alpha runs from 255 to 0 across the config.
        config.mStartAlpha = 255;
        config.mEndAlpha = 0;
        env.setDanmuConfig(config);
        // Attached again so the controller takes the changed config; setUp attached the same env
        // before the change.
        bc.attachBulletEnv(env);
        // The target is set by hand, skipping requestTargetId and its server round trip.
        bc.settargetid("1001");
        start();
        int most = 0;
        // All 300 frames are checked, and at each one the items must be ordered top to bottom.
        for (int i = 0; i < 300; i++) {
            step(16);
            List<Float> tops = new ArrayList<Float>();
            for (BulletItem item : shown()) {
                tops.add(item.getTop());
            }
            for (int j = 1; j < tops.size(); j++) {
                // in the order they came, the older higher up
                assertTrue(tops.toString(), tops.get(j - 1) < tops.get(j));
            }
            most = Math.max(most, tops.size());
        }
        // The most items shown at once must equal the configured number of lines, so older ones
        // leave as new ones push in.
        assertEquals(BulletSettings.getInstance().getLines(), most);
    }

    @Test
    public void nothingShowsWhenTheCommentServerIsDown() throws Exception {
        server.stop(0);
        // Cleared so tearDown does not stop it a second time.
        server = null;
        requestTarget("v2defn");
        // An unreachable server gives no danmu and an empty target id.
        assertEquals(Arrays.<Object>asList(false, ""), states);

        // The target is set by hand so start has one even though the request failed.
        bc.settargetid("1001");
        bc.start(player(), false, container);
        for (int i = 0; i < 100; i++) {
            step(16);
        }
        // The controller still opens, but without a server nothing is loaded or drawn.
        assertTrue(((BulletController) bc).isOpend());
        assertTrue(shown().isEmpty());
        assertTrue(loaded.isEmpty());
    }
}
