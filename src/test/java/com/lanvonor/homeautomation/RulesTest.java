/*
 * Checks the data rules below the screens by passing server-style JSON straight to the app's
 * message handler and reading the results back from the shared model in CentralDataManager. Most
 * tests first launch MainActivity and deliver a fixed login reply, and later replies then change
 * that same state in order. A few tests call model and utility methods directly: dim percentages,
 * the colour split, filing boards by mac ending, and timer delays.
 */
package com.lanvonor.homeautomation;

import android.app.AlarmManager;
import android.os.Bundle;
import android.os.Message;

import com.lanvonor.homeautomation.communication.Group;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, fed to the app as the server's replies would come. */
public class RulesTest extends AppTest {
    /**
     * Template for one switch, filled with its code, name and switchtype; each switch starts off
     * and visible.
     */
    private static final String SWITCH = "{\"code\":\"%s\",\"name\":\"%s\",\"type\":\"bulb\",\"switchtype\":\"%s\",\"state\":\"0\",\"visible\":\"1\"}";
    /**
     * Login reply with room r1 holding board AA:01 and switches 1, 2 and 9, where only 9 has a
     * switchtype. It also carries group g1 and three timers: one for switch 1, one for g1, and one
     * for the group id gone, which no group carries.
     */
    private static final String LOGIN = "{\"key\":\"loginResponse\",\"user\":\"" + USER + "\",\"token\":\"t\","
            + "\"roomMacs\":[{\"id\":\"r1\",\"roomname\":\"Kitchen\",\"type\":\"kitchen\",\"switchboards\":[{\"mac\":\"AA:01\",\"name\":\"b\",\"switches\":["
            + String.format(SWITCH, "1", "Light", "") + "," + String.format(SWITCH, "2", "Fan", "") + "," + String.format(SWITCH, "9", "Dimmer", "TSMREV1") + "]}]}],"
            + "\"groups\":[{\"id\":\"g1\",\"name\":\"Evening\"}],"
            + "\"timers\":[{\"timertoken\":\"s1\",\"mac\":\"AA:01\",\"code\":\"1\",\"time\":\"6:30\"},"
            + "{\"timertoken\":\"g\",\"mac\":\"\",\"code\":\"\",\"time\":\"7:0\",\"groupid\":\"g1\"},"
            + "{\"timertoken\":\"x\",\"mac\":\"\",\"code\":\"\",\"time\":\"7:0\",\"groupid\":\"gone\"}]}";

