package com.lanvonor.homeautomation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import homeserver.HomeServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every test from a clean app (the app keeps its state in statics that live on between
 * tests) with the home server's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String USER = "ann@home.example";
    static final String PASSWORD = "secret123";

    HomeServer server;

    @Before
    public void startServer() throws Exception {
        restartApp();
        server = new HomeServer(0);
        server.addAccount(USER, PASSWORD);
        System.setProperty("homeautomation.server", server.address());
    }

    /** Clears what the app keeps in statics, as a new process would; the preferences stay. */
    static void restartApp() throws Exception {
        reset(CustomHandler.class, "_customHandler");
        reset(CentralDataManager.class, "automationData");
        reset(BaseFragment.class, "clickedRoom");
        reset(RoomFragment.class, "recyclerView");
        reset(Utils.class, "_mediaPlayer");
        if (Utils.activeWebSocket != null)
            Utils.activeWebSocket.close();
        Utils.activeWebSocket = null;
    }

    @After
    public void stopServer() throws Exception {
        restartApp();
        server.stop(1000);
    }

    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the server's replies come in. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the server has taken n requests, then handles the replies. */
    void waitForRequests(final int n) throws Exception {
        waitFor(() -> server.received().size() >= n);
        Thread.sleep(100);
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs what is due on the main looper, frames included. */
    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static Fragment fragment(CustomActivity activity, Class<? extends Fragment> type) {
        return activity.getActiveFragment(type.getSimpleName());
    }

    static <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** Logs the stand-in's account in through the login screen and returns MainActivity. */
    MainActivity logIn() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        type(launcher, R.id.email, USER);
        type(launcher, R.id.loginPassword, PASSWORD);
        click(launcher, R.id.signIn);
        waitFor(launcher::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        return launch(MainActivity.class);
    }

}
