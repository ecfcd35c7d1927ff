/*
 * Launches each of the two activities on its own and checks what it shows first: the launcher
 * hosts the login fragment, while the main activity hosts the room fragment with exactly one room
 * row, named Groups.
 */
package com.lanvonor.homeautomation;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsLoginAndMainShowsTheGroupsRoom() {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        assertNotNull(fragment(launcher, LoginFragment.class));

        MainActivity main = launch(MainActivity.class);
        assertNotNull(fragment(main, RoomFragment.class));
        RecyclerView rooms = (RecyclerView) main.findViewById(R.id.gridItemView);
        assertEquals(1, rooms.getAdapter().getItemCount());
        assertEquals("Groups", ((TextView) rooms.getChildAt(0).findViewById(R.id.roomName)).getText().toString());
    }
}
