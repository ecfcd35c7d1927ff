package com.lanvonor.homeautomation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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
    static final String BOARD = "AA:01";
    static final String CURTAIN = "AA:02CU";
    static final String DC_LIGHTS = "AA:03DC";

    HomeServer server;

    @Before
    public void startServer() throws Exception {
        // Cleared here and again in stopServer, so each test starts without the statics of the
        // test before.
        restartApp();
        // Started before the property is set, since its address is what the app is pointed at.
        server = new HomeServer(0);
        server.addAccount(USER, PASSWORD);
        System.setProperty("homeautomation.server", server.address());
    }

    /** Clears what the app keeps in statics, as a new process would; the preferences stay. */
    static void restartApp() throws Exception {
        // Fields are found by name through reflection. Renaming one in the app makes this throw
        // NoSuchFieldException.
        reset(CustomHandler.class, "_customHandler");
        reset(CentralDataManager.class, "automationData");
        reset(BaseFragment.class, "clickedRoom");
        reset(Utils.class, "_mediaPlayer");
        // Closed, not only dropped, so the old connection is not left open into the next test.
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
        // The target is null because the fields are static. set throws if a field is final or
        // primitive.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, as the server's replies come in. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit of real time. Each round runs 50 ms of looper time, then sleeps 20 ms
        // for the server's thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // The latest toast goes in the failure message, since the app shows many server replies as
        // toasts.
        fail("timed out; the last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the server has taken n requests, then handles the replies. */
    void waitForRequests(final int n) throws Exception {
        waitFor(() -> server.received().size() >= n);
        // The count rises when a request arrives, before its reply is back; the pause lets the
        // reply come in before idling.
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

    static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Runs what is due on the main looper, frames included. */
    static void idle() {
        // idleFor also moves the paused clock on by 50 ms, so delayed posts and frames come due. A
        // plain idle runs only what is due now.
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
        // Looked up by simple class name, the tag the app commits its fragments with.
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

    /** Logs in a user whose kitchen has a plain board, a curtain board and a DC light board. */
    MainActivity logInWithKitchen() throws Exception {
        server.addRoom(USER, "r1", "Kitchen", "kitchen");
        server.addBoard("r1", BOARD);
        server.addBoard("r1", CURTAIN);
        server.addBoard("r1", DC_LIGHTS);
        return logIn();
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.gridItemView);
    }

    static View row(RecyclerView list, int position) {
        idle();
        // Throws NullPointerException if that position is not laid out, so it must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the kitchen (the room after Groups) and returns the tab pager. */
    static ViewPager openKitchen(MainActivity main) {
        // Row 0 is Groups, so the first room is at position 1.
        row(list(main), 1).performClick();
        idle();
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /** The list on a tab, as the pager shows it. */
    static RecyclerView tab(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle();
        Fragment holder = ((MainActivity) pager.getContext()).getSupportFragmentManager().findFragmentByTag(RoomItemsHolderFragment.class.getSimpleName());
        // FragmentPagerAdapter's tag form for its pages. It only holds while the pager uses that
        // adapter type.
        Fragment page = holder.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return (RecyclerView) page.getView().findViewById(R.id.gridItemView);
    }

    static DragEvent drag(int action, float x, float y) {
        return DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, false);
    }

    /** Drags the row being dragged over the rows at these positions in turn, then drops it. */
    static void dragOver(RecyclerView list, int... positions) {
        list.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        for (int position : positions) {
            View over = row(list, position);
            // One pixel inside the row's top-left corner, so the location falls in that row and
            // not on its border.
            list.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, over.getX() + 1, over.getY() + 1));
        }
        list.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0, 0));
    }

    /** The last request the app sent, as JSON text. */
    String lastRequest() {
        List<String> received = server.received();
        // Throws if nothing has been sent yet.
        return received.get(received.size() - 1);
    }

    static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }
}
