/*
 * Drives the login screen through AppTest's helpers and fake server: a good login ends on the
 * user's room list, while a wrong password keeps the user on the launcher with an error text.
 */
package com.lanvonor.homeautomation;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTest {

    /**
     * Reads the name from the holder at an adapter position; RecyclerView returns null for a
     * position that is not laid out, so this throws if the row is off screen.
     */
    static String roomName(RecyclerView rooms, int position) {
        return ((TextView) rooms.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.roomName)).getText().toString();
    }

    @Test
    public void logInOpensTheUsersRooms() throws Exception {
        server.addRoom(USER, "r1", "Kitchen", "kitchen");
        MainActivity main = logIn();
        RecyclerView rooms = (RecyclerView) main.findViewById(R.id.gridItemView);
        assertEquals(2, rooms.getAdapter().getItemCount());
        assertEquals("Groups", roomName(rooms, 0));
        assertEquals("Kitchen", roomName(rooms, 1));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        NoNavigationActivity launcher = launch(NoNavigationActivity.class);
        type(launcher, R.id.email, USER);
        type(launcher, R.id.loginPassword, "wrong-password");
        click(launcher, R.id.signIn);
        TextView error = (TextView) launcher.findViewById(R.id.errorResponse);
        // The refusal comes back asynchronously, so the test waits until the error view has any
        // text before comparing it.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Invalid UserName/Password", error.getText().toString());
    }
}
