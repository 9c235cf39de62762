package cn.zalterix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import server.StubServer;

/** Base of the job tests: the server stand-in on loopback, the proxy setting pointing the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app's HTTP requests not yet answered: its AsyncHttpClient runs them on this pool (as its own, a cached one). */
    private static final AtomicInteger inFlight = new AtomicInteger();
    /** The app's HTTP requests sent so far. */
    static final AtomicInteger sent = new AtomicInteger();
    /**
     * No core threads and a SynchronousQueue: each request gets its own thread at once and none
     * waits in a queue; idle threads end after 60 s. Counting in execute, before the hand-off,
     * keeps inFlight above zero while a request is about to start.
     */
    private static final ThreadPoolExecutor HTTP = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable r) {
            inFlight.incrementAndGet();
            sent.incrementAndGet();
            super.execute(r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // Called after the task returns or throws (t then non-null), so the count always comes
            // down.
            inFlight.decrementAndGet();
        }
    };

    /**
     * The proxy setting is set again before each test: Robolectric restores the system properties after
     * each one. MyApplication and GPSUtil cache the first Application (and its fix); each test has a new one.
     */
    @Before
    public void pointAppAtStandIn() throws Exception {
        // Port 0 lets StubServer take a free port; the port it binds is returned.
        int port = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // the AMap SDKs' own HTTPS calls (key check, route) go to the stand-in too, which refuses them
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Nulls the cached instances so each test's new Application is used rather than the first
        // one.
        for (Class<?> c : new Class<?>[] {MyApplication.class, GPSUtil.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // MyHttpUtil's instance is not reset, so the pool is set again on each test.
        MyHttpUtil.getInstance().getClient().setThreadPool(HTTP);
        // Sets the proxy back to StubServer's port, undoing a network(false) left by an earlier
        // test.
        network(true);
    }

    /** The running stand-in itself (its tables are read, and its lock held, by a few tests). */
    static StubServer runningServer() throws ReflectiveOperationException {
        Field r = StubServer.class.getDeclaredField("running");
        r.setAccessible(true);
        StubServer s = (StubServer) r.get(null);
        assertTrue("the stand-in is not running", s != null);
        return s;
    }

    /** The network gone (requests refused) or back: the app's HTTP client sent to a closed port, or to the stand-in again. */
    static void network(boolean up) throws IOException {
        // The port set in pointAppAtStandIn; with the property unset, the unboxing throws a
        // NullPointerException.
        int port = Integer.getInteger("http.proxyPort");
        if (!up) {
            // Binding and closing at once gives a port that was free and now has no listener, so
            // connections to it are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        MyHttpUtil.getInstance().getClient().setProxy("127.0.0.1", port);
    }

    /** Runs the steps with the network down, then brings it back. */
    static void offline(Runnable steps) throws IOException {
        network(false);
        try {
            steps.run();
        } finally {
            // In finally, so the network comes back even when a step fails.
            network(true);
        }
    }

    /** A finger drag of dy pixels over the view, as a pull to refresh (dy > 0) or a pull to load more (dy < 0). */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of dy/10, 10 ms apart: dy = 200 moves to 20, 40 … 200 px; the UP follows
            // at 120 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The user's pull-up gesture at the bottom of the list (load more). */
    static void pullUp(View pull) {
        // Runs pending layout and posts so the view has its size before the gesture.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Starts 20 px above the bottom, then moves up 30 px and 230 px.
        int x = pull.getWidth() / 2, y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y - 230, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 230, 0));
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // 15 s deadline, checked only after the condition fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs what the HTTP threads posted to the main looper, so their answers are handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // Gives the HTTP threads time to answer before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until every request the app has sent is answered and handled (the answer posts
     * to the looper before its request counts as done), so the next step doesn't race e.g. MainActivity's INIT.
     */
    public static void settle() {
        // Both are needed: a request counts as done only after its answer is posted, and the
        // looper must then have run that post.
        waitUntil("the HTTP answers", () -> inFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The activity created and shown, with the answers to the requests sent so far handled. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup() creates, starts and resumes the activity; settle then handles the answers to the
        // requests it sent.
        T a = c.setup().get();
        settle();
        return a;
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", it != null);
        // Fails on the wrong screen instead of building it from another screen's intent.
        assertTrue("started " + it.getComponent(), it.getComponent().getClassName().equals(cls.getName()));
        return start(cls, it);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every visible text below the view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not visible (gone or invisible) is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
