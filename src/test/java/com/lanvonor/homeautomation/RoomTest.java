/*
 * Exercises the room and switch screens end to end against the fake server inherited from AppTest.
 * Most tests start from logInWithKitchen, open the Kitchen room to reach its ViewPager of board
 * tabs, then click, long-click and drag rows, waiting for the server's recorded states or
 * requests. Results are checked in three places: the views, the server's switch states and request
 * log, and the in-memory data held by CentralDataManager. In the edit screens the row after the
 * items carries the Done and Cancel buttons.
 */
package com.lanvonor.homeautomation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomTest extends AppTest {
    @Test
    public void roomsAreListedWithPicturesAndReorderedByDragging() throws Exception {
        // a type this app has no picture for gets the plain one
        server.addRoom(USER, "r2", "Cellar", "wine cellar");
        MainActivity main = logInWithKitchen();
        RecyclerView rooms = list(main);
        assertEquals(R.drawable.group, backgroundOf(row(rooms, 0).findViewById(R.id.myImageView)));
        assertEquals(R.drawable.aa, backgroundOf(row(rooms, 1).findViewById(R.id.myImageView)));
        assertEquals(R.drawable.kitchen, backgroundOf(row(rooms, 2).findViewById(R.id.myImageView)));

        // A long click starts a drag of row 0, so the adapter reports 0 as the dragging id until
        // the drop over row 1 resets it to -1.
        assertTrue(row(rooms, 0).performLongClick());
        RoomDraggableAdapter adapter = (RoomDraggableAdapter) rooms.getAdapter();
        assertEquals(0, adapter.getDraggingId());
        dragOver(rooms, 1);
        assertEquals(-1, adapter.getDraggingId());
        // The drop changes the stored room data too, not only the rows: Cellar is now the first
        // room.
        assertEquals("Cellar", CentralDataManager.FetchAutomationData().getRooms().get(0).getName());
    }

    /**
     * Boards go into tabs by the ending of their mac, as boardsAreFiledByMacEnding in RulesTest
     * checks on Room; the Kitchen's boards give four switch rows, two DC light rows and one
     * curtain row.
     */
    @Test
    public void aRoomShowsItsBoardsInTabsByMacEnding() throws Exception {
        ViewPager pager = openKitchen(logInWithKitchen());
        assertEquals("Switches", pager.getAdapter().getPageTitle(0));
        assertEquals("DC Lights", pager.getAdapter().getPageTitle(1));
        assertEquals("Curtains/Doors", pager.getAdapter().getPageTitle(2));
        assertEquals(4, tab(pager, 0).getAdapter().getItemCount());
        assertEquals(2, tab(pager, 1).getAdapter().getItemCount());
        assertEquals(1, tab(pager, 2).getAdapter().getItemCount());
    }

    @Test
    public void aTapTogglesASwitchAndItsPicture() throws Exception {
        MainActivity main = logInWithKitchen();
        RecyclerView switches = tab(openKitchen(main), 0);
        SwitchDraggableAdapter.MainViewHolder light = (SwitchDraggableAdapter.MainViewHolder) switches.findViewHolderForAdapterPosition(0);
        assertEquals(R.drawable.bulb_off, backgroundOf(light.offImageView));
        light.itemView.performClick();
        // The reply is asynchronous, so the test waits for both the server state and the on
        // picture before checking the request that was sent.
        waitFor(() -> "1".equals(server.stateOf(BOARD, "1")) && light.onImageView.getVisibility() == View.VISIBLE);
        assertTrue(lastRequest().contains("\"value\":\"toggle=1:1\""));
        // The holder at position 0 is looked up again so the asserts read whichever holder is
        // bound after the reply.
        SwitchDraggableAdapter.MainViewHolder lightNow = (SwitchDraggableAdapter.MainViewHolder) switches.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, lightNow.offImageView.getVisibility());
        assertEquals(R.drawable.bulb_on, backgroundOf(lightNow.onImageView));

        // With the board unplugged on the fake server, the same tap is expected to end in the
        // no-power toast.
        server.unplug(BOARD);
        lightNow.itemView.performClick();
        waitFor(() -> "Looks like 'No Power' at home!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Switch 3 is hidden before the tab is built, so the drag swaps only visible rows, yet the
     * board's full list read through Utils must still hold the hidden switch. The expected codes
     * put 3 first, then 2 and 1 in swapped order, then 9.
     */
    @Test
    public void switchesAreReorderedByDraggingAndHiddenOnesKept() throws Exception {
        MainActivity main = logInWithKitchen();
        CentralDataManager.FetchAutomationData().getSwitch(BOARD, "3").setIsVisible("0");
        RecyclerView switches = tab(openKitchen(main), 0);
        assertTrue(row(switches, 0).performLongClick());
        dragOver(switches, 1);
        StringBuilder codes = new StringBuilder();
        for (Switch aSwitch : Utils.getSwitchBoardWithMac(BOARD).getSwitches())
            codes.append(aSwitch.getPrimaryCode());
        assertEquals("3219", codes.toString());
    }

    /**
     * Leaving the switch editor with back must leave the room's tab still updating on replies.
     * idle runs pending work so the back navigation has finished before the pager is fetched from
     * the activity again.
     */
    @Test
    public void aRoomShowsRepliesAfterComingBackToIt() throws Exception {
        MainActivity main = logInWithKitchen();
        openKitchen(main);
        clickMenu(main, R.id.edit_switch);
        main.onBackPressed();
        idle();
        RecyclerView switches = tab((ViewPager) main.findViewById(R.id.viewpager), 0);
        row(switches, 0).performClick();
        waitFor(() -> "1".equals(server.stateOf(BOARD, "1")));
        waitFor(() -> ((SwitchDraggableAdapter.MainViewHolder) switches.findViewHolderForAdapterPosition(0)).onImageView.getVisibility() == View.VISIBLE);
    }

    /**
     * Position 3 is the dimmer, code 9. Tapping its name opens the level dialog, and seek bar
     * progress 3 shows 75% in both the dialog and the row, matching 25 per level as
     * Switch.getPercentage gives in RulesTest. The level is then sent as toggle=9:3.
     */
    @Test
    public void theDimmerDialogSendsTheLevel() throws Exception {
        MainActivity main = logInWithKitchen();
        RecyclerView switches = tab(openKitchen(main), 0);
        SwitchDraggableAdapter.MainViewHolder dimmer = (SwitchDraggableAdapter.MainViewHolder) switches.findViewHolderForAdapterPosition(3);
        dimmer.textView.performClick();
        Dialog dialog = latestDialog();
        ((DiscreteSeekBar) dialog.findViewById(R.id.brightness_set)).setProgress(3);
        assertEquals("75%", ((TextView) dialog.findViewById(R.id.brightness_level)).getText().toString());
        assertEquals("75%", dimmer.percentageView.getText().toString());
        waitFor(() -> "3".equals(server.stateOf(BOARD, "9")));
        assertTrue(lastRequest().contains("\"value\":\"toggle=9:3\""));
    }

    /**
     * The open icon of a DC light sends its two pins, 14 and 4, as two separate requests, the
     * second and third in the server log, and the two values add up to 100. Seek bar progress 3
     * gives 70 and 30, which also add up to 100, and the server stores these as the pins' states.
     */
    @Test
    public void dcLightsSendBrightnessForBothPins() throws Exception {
        MainActivity main = logInWithKitchen();
        RecyclerView lights = tab(openKitchen(main), 1);
        View light = row(lights, 0);
        light.findViewById(R.id.open_icon).performClick();
        waitForRequests(3);
        assertTrue(server.received().get(1).contains("\"value\":\"brightness=14:100\""));
        assertTrue(server.received().get(2).contains("\"value\":\"brightness=4:0\""));

        ((SeekBar) light.findViewById(R.id.sweep_ambience_control)).setProgress(3);
        waitForRequests(5);
        assertTrue(server.received().get(3).contains("\"value\":\"brightness=14:70\""));
        assertTrue(server.received().get(4).contains("\"value\":\"brightness=4:30\""));
        assertEquals("70", server.stateOf(DC_LIGHTS, "14"));
        assertEquals("30", server.stateOf(DC_LIGHTS, "4"));
    }

    /**
     * Successive presses take curtain code 12 through server states 1, then 4 after a second open
     * press, then 3 after sweep close. The first open press also turns the open icon to its on
     * picture while close stays off. The sweep request's value ends in a semicolon.
     */
    @Test
    public void curtainsOpenCloseAndSweep() throws Exception {
        MainActivity main = logInWithKitchen();
        RecyclerView curtains = tab(openKitchen(main), 2);
        row(curtains, 0).findViewById(R.id.open_icon).performClick();
        waitFor(() -> "1".equals(server.stateOf(CURTAIN, "12")));
        waitFor(() -> backgroundOf(row(curtains, 0).findViewById(R.id.open_icon)) == R.drawable.open_on);
        assertEquals(R.drawable.close_off, backgroundOf(row(curtains, 0).findViewById(R.id.close_icon)));

        row(curtains, 0).findViewById(R.id.open_icon).performClick();
        waitFor(() -> "4".equals(server.stateOf(CURTAIN, "12")));
        row(curtains, 0).findViewById(R.id.sweep_close_icon).performClick();
        waitFor(() -> "3".equals(server.stateOf(CURTAIN, "12")));
        assertTrue(lastRequest().contains("\"value\":\"toggle=12:3;\""));
    }

    @Test
    public void editRoomsRenamesRetypesAndDeletes() throws Exception {
        server.addRoom(USER, "r2", "Cellar", "aa");
        MainActivity main = logInWithKitchen();
        clickMenu(main, R.id.edit_room);
        RecyclerView rows = list(main);
        // rows: Groups, Cellar, Kitchen, then Done/Cancel
        ((EditText) row(rows, 2).findViewById(R.id.add_name)).setText("Big kitchen");
        row(rows, 2).findViewById(R.id.add_image).performClick();
        // The type picker is the first RecyclerView in the dialog's window; idle lets it lay out
        // its rows before row 2 is clicked.
        RecyclerView types = first(latestDialog().getWindow().getDecorView(), RecyclerView.class);
        idle();
        row(types, 2).performClick();
        // The trash icon only asks for confirmation; the positive button removes Cellar, so
        // Kitchen moves up to row 1 and the footer to row 2.
        row(rows, 1).findViewById(R.id.trash).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the kitchen is dragged to the top, then over the footer, where it stays
        assertTrue(row(rows, 1).performLongClick());
        dragOver(rows, 0, 2);
        // Done is still at row 2 because the dragged Kitchen did not pass the footer.
        row(rows, 2).findViewById(R.id.done).performClick();
        waitForRequests(2);
        assertTrue(lastRequest().contains("\"deletedRooms\":[\"r2\"]"));
        // The saved request lists r1 before the Groups id, so the order from the drag is what gets
        // sent.
        assertTrue(lastRequest().indexOf("\"id\":\"r1\"") < lastRequest().indexOf("\"id\":\"" + Utils.groupId));
        Room kitchen = CentralDataManager.FetchAutomationData().getRoom("r1");
        assertEquals("Big kitchen", kitchen.getName());
        // Row 2 of the type picker is stored as bedroom.
        assertEquals("bedroom", kitchen.getType());
        assertEquals(null, CentralDataManager.FetchAutomationData().getRoom("r2"));
        assertNotNull(fragment(main, RoomFragment.class));
    }

    /**
     * Cancel must drop the typed name: the room keeps the name Kitchen, and the server log still
     * holds only the one request recorded before editing.
     */
    @Test
    public void cancelLeavesTheRoomsAsTheyWere() throws Exception {
        MainActivity main = logInWithKitchen();
        clickMenu(main, R.id.edit_room);
        RecyclerView rows = list(main);
        ((EditText) row(rows, 1).findViewById(R.id.add_name)).setText("Renamed");
        row(rows, 2).findViewById(R.id.cancel).performClick();
        idle();
        assertEquals("Kitchen", CentralDataManager.FetchAutomationData().getRoom("r1").getName());
        assertEquals(1, server.received().size());
    }

    /**
     * The floating button replaces the list with a one-row form followed by its Done row. A room
     * saved without a chosen type is stored as bedroom and added after Groups and Kitchen. Back on
     * the list, the item count is one more than the three rooms.
     */
    @Test
    public void addARoomFromTheEditScreen() throws Exception {
        MainActivity main = logInWithKitchen();
        clickMenu(main, R.id.edit_room);
        click(main, R.id.floating_action_button);
        RecyclerView form = list(main);
        ((EditText) row(form, 0).findViewById(R.id.add_name)).setText("Garden");
        row(form, 1).findViewById(R.id.done).performClick();
        waitFor(() -> CentralDataManager.FetchAutomationData().getRooms().size() == 3);
        Room garden = CentralDataManager.FetchAutomationData().getRooms().get(2);
        assertEquals("Garden", garden.getName());
        assertEquals("bedroom", garden.getType());
        assertEquals(3, list(main).getAdapter().getItemCount() - 1);
    }

    /**
     * The eye on row 1 hides switch 2 at once, which the hide_eye picture shows; row 0 is renamed
     * and given icon 3, which is stored as bulb. Done sits on row 4, after the four switch rows,
     * and it sends an updateSwitches request. The switch tab then lists three rows because switch
     * 2 is hidden.
     */
    @Test
    public void editSwitchesHidesRenamesAndRetypes() throws Exception {
        MainActivity main = logInWithKitchen();
        openKitchen(main);
        clickMenu(main, R.id.edit_switch);
        RecyclerView rows = list(main);
        row(rows, 1).findViewById(R.id.visible).performClick();
        assertEquals(R.drawable.hide_eye, backgroundOf(row(rows, 1).findViewById(R.id.visible)));
        ((EditText) row(rows, 0).findViewById(R.id.add_name)).setText("Ceiling light");
        row(rows, 0).findViewById(R.id.add_image).performClick();
        RecyclerView icons = first(latestDialog().getWindow().getDecorView(), RecyclerView.class);
        idle();
        row(icons, 3).performClick();
        idle();
        row(rows, 4).findViewById(R.id.done).performClick();
        waitForRequests(2);
        assertTrue(lastRequest().contains("\"key\":\"updateSwitches\""));
        Switch light = CentralDataManager.FetchAutomationData().getSwitch(BOARD, "1");
        assertEquals("Ceiling light", light.getName());
        assertEquals("bulb", light.getType());
        assertEquals("0", CentralDataManager.FetchAutomationData().getSwitch(BOARD, "2").getIsVisible());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, tab(pager, 0).getAdapter().getItemCount());
    }

    /**
     * The first scan goes through the camera permission callback, called here directly with a
     * grant, which starts the barcode scanner activity for a result. Returning AA:04 adds that
     * board, so the tab grows to 8 rows with Light at position 4, just after the four existing
     * switches. Once the app holds the permission, the floating button starts the scanner without
     * that step, and scanning the curtain's mac, which is already in the room, ends in the
     * duplicate toast.
     */
    @Test
    public void scanningABoardAddsItToTheRoom() throws Exception {
        MainActivity main = logInWithKitchen();
        openKitchen(main);
        clickMenu(main, R.id.edit_switch);
        click(main, R.id.floating_action_button);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AA:04"));
        waitFor(() -> tab((ViewPager) main.findViewById(R.id.viewpager), 0).getAdapter().getItemCount() == 8);
        RecyclerView switches = tab((ViewPager) main.findViewById(R.id.viewpager), 0);
        assertEquals("Light", ((SwitchDraggableAdapter.MainViewHolder) switches.findViewHolderForAdapterPosition(4)).textView.getText().toString());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        clickMenu(main, R.id.edit_switch);
        click(main, R.id.floating_action_button);
        scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", CURTAIN));
        waitFor(() -> "Mac already exists".equals(ShadowToast.getTextOfLatestToast()));
    }
}
