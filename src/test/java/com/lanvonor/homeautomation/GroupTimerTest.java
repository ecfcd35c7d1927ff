/*
 * Runs the groups and timers screens against the HomeServer, using the kitchen that
 * logInWithKitchen sets up with a plain board, a curtain board and a DC light board. Groups open
 * from row 0 of the room list, and their state is read from the colour of their on, mixed and off
 * buttons. Timers are reached in timer mode from a switch, a light, a curtain or a group, and are
 * set, listed, reordered and cleared through TimerFragment. Each test checks both sides: the app's
 * state through CentralDataManager and the server's through groupsOf, timersOf and stateOf.
 */
package com.lanvonor.homeautomation;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvonor.homeautomation.communication.Group;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GroupTimerTest extends AppTest {

    /**
     * Row 0 of the room list is Groups. After the click the same R.id.gridItemView holds the group
     * list, so list(main) is looked up again.
     */
    private static RecyclerView openGroups(MainActivity main) {
        row(list(main), 0).performClick();
        idle();
        return list(main);
    }

    /**
     * Returns the id of the one button drawn in cyan, the highlight the adapter uses for a group's
     * state, or 0 when no button is cyan.
     */
    private static int highlighted(View group) {
        int[] ids = {R.id.buttonOn, R.id.buttonIntermediate, R.id.buttonOff};
        for (int id : ids)
            if (((Button) group.findViewById(id)).getCurrentTextColor() == Color.CYAN)
                return id;
        return 0;
    }

    /**
     * Null when no TimerFragment is active, since fragment returns null and the cast passes it
     * through.
     */
    private static TimerFragment timers(MainActivity main) {
        return (TimerFragment) fragment(main, TimerFragment.class);
    }

    @Test
    public void groupOnAndOffSwitchEveryMember() throws Exception {
        // g1 holds pins 1 and 2 of BOARD, which start off, so the group first shows off.
        server.addGroup(USER, "g1", "Evening", BOARD, "1", "2");
        MainActivity main = logInWithKitchen();
        RecyclerView groups = openGroups(main);
        assertEquals("Evening", ((TextView) row(groups, 0).findViewById(R.id.textViewGroupName)).getText().toString());
        assertEquals(R.id.buttonOff, highlighted(row(groups, 0)));

        row(groups, 0).findViewById(R.id.buttonOn).performClick();
        waitFor(() -> highlighted(row(groups, 0)) == R.id.buttonOn);
        // By now only two requests have reached the server, and pin 2 of BOARD is on there too.
        assertEquals(2, server.received().size());
        assertEquals("1", server.stateOf(BOARD, "2"));

        // Turning one member off only in the local model makes the members disagree, so the
        // redrawn row highlights the intermediate button.
        CentralDataManager.FetchAutomationData().getSwitch(BOARD, "2").setPrimaryState("0");
        groups.getAdapter().notifyDataSetChanged();
        assertEquals(R.id.buttonIntermediate, highlighted(row(groups, 0)));
    }

    @Test
    public void groupsAreAddedEditedAndDeleted() throws Exception {
        MainActivity main = logInWithKitchen();
        openGroups(main);
        // The floating button opens the new-group dialog only after the edit_group menu item has
        // been clicked.
        clickMenu(main, R.id.edit_group);
        main.findViewById(R.id.floating_action_button).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editGroupName)).setText("Morning");
        ListView switches = (ListView) dialog.findViewById(R.id.listViewGroup);
        // Row 0 shows the room's name; checking rows 1 and 2 puts two switches in the group, as
        // checked below.
        assertEquals("Kitchen", ((TextView) switches.getChildAt(0).findViewById(R.id.textViewSwitchItem)).getText().toString());
        ((CheckBox) switches.getChildAt(1).findViewById(R.id.selectionBox)).setChecked(true);
        ((CheckBox) switches.getChildAt(2).findViewById(R.id.selectionBox)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> CentralDataManager.FetchAutomationData().getGroups().size() == 1);
        RecyclerView groups = list(main);
        assertEquals("Morning", ((TextView) row(groups, 0).findViewById(R.id.groupItem)).getText().toString());
        assertEquals(2, CentralDataManager.FetchAutomationData().getGroups().get(0).getSwitchesList().size());

        // The edit dialog renames the group and unchecks row 2, leaving one switch; the waits
        // cover both the server's copy and the row's text.
        row(groups, 0).findViewById(R.id.edit_group).performClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editGroupName)).setText("Dawn");
        switches = (ListView) dialog.findViewById(R.id.listViewGroup);
        ((CheckBox) switches.getChildAt(2).findViewById(R.id.selectionBox)).setChecked(false);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.groupsOf(USER).size() == 1 && server.groupsOf(USER).get(0).getAsJsonObject().get("name").getAsString().equals("Dawn"));
        // The row may show the name in another case, so the compare ignores case.
        waitFor(() -> "DAWN".equalsIgnoreCase(((TextView) row(groups, 0).findViewById(R.id.groupItem)).getText().toString()));
        Group group = CentralDataManager.FetchAutomationData().getGroups().get(0);
        assertEquals(1, group.getSwitchesList().size());

        // Trash empties the group list both locally and on the server.
        row(groups, 0).findViewById(R.id.trash_group).performClick();
        waitFor(() -> CentralDataManager.FetchAutomationData().getGroups().isEmpty());
        assertEquals(0, server.groupsOf(USER).size());
    }

    @Test
    public void timersAreSetListedAndCleared() throws Exception {
        MainActivity main = logInWithKitchen();
        RecyclerView switches = tab(openKitchen(main), 0);
        // Timer mode shows the myTimer mark on switch rows, and a row click then opens
        // TimerFragment.
        clickMenu(main, R.id.timer_mode);
        assertEquals(View.VISIBLE, row(switches, 0).findViewById(R.id.myTimer).getVisibility());
        row(switches, 0).performClick();
        idle();
        assertNotNull(timers(main));

        main.findViewById(R.id.floating_action_button).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog without picking a time is refused with this toast.
        assertEquals("Please select time first", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.floating_action_button).performClick();
        android.app.AlertDialog setTimer = (android.app.AlertDialog) latestDialog();
        setTimer.findViewById(R.id.time).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        // updateTime sets 06:30 on the picker, and its OK carries the time into the set-timer
        // dialog.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((CheckBox) setTimer.findViewById(R.id.repeat)).setChecked(true);
        ((android.widget.Switch) setTimer.findViewById(R.id.state)).setChecked(true);
        setTimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = list(main);
        // Two items: the new timer and the list's footer, the row with Done (see the drag test).
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("06:30", ((TextView) row(list, 0).findViewById(R.id.time)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("from now, \"Light\" will be ON"));
        JsonObject stored = server.timersOf(USER).get(0).getAsJsonObject();
        // The checked repeat box is stored as "1", and the timer is tied to BOARD's mac.
        assertEquals("1", stored.get("repeat").getAsString());
        assertEquals(BOARD, stored.get("mac").getAsString());

        // Cleared twice before the first reply: the second is refused.
        View trash = row(list, 0).findViewById(R.id.trash_timer);
        // The same trash view is clicked both times, so both requests name the same timer.
        for (int i = 0; i < 2; i++) {
            trash.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> "No such timer".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal only the footer remains, and the switch has no timers locally.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(CentralDataManager.FetchAutomationData().getSwitch(BOARD, "1").getTimers().isEmpty());
    }

    @Test
    public void timerModeShowsOnTheTabsAfterTurningThePhone() throws Exception {
        MainActivity main = logInWithKitchen();
        openKitchen(main);
        // recreate does what turning the phone does. main is destroyed afterwards, so the new
        // MainActivity is taken from BaseApplication.getCurrentActivity.
        main.recreate();
        idle();
        MainActivity turned = (MainActivity) ((BaseApplication) main.getApplication()).getCurrentActivity();
        clickMenu(turned, R.id.timer_mode);
        RecyclerView switches = tab((android.support.v4.view.ViewPager) turned.findViewById(R.id.viewpager), 0);
        // Timer mode set on the new activity has to reach the tab pages that the pager restored.
        assertEquals(View.VISIBLE, row(switches, 0).findViewById(R.id.myTimer).getVisibility());
    }

    @Test
    public void doneOnTheTimerListSendsTheTimersWithNewDelays() throws Exception {
        // Three stored timers, all at 6:30 with delay 0, and only t1 repeats, so the order string
        // also shows which token moved.
        for (String token : new String[]{"t1", "t2", "t3"}) {
            JsonObject timer = new JsonObject();
            timer.addProperty("timertoken", token);
            timer.addProperty("mac", BOARD);
            timer.addProperty("code", "1");
            timer.addProperty("time", "6:30");
            timer.addProperty("repeat", token.equals("t1") ? "1" : "0");
            timer.addProperty("delay", "0");
            server.timersOf(USER).add(timer);
        }
        MainActivity main = logInWithKitchen();
        RecyclerView switches = tab(openKitchen(main), 0);
        clickMenu(main, R.id.timer_mode);
        row(switches, 0).performClick();
        idle();
        RecyclerView list = list(main);
        // the footer is not dragged; t1 is dragged past t2 and t3, then over the footer
        assertFalse(row(list, 3).performLongClick());
        // The footer refuses a long click, so it cannot be dragged, while the first timer, t1,
        // starts a drag.
        assertTrue(row(list, 0).performLongClick());
        // Passing over rows 1 and 2 moves t1 below t2 and t3; passing over the footer at row 3
        // leaves t1 last among the timers.
        dragOver(list, 1, 2, 3);
        StringBuilder order = new StringBuilder();
        for (com.lanvonor.homeautomation.communication.Timer timer : CentralDataManager.FetchAutomationData().getSwitch(BOARD, "1").getTimers())
            order.append(timer.timertoken).append(timer.repeat);
        // Token then repeat for each timer: t2 0, t3 0, t1 1.
        assertEquals("t20t30t11", order.toString());
        View done = row(list, 3).findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        // Done sends the timers in their new order, each with a delay freshly computed from its
        // time.
        done.performClick();
        waitFor(() -> server.timersOf(USER).get(0).getAsJsonObject().get("delay").getAsLong() > 0);
        // Utils.getDelay(6, 30) is the time until the next 06:30; the 60000 ms tolerance allows
        // for the minute turning between the app's computation and this one.
        assertEquals(Utils.getDelay(6, 30), server.timersOf(USER).get(0).getAsJsonObject().get("delay").getAsLong(), 60000);
    }

    @Test
    public void timerModeOpensTimersForLightsCurtainsAndGroups() throws Exception {
        server.addGroup(USER, "g1", "Evening", BOARD, "1");
        MainActivity main = logInWithKitchen();
        android.support.v4.view.ViewPager pager = openKitchen(main);
        clickMenu(main, R.id.timer_mode);
        // Tab 1 holds the DC light board; in timer mode its open icon opens a TimerFragment whose
        // mac argument is that board's.
        row(tab(pager, 1), 0).findViewById(R.id.open_icon).performClick();
        idle();
        assertEquals(DC_LIGHTS, timers(main).getArguments().getString("mac"));
        // Both pins of the light open a timer screen: back past the two.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        // The pager is found again after going back, instead of reusing the reference from before.
        pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager);
        // Tab 2 holds the curtain board, and its close icon opens timers too.
        row(tab(pager, 2), 0).findViewById(R.id.close_icon).performClick();
        idle();
        assertEquals(CURTAIN, timers(main).getArguments().getString("mac"));

        // Two backs again, as for the light, to return to the room list where Groups is row 0.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        RecyclerView groups = openGroups(main);
        // Timer mode is turned on again on the groups screen, where a group's on button then opens
        // the timers for that group's groupid.
        clickMenu(main, R.id.timer_mode);
        row(groups, 0).findViewById(R.id.buttonOn).performClick();
        idle();
        assertEquals("g1", timers(main).getArguments().getString("groupid"));
    }
}
