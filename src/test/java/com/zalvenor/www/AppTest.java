/*
 * Base for the app's Robolectric tests. Each test class gets a newly started local server on a
 * port the system picks, and before each test ExpressApi.baseUrl is pointed at that server and two
 * app singletons are cleared. Helpers act as a user would: they start an activity, type and click,
 * and then await runs the main looper until a condition holds, because network answers arrive on
 * other threads and are posted back to it. next and awaitStarted read the Intents a screen fired,
 * so the following screen can be built from them. signIn chains all of these into a full login.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalvenor.server.StubServer;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.sqlite.DatabaseManager;
import com.zalvenor.www.util.PrintUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in server on a free port, with ExpressApi pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so all tests in a class share one server; tests read its tables directly and can
     * clear its sessions.
     */
    protected static StubServer server;
    private static int port;

    /** A fresh server, freshly seeded, for each test class. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The field outlives a test class, so the server of the previous class is stopped before a
        // new one replaces it.
        if (server != null) server.stop();
        server = new StubServer();
        // Port 0 lets the system choose a free port; the value start returns is kept for building
        // the URL.
        port = server.start(0);
    }

    @Before
    public void pointApi() throws Exception {
        // Set before every test, not once per class, because the same port is reused while each
        // test runs in its own application.
        ExpressApi.baseUrl = "http://127.0.0.1:" + port + "/";
        // the app's singletons keep the first screen or database they are given, for the process;
        // each test has an application of its own
        for (Field first : new Field[]{DatabaseManager.class.getDeclaredField("instance"),
                PrintUtils.class.getDeclaredField("putil")}) {
            // setAccessible lets reflection write the fields whatever their declared access; the
            // null target works because the fields are static.
            first.setAccessible(true);
            first.set(null, null);
        }
    }

    /** Runs the main looper until cond holds: answers come back from OkHttp's threads. */
    protected static void await(BooleanSupplier cond) {
        // Waits up to 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs every task posted to the main looper, which is where callbacks from
            // background threads land before the UI changes.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after every idle, so it can still pass on the last round
            // before the deadline.
            if (cond.getAsBoolean()) return;
            // A failed wait throws AssertionError "timed out"; AppStart relies on this to stop
            // walking screens.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the network threads time to post their results before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // screen is showing and its onCreate work is done.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** The next Activity that a finished or running screen started, or null. */
    protected static Intent next(Activity a) {
        // Each call pops one Intent from the shadow's queue, so repeated calls walk through the
        // starts in order and never return a consumed Intent again.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for a started Activity of the class and returns its Intent. */
    protected static Intent awaitStarted(Activity a, Class<?> cls) {
        final Intent[] seen = new Intent[1];
        await(() -> {
            Intent i;
            // Drains the queue on every poll and discards Intents for other classes, so a screen
            // that started several activities still yields the one asked for.
            while ((i = next(a)) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    seen[0] = i;
                    return true;
                }
            }
            return false;
        });
        return seen[0];
    }

    protected static void awaitToast(String text) {
        // Only the latest toast is compared, so a toast with the same text shown earlier also
        // satisfies the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs the seeded station master in through the login screen and opens the main screen it starts. */
    protected static MainActivity signIn() {
        return (MainActivity) signIn("13800000001", "123456", MainActivity.class);
    }

    /** Logs in through LoginActivity, accepts the consent dialog and opens the screen it starts. */
    protected static Activity signIn(String user, String password, Class<? extends Activity> lands) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username_login, user);
        type(login, R.id.et_psw_login, password);
        click(login, R.id.btn_login_log);
        // the login's loading dialog is a ProgressDialog, an AlertDialog too: wait for the consent dialog
        await(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // When the login finishes without a consent dialog, no click is needed; otherwise the
        // positive button accepts the dialog.
        if (!login.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The landing screen is built from the very Intent the login fired, which keeps its
        // extras.
        return start(lands, awaitStarted(login, lands));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when no click listener ran, so clicking an inert view fails
        // the test here.
        assertTrue(v.performClick());
    }
}