    /**
     * Calls handleMessage directly instead of sending the message, so the reply is handled on the
     * test thread before deliver returns and the asserts can follow at once.
     */
    private static void deliver(String json) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("message", json);
        message.setData(data);
        CustomHandler.Instance((BaseApplication) BaseApplication.getContext()).handleMessage(message);
    }

    private static Switch aSwitch(String code) {
        return CentralDataManager.FetchAutomationData().getSwitch("AA:01", code);
    }

    /**
     * MainActivity must be running before the login reply arrives;
     * aReplyThatFailsWithNoScreenShowsAToast shows that the same reply with no screen ends in a
     * toast.
     */
    private static MainActivity loggedIn() {
        MainActivity main = launch(MainActivity.class);
        deliver(LOGIN);
        return main;
    }

    @Test
    public void stateMessagesSetEachCodeAndCodeNineIsTheDimmer() {
        loggedIn();
        // A reply names the board after mac= and lists code:state pairs after $s=, separated by
        // semicolons.
        deliver("{\"key\":\"toggleResponse\",\"value\":\"mac=AA:01$s=1:1;2:1\"}");
        assertEquals("1", aSwitch("1").getPrimaryState());
        assertEquals("1", aSwitch("2").getPrimaryState());

        // code 9 keeps the level as its dim and is on; the pairs after it are applied too
        deliver("{\"key\":\"toggleResponse\",\"value\":\"mac=AA:01$s=9:3;1:0\"}");
        assertEquals("3", aSwitch("9").getDim());
        assertEquals("1", aSwitch("9").getPrimaryState());
        assertEquals("75", aSwitch("9").getDimPercentage());
        assertEquals("0", aSwitch("1").getPrimaryState());
        deliver("{\"key\":\"toggleResponse\",\"value\":\"mac=AA:01$s=9:0\"}");
        assertEquals("0", aSwitch("9").getPrimaryState());

        // another board's message changes nothing here
        deliver("{\"key\":\"toggleResponse\",\"value\":\"mac=BB:01$s=2:0\"}");
        assertEquals("1", aSwitch("2").getPrimaryState());
    }

    @Test
    public void dimPercentagesAndLightColours() {
        assertEquals(0, Switch.getPercentage(0));
        assertEquals(25, Switch.getPercentage(1));
        assertEquals(100, Switch.getPercentage(4));
        // The expected values split the first argument by the white level: 80 at 25 gives 20 white
        // and 60 red, and at 100 all 80 goes to white.
        ColorComputer colours = new ColorComputer(80, 25);
        assertEquals(20, colours.getWhiteIntensity());
        assertEquals(60, colours.getRedIntensity());
        colours.setWhiteLevel(100);
        assertEquals(80, colours.getWhiteIntensity());
        assertEquals(0, colours.getRedIntensity());
    }

    /**
     * The mac suffix decides the list: CU for curtains, DC for DC lights, LK for locks, and no
     * suffix for plain switches. Each board also keeps its room as its parent.
     */
    @Test
    public void boardsAreFiledByMacEnding() {
        Room room = new Room("r");
        SwitchBoardAppliances plain = room.AddSwitchBoard("AA:01");
        SwitchBoardAppliances curtain = room.AddSwitchBoard("AA:02CU");
        SwitchBoardAppliances lights = room.AddSwitchBoard("AA:03DC");
        SwitchBoardAppliances lock = room.AddSwitchBoard("AA:04LK");
        assertEquals(Collections.singletonList(plain), room.getSwitchBoardsWithSwitches());
        assertEquals(Collections.singletonList(curtain), room.getSwitchBoardsWithCurtains());
        assertEquals(Collections.singletonList(lights), room.getSwitchBoardsWithDcLights());
        assertEquals(Collections.singletonList(lock), room.getSwitchBoardsWithLocks());
        assertSame(room, curtain.getParent());
        assertTrue(Utils.isSwitchBoardWithSwitch("AA:01"));
        assertFalse(Utils.isSwitchBoardWithSwitch("AA:02CU"));
    }

    @Test
    public void roomsLeftOutOfAnUpdateAreReportedDeleted() throws Exception {
        MainActivity main = loggedIn();
        ArrayList<Room> kept = new ArrayList<>();
        kept.add(CentralDataManager.FetchAutomationData().getRoom("r1"));
        CentralDataManager.insertRoomsFlushExisting(kept, main);
        waitForRequests(1);
        // Only r1 is kept, so the Groups room, which is left out of the new list, is the room
        // reported in deletedRooms.
        assertTrue(server.received().get(0).contains("\"deletedRooms\":[\"" + Utils.groupId + "\"]"));
    }

    @Test
    public void loginHandsTimersToSwitchesAndGroups() {
        loggedIn();
        assertEquals(1, aSwitch("1").getTimers().size());
        assertEquals("s1", aSwitch("1").getTimers().get(0).timertoken);
        assertTrue(aSwitch("2").getTimers().isEmpty());
        Group group = CentralDataManager.FetchAutomationData().getGroup("g1");
        assertEquals(1, group.getTimers().size());
        assertEquals("g", group.getTimers().get(0).timertoken);

        // a later login with no timers left clears them
        deliver(LOGIN.substring(0, LOGIN.indexOf(",\"timers\"")) + ",\"timers\":[]}");
        assertTrue(aSwitch("1").getTimers().isEmpty());
    }

    @Test
    public void aReplyThatFailsWithNoScreenShowsAToast() {
        deliver(LOGIN);
        // No MainActivity is launched here, and the test only expects that handling the login then
        // shows some toast.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditedTimerReplacesTheOldOne() {
        loggedIn();
        // A reply with the same timertoken s1 and a new time leaves the switch with one timer, now
        // at 8:15; the group timer g behaves the same way.
        deliver("{\"key\":\"setTimerResponse\",\"timer\":{\"timertoken\":\"s1\",\"mac\":\"AA:01\",\"code\":\"1\",\"time\":\"8:15\"}}");
        assertEquals(1, aSwitch("1").getTimers().size());
        assertEquals("8:15", aSwitch("1").getTimers().get(0).time);
        deliver("{\"key\":\"setTimerResponse\",\"timer\":{\"timertoken\":\"g\",\"mac\":\"\",\"code\":\"\",\"time\":\"9:0\",\"groupid\":\"g1\"}}");
        assertEquals(1, CentralDataManager.FetchAutomationData().getGroup("g1").getTimers().size());
        assertEquals("9:0", CentralDataManager.FetchAutomationData().getGroup("g1").getTimers().get(0).time);
    }

    @Test
    public void aTimeAlreadyPassedTodayIsTomorrow() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // An hour before now has already passed today, so its delay is about 23 hours, while an
        // hour after now is about 1 hour away. The modulo wraps the hour, so at hour 0 the earlier
        // time is 23 and at hour 23 the later time is 0. The one-minute tolerance absorbs the part
        // of the current minute already gone.
        long earlier = Utils.getDelay((hour + 23) % 24, minute);
        long later = Utils.getDelay((hour + 1) % 24, minute);
        assertEquals(AlarmManager.INTERVAL_HOUR * 23, earlier, 60000);
        assertEquals(AlarmManager.INTERVAL_HOUR, later, 60000);
    }
}
