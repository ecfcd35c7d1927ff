/*
 * Handles server replies delivered as JSON text under the bundle key "message", choosing a branch
 * by the reply's "key" field. Each branch does some of three things: update the shared automation
 * model from CentralDataManager (rooms, switches, groups, timers), move the current activity to
 * another fragment, or show an error in a visible fragment or a toast. One instance is shared and
 * bound to the application; every branch finds the current activity through it, so replies act on
 * whatever screen is in front when they arrive. The Refresh and Recreate helpers redraw a fragment
 * only when a fragment with the expected tag is found and visible, so model changes made while
 * that screen is hidden are drawn when it is next shown. Toggle replies carry a packed state
 * string that updateSwitchStates unpacks onto the switches of one board.
 */
package com.lanvonor.homeautomation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.lanvonor.homeautomation.communication.AddRoom;
import com.lanvonor.homeautomation.communication.ClearErrorResponse;
import com.lanvonor.homeautomation.communication.ClearTimerResponse;
import com.lanvonor.homeautomation.communication.DeleteGroup;
import com.lanvonor.homeautomation.communication.ForgotPassword;
import com.lanvonor.homeautomation.communication.ForgotPasswordResponse;
import com.lanvonor.homeautomation.communication.GenerateOtpError;
import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.JustRoom;
import com.lanvonor.homeautomation.communication.JustSwitch;
import com.lanvonor.homeautomation.communication.LoginResponse;
import com.lanvonor.homeautomation.communication.NewGroup;
import com.lanvonor.homeautomation.communication.RoomDTO;
import com.lanvonor.homeautomation.communication.ScanResponse;
import com.lanvonor.homeautomation.communication.SetTimerResponse;
import com.lanvonor.homeautomation.communication.SignupErrorResponse;
import com.lanvonor.homeautomation.communication.SignupResponse;
import com.lanvonor.homeautomation.communication.Timer;
import com.lanvonor.homeautomation.communication.ToggleResponse;
import com.lanvonor.homeautomation.communication.UpdateRooms;
import com.lanvonor.homeautomation.communication.UpdateSwitches;
import com.lanvonor.homeautomation.communication.VerifyOtpErrorResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton Android handler whose handleMessage runs on the thread of the Looper it was built on;
 * since the constructor takes no Looper, that is the Looper of the thread that first calls
 * Instance.
 */
public class CustomHandler extends Handler {
    /**
     * Shared instance, created on the first Instance call and reused for the life of the process.
     */
    private static CustomHandler _customHandler;
    /**
     * Application used to find the current activity and as the toast context when no activity can
     * be relied on.
     */
    private final BaseApplication _application;

    private CustomHandler(BaseApplication application) {
        _application = application;
    }

    /**
     * Only the first call's application is kept; arguments on later calls are ignored, so every
     * caller shares the same handler and the same application reference.
     */
    public static CustomHandler Instance(BaseApplication application) {
        if (_customHandler == null)
            _customHandler = new CustomHandler(application);
        return _customHandler;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        Log.d("response", inputMessage.toString());
        // The sender is expected to put the raw reply JSON under "message"; the same text is later
        // given to Gson for the typed reply classes.
        String msg = inputMessage.getData().getString("message");
        Log.d("response", msg);
        Log.i("msg", msg);
        // If the text is not valid JSON, msgObject stays null and the method returns below with
        // only a stack trace and no message to the user.
        JSONObject msgObject = null;
        try {
            msgObject = new JSONObject(msg);
            Log.i("msgObject", msgObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (msgObject == null)
            return;
        try {
            // A reply without "key" throws JSONException here, which lands in the first catch at
            // the end and shows its message as a short toast.
            Object jsonKey = msgObject.get("key");
            // Read once for most branches; some branches read it again because the current
            // activity can change while a branch runs (for example after startActivity). Any
            // exception inside a branch, including one from a missing activity, reaches the catch
            // blocks at the end.
            CustomActivity activeActivity = getActiveActivity();

            switch (jsonKey.toString()) {
                // A successful signup wipes the stored token, password and email so no earlier
                // session survives, then shows the server's message and opens the login screen.
                case "signupResponse": {
                    // show successful response
                    // move to Login Page.
                    SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(activeActivity);
                    sharedPreferencesRepo.putToken("");
                    sharedPreferencesRepo.putPassword("");
                    sharedPreferencesRepo.putEmail("");
                    SignupResponse signupResponse = new Gson().fromJson(msg, SignupResponse.class);
                    Toast.makeText(activeActivity, signupResponse.message, Toast.LENGTH_LONG).show();
                    // Chooses holder or flContent from the activity type, so the login screen
                    // lands in whichever container that activity lays out.
                    int id = getFrameLayoutId(activeActivity);

                    // Popping the whole back stack (null name, inclusive) first means Back from
                    // the login screen cannot return to the signup or OTP screens.
                    activeActivity.getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    activeActivity.getSupportFragmentManager().beginTransaction()
                            .replace(id, new LoginFragment(),
                                    LoginFragment.class.getSimpleName()).commit();
                    break;
                }
                // Unlike signup, this always uses R.id.holder whatever the activity, then clears
                // the back stack and returns to login with the server's text as a toast.
                case "forgotPasswordResponse": {
                    ForgotPasswordResponse forgotPasswordResponse = new Gson().fromJson(msg, ForgotPasswordResponse.class);

                    activeActivity.getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    activeActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.holder, new LoginFragment(),
                                    LoginFragment.class.getSimpleName()).commit();
                    Toast.makeText(activeActivity, forgotPasswordResponse.response, Toast.LENGTH_LONG).show();
                    break;
                }
                case "generateOtpErrorResponse": {
                    // Error replies follow one pattern: find the fragment by its class-name tag,
                    // and pass the message on only if it is visible and of the expected type;
                    // otherwise the reply is logged and dropped.
                    Fragment activeFragment = getActiveFragment(OtpGenerationFragmentSignup.class.getSimpleName());

                    if (!(activeFragment instanceof OtpGenerationFragmentSignup)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    GenerateOtpError generateOtpError = new Gson().fromJson(msg, GenerateOtpError.class);
                    ((OtpGenerationFragmentSignup) activeFragment).setErrorResponse(generateOtpError.errorMessage);
                    break;
                }
                case "generateOtpChangePasswordErrorResponse": {
                    Fragment activeFragment = getActiveFragment(OtpGenerationFragmentChangePassword.class.getSimpleName());

                    if (!(activeFragment instanceof OtpGenerationFragmentChangePassword)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    GenerateOtpError generateOtpError = new Gson().fromJson(msg, GenerateOtpError.class);
                    ((OtpGenerationFragmentChangePassword) activeFragment).setErrorResponse(generateOtpError.errorMessage);
                    break;
                }
                case "signupErrorResponse": {
                    Fragment activeFragment = getActiveFragment(SignupFragment.class.getSimpleName());

                    if (!(activeFragment instanceof SignupFragment)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    SignupErrorResponse signupErrorResponse = new Gson().fromJson(msg, SignupErrorResponse.class);
                    ((SignupFragment) activeFragment).setErrorResponse(signupErrorResponse.message);
                    break;
                }
                // The server's own text is not read; the login screen always shows the same fixed
                // message.
                case "loginErrorResponse": {
                    Fragment activeFragment = getActiveFragment(LoginFragment.class.getSimpleName());
                    if (!(activeFragment instanceof LoginFragment)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    ((LoginFragment) activeFragment).setErrorResponse("Invalid UserName/Password");
                    break;
                }
                // Login loads the full model: rooms are merged by ID, groups are replaced, timers
                // are sorted onto switches and groups, and then the session is stored and the main
                // screen is shown.
                case "loginResponse": {
                    LoginResponse loginResponse;
                    try {
                        // A reply Gson cannot map is logged and skipped, leaving the model as it
                        // was.
                        loginResponse = new Gson().fromJson(msg, LoginResponse.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                        break;
                    }
                    if (loginResponse == null)
                        break;
                    if (loginResponse.roomMacs != null) {
                        // Only rooms whose IDs are not already known are added; a room already in
                        // the model keeps its current contents, and the copy in the reply is
                        // dropped.
                        for (RoomDTO roomDTO : loginResponse.roomMacs) {
                            if (roomDTO == null)
                                continue;
                            createRoomsAndSwitches(roomDTO);
                        }
                    }

                    // Groups are replaced rather than merged, so a group missing from the reply
                    // disappears and a null list leaves no groups at all.
                    CentralDataManager.FetchAutomationData().getGroups().clear();
                    if (loginResponse.groups != null) {
                        CentralDataManager.FetchAutomationData().getGroups().addAll(loginResponse.groups);
                    }
                    // The groups just loaded have their timer lists emptied so they can be
                    // refilled from the reply's separate timers list below.
                    for (Group group : CentralDataManager.FetchAutomationData().getGroups()) {
                        group.getTimers().clear();
                    }
                    // Switch timers are cleared and rebuilt when the reply has a timer list, even an
                    // empty one. A missing list leaves existing switch timers untouched, while
                    // group timers were already cleared above.
                    if (loginResponse.timers != null) {
                        for (Switch item : CentralDataManager.FetchAutomationData().getSwitches()) {
                            item.getTimers().clear();
                            for (Timer timer : loginResponse.timers) {
                                SwitchBoardAppliances parent = (SwitchBoardAppliances) item.getParent();
                                // A switch owns a timer when the timer has no group ID, its MAC
                                // equals the MAC of the switch's parent board, and its code equals
                                // the switch's primary code; for example, a timer with mac "AB12",
                                // code "3" and no group goes only to switch "3" on board "AB12".
                                if ((timer.groupid == null || timer.groupid.isEmpty()) && timer.mac.equals(parent.getMac()) && timer.code.equals(item.getPrimaryCode())) {
                                    item.getTimers().add(timer);
                                }
                            }
                        }

                        // A timer with a null group ID is skipped here; an empty group ID is still
                        // looked up and kept only if a group with that ID exists.
                        for (Timer timer : loginResponse.timers) {
                            if (timer.groupid == null)
                                continue;
                            Group group = CentralDataManager.FetchAutomationData().getGroup(timer.groupid);
                            if (group == null)
                                continue;
                            group.getTimers().add(timer);
                        }
                    }
                    // Token and user are stored for the new session; the stored password is left
                    // as it was.
                    SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(getActiveActivity());
                    sharedPreferencesRepo.putToken(loginResponse.token);
                    sharedPreferencesRepo.putEmail(loginResponse.user);
                    activeActivity = getActiveActivity();
                    // Both refreshes act only if those fragments are visible; on the login screen
                    // they do nothing and the main screen reads the new model when it opens.
                    RefreshRoomFragment();
                    RefreshRoomItemsFragment();
                    // If MainActivity is already in front (for example a repeated login) the data
                    // is refreshed in place; otherwise MainActivity is started and the current
                    // activity finished, so Back does not lead to the login screen.
                    if (activeActivity instanceof MainActivity)
                        break;
                    activeActivity.startActivity(new Intent(getActiveActivity(), MainActivity.class));
                    activeActivity.finish();
                    break;
                }
                // Brings room names and types in line with the server, removes rooms the server no
                // longer lists, and replaces the group list; the room list fragment is then
                // redrawn.
                case "updateRoomsResponse": {
                    UpdateRooms response = null;
                    try {
                        response = new Gson().fromJson(msg, UpdateRooms.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null) {
                        break;
                    }
                    ArrayList<Room> rooms = new ArrayList<>();
                    // Each reply room is turned into a domain Room only so UpdateExistingRooms can
                    // copy its type and name; these objects are not added to the model.
                    for (JustRoom room : response.rooms) {
                        rooms.add(room.getDomain());
                    }
                    UpdateExistingRooms(rooms);

                    CentralDataManager.FetchAutomationData().getGroups().clear();
                    if (response.groups != null)
                        CentralDataManager.FetchAutomationData().getGroups().addAll(response.groups);

                    RefreshRoomFragment();
                    break;
                }
                // A new room is added only when its ID is not already known; a duplicate reply
                // changes nothing and does not redraw the edit screen.
                case "addRoomResponse": {
                    AddRoom response = null;
                    try {
                        response = new Gson().fromJson(msg, AddRoom.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null || response.room == null) {
                        break;
                    }
                    Room room = response.room.getDomain();
                    List<String> list = Utils.getRoomIds(CentralDataManager.FetchAutomationData().getRooms());
                    if (!list.contains(room.getId())) {
                        CentralDataManager.FetchAutomationData().getRooms().add(room);
                        RefreshEditRoomFragment();
                    }
                    break;
                }
                // Each listed switch is found by MAC and primary code and has its code,
                // visibility, type and state overwritten; no screen is redrawn for this reply.
                case "updateSwitchesResponse": {
                    UpdateSwitches response = null;
                    try {
                        response = new Gson().fromJson(msg, UpdateSwitches.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null || response.switchesObject == null)
                        break;
                    for (JustSwitch justSwitch : response.switchesObject) {
                        // The switch must already exist locally; a null result makes the setters
                        // below throw, and the exception is caught at the end with a toast.
                        Switch item = CentralDataManager.FetchAutomationData().getSwitch(justSwitch.mac, justSwitch.primaryCode);
                        item.setPrimaryCode(justSwitch.primaryCode);
                        item.setIsVisible(justSwitch.isVisible);
                        item.setType(justSwitch.type);
                        item.setPrimaryState(justSwitch.primaryState);
                    }
                    break;
                }
                case "addGroupResponse": {
                    NewGroup response = null;
                    try {
                        response = new Gson().fromJson(msg, NewGroup.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null) {
                        break;
                    }
                    // The new group is appended as received, without checking for an existing
                    // group with the same ID.
                    CentralDataManager.FetchAutomationData().getGroups().add(response.group);
                    RefreshGroupFragment();
                    break;
                }
                case "updateGroupResponse": {
                    NewGroup response = null;
                    try {
                        response = new Gson().fromJson(msg, NewGroup.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null) {
                        break;
                    }
                    // The matching and replacement of the group is left to
                    // AutomationData.updateGroup.
                    CentralDataManager.FetchAutomationData().updateGroup(response.group);
                    RefreshGroupFragment();
                    break;
                }
                case "deleteGroupResponse": {
                    DeleteGroup response = null;
                    try {
                        response = new Gson().fromJson(msg, DeleteGroup.class);
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }

                    if (response == null)
                        break;
                    // The group is removed by the ID in the reply, and the group screen is redrawn
                    // if it is visible.
                    CentralDataManager.FetchAutomationData().removeGroup(response.groupid);
                    RefreshGroupFragment();
                    break;
                }
                // A scan reply gives a room, a board MAC and that board's switches; the board is
                // added to the room with its switch set.
                case "scanResponse": {
                    ScanResponse scanResponse = new Gson().fromJson(msg, ScanResponse.class);
                    Room room = CentralDataManager.FetchAutomationData().getRoom(scanResponse.roomid);
                    if (room == null) {
                        Log.e("InvalidData", "Room cannot be null");
                        // Returning here, rather than breaking, skips the redraw, which has no
                        // effect beyond that since nothing follows the switch statement.
                        return;
                    }
                    room.AddSwitchBoard(scanResponse.mac).addSwitchSet(scanResponse.switches);
                    // The room items view is rebuilt, not just refreshed, since a new board adds
                    // new items instead of only changing states.
                    RecreateRoomItemsFragment();
                    break;
                }
                case "scanErrorResponse": {
                    activeActivity = getActiveActivity();
                    if (activeActivity != null) {
                        Toast.makeText(activeActivity, "Mac already exists", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // The reply's value is a packed string such as "mac=AB12$state=1:1;2:0";
                // updateSwitchStates applies it and the room items screen is refreshed.
                case "toggleResponse": {
                    ToggleResponse toggleResponse = new Gson().fromJson(msg, ToggleResponse.class);
                    updateSwitchStates(toggleResponse.value);
                    RefreshRoomItemsFragment();
                    break;
                }
                case "toggleErrorResponse": {
                    activeActivity = getActiveActivity();
                    if (activeActivity != null) {
                        Toast.makeText(activeActivity, "Looks like 'No Power' at home!!", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // A timer without a group ID belongs to the switch found by its MAC and code;
                // otherwise it belongs to the group with that ID. An existing timer with the same
                // token is removed first, so a changed timer replaces the old one instead of
                // appearing twice.
                case "setTimerResponse": {
                    SetTimerResponse setTimerResponse = new Gson().fromJson(msg, SetTimerResponse.class);
                    if (setTimerResponse.timer.groupid == null || setTimerResponse.timer.groupid.isEmpty()) {
                        Switch iSwitch = Utils.getSwitch(setTimerResponse.timer.mac, setTimerResponse.timer.code);
                        if (iSwitch == null) {
                            Log.e("response", "Switch object could not be found");
                            // A missing switch or group ends the method without redrawing the
                            // timer screen.
                            return;
                        }
                        if (iSwitch.getTimers() != null)
                            removeTimerIfExists(setTimerResponse.timer.timertoken, iSwitch.getTimers());
                        iSwitch.getTimers().add(setTimerResponse.timer);
                    } else {
                        Group group = CentralDataManager.FetchAutomationData().getGroup(setTimerResponse.timer.groupid);
                        if (group == null)
                            return;

                        if (group.getTimers() != null && !group.getTimers().isEmpty())
                            removeTimerIfExists(setTimerResponse.timer.timertoken, group.getTimers());
                        group.getTimers().add(setTimerResponse.timer);
                    }
                    RefreshTimerFragment();
                    break;
                }
                case "clearTimerResponse": {
                    ClearTimerResponse timerResponse = new Gson().fromJson(msg, ClearTimerResponse.class);
                    // The token alone is used to find both a switch and a group holding the timer,
                    // so the timer is removed from whichever has it; if neither does, only the
                    // redraw happens.
                    Switch iSwitch = Utils.getSwitch(timerResponse.timerToken);
                    if (iSwitch != null && !iSwitch.getTimers().isEmpty())
                        removeTimerIfExists(timerResponse.timerToken, iSwitch.getTimers());

                    Group group = Utils.getGroup(CentralDataManager.FetchAutomationData().getGroups(), timerResponse.timerToken);
                    if (group != null && group.getTimers() != null && !group.getTimers().isEmpty())
                        removeTimerIfExists(timerResponse.timerToken, group.getTimers());
                    RefreshTimerFragment();
                    break;
                }
                case "clearErrorResponse": {
                    ClearErrorResponse clearErrorResponse = new Gson().fromJson(msg, ClearErrorResponse.class);
                    // Shows the server's error text; the timer lists are not touched.
                    Toast.makeText(activeActivity, clearErrorResponse.errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
                // Like the other error replies, but the change-password verifier screen is looked
                // up and its error text set from the reply's errorResponse field.
                case "verifyTokenErrorResponseChangePassword": {
                    Fragment activeFragment = getActiveFragment(OtpVerifierFragmentChangePassword.class.getSimpleName());

                    if (!(activeFragment instanceof OtpVerifierFragmentChangePassword)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    VerifyOtpErrorResponse verifyOtpErrorResponse = new Gson().fromJson(msg, VerifyOtpErrorResponse.class);
                    ((OtpVerifierFragment) activeFragment).setErrorResponse(verifyOtpErrorResponse.errorResponse);
                    break;
                }
                case "verifyOtpErrorResponse": {
                    Fragment activeFragment = getActiveFragment(OtpVerifierFragmentSignup.class.getSimpleName());

                    if (!(activeFragment instanceof OtpVerifierFragmentSignup)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    VerifyOtpErrorResponse verifyOtpErrorResponse = new Gson().fromJson(msg, VerifyOtpErrorResponse.class);
                    ((OtpVerifierFragment) activeFragment).setErrorResponse(verifyOtpErrorResponse.errorResponse);
                    break;
                }
                // A verified signup OTP moves on to the signup form in R.id.holder; nothing is
                // added to the back stack.
                case "verifyOtpResponse": {
                    Fragment activeFragment = getActiveFragment(OtpVerifierFragmentSignup.class.getSimpleName());

                    if (!(activeFragment instanceof OtpVerifierFragmentSignup)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    activeActivity.getSupportFragmentManager().beginTransaction().replace(R.id.holder, new SignupFragment(), SignupFragment.class.getSimpleName()).commit();
                    break;
                }
                // A verified change-password OTP has two outcomes depending on the activity in
                // front.
                case "verifyOtpResponseChangePassword": {
                    Fragment activeFragment = getActiveFragment(OtpVerifierFragmentChangePassword.class.getSimpleName());

                    if (!(activeFragment instanceof OtpVerifierFragmentChangePassword)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    // from NoNavigationActivity, send a forgot-password request for the stored email
                    if (activeActivity instanceof NoNavigationActivity) {
                        // In NoNavigationActivity, a forgot-password request is built from the
                        // email saved in preferences and sent with this same handler, so its reply
                        // is handled by this class.
                        ForgotPassword forgotPassword = new ForgotPassword();
                        SharedPreferencesRepo sharedPreferencesRepo = new SharedPreferencesRepo(activeActivity);
                        String email = sharedPreferencesRepo.getEmail();
                        forgotPassword.user = email;
                        Utils.ensureConnectionSend(new Gson().toJson(forgotPassword), CustomHandler.Instance(activeActivity.mMyApp));
                    } else {
                        // From any other activity the signup form is shown in that activity's
                        // container.
                        activeActivity.getSupportFragmentManager().beginTransaction()
                                .replace(getFrameLayoutId(activeActivity), new SignupFragment(),
                                        SignupFragment.class.getSimpleName()).commit();
                    }
                    break;
                }
                // Successful OTP generation for signup opens the signup verifier screen in
                // R.id.holder.
                case "generateOtpResponse": {
                    Fragment activeFragment = getActiveFragment(OtpGenerationFragmentSignup.class.getSimpleName());

                    if (!(activeFragment instanceof OtpGenerationFragmentSignup)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    activeActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.holder, new OtpVerifierFragmentSignup(), OtpVerifierFragmentSignup.class.getSimpleName()).commit();
                    break;
                }
                // Same flow for change password, but the container is chosen from the activity
                // type.
                case "generateOtpChangePasswordResponse": {
                    Fragment activeFragment = getActiveFragment(OtpGenerationFragmentChangePassword.class.getSimpleName());

                    if (!(activeFragment instanceof OtpGenerationFragmentChangePassword)) {
                        Log.e("activeActivity", activeActivity.getLocalClassName() + "is not different from expected.");
                        break;
                    }
                    activeActivity.getSupportFragmentManager().beginTransaction()
                            .replace(getFrameLayoutId(activeActivity), new OtpVerifierFragmentChangePassword(),
                                    OtpVerifierFragmentChangePassword.class.getSimpleName()).commit();
                    break;
                }
            }
        } catch (JSONException e) {
            // The application context is used because the activity may be gone or be the cause of
            // the failure.
            Toast.makeText(_application, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(_application, e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("error", e.getMessage());
        }
    }

    /**
     * NoNavigationActivity hosts fragments in R.id.holder; every other CustomActivity is expected
     * to have R.id.flContent.
     */
    private int getFrameLayoutId(CustomActivity activity) {
        int id;
        if (activity instanceof NoNavigationActivity)
            id = R.id.holder;
        else
            id = R.id.flContent;
        return id;
    }

    /**
     * Removes only the first timer whose token equals the given one; for a list [A, B, A2] where A
     * and A2 share the token, only A is removed. Each timer in the list must have a non-null
     * token, since equals is called on it.
     */
    private void removeTimerIfExists(String timertoken, ArrayList<Timer> timers) {
        Timer timer = null;
        for (Timer searchedTimer : timers) {
            if (searchedTimer.timertoken.equals(timertoken)) {
                timer = searchedTimer;
                break;
            }
        }

        if (timer != null) {
            timers.remove(timer);
        }
    }

    /**
     * Redraws the timer screen only if it is found by its tag and visible; otherwise the new data
     * is read when it is next shown.
     */
    private void RefreshTimerFragment() {
        Fragment activeFragment = getActiveFragment(TimerFragment.class.getSimpleName());
        if (!(activeFragment instanceof TimerFragment))
            return;

        TimerFragment timerFragment = (TimerFragment) activeFragment;
        timerFragment.RefreshView();
    }

    /**
     * Rebuilds the edit room view rather than refreshing it, so a newly added room shows up as a
     * new entry.
     */
    private void RefreshEditRoomFragment() {
        Fragment activeFragment = getActiveFragment(EditRoomFragment.class.getSimpleName());
        if (!(activeFragment instanceof EditRoomFragment))
            return;

        EditRoomFragment editRoomFragment = (EditRoomFragment) activeFragment;
        editRoomFragment.RecreateView();
    }

    /**
     * Redraws the group editing screen, when visible, after a group is added, changed or removed.
     */
    private void RefreshGroupFragment() {
        Fragment activeFragment = getActiveFragment(EditGroupFragment.class.getSimpleName());
        if (!(activeFragment instanceof EditGroupFragment))
            return;

        EditGroupFragment groupFragment = (EditGroupFragment) activeFragment;
        groupFragment.RefreshView();
    }

    /**
     * Redraws the room list when visible; used after login and after room updates.
     */
    private void RefreshRoomFragment() {
        Fragment activeFragment = getActiveFragment(RoomFragment.class.getSimpleName());
        if (!(activeFragment instanceof RoomFragment))
            return;

        RoomFragment roomFragment = (RoomFragment) activeFragment;
        roomFragment.RefreshView();
    }

    /**
     * Refreshes item states on the visible room items screen without rebuilding it.
     */
    private void RefreshRoomItemsFragment() {
        Fragment activeFragment = getActiveFragment(RoomItemsHolderFragment.class.getSimpleName());
        if (!(activeFragment instanceof RoomItemsHolderFragment))
            return;

        RoomItemsHolderFragment roomItemsHolderFragment = (RoomItemsHolderFragment) activeFragment;
        roomItemsHolderFragment.RefreshItems();
    }

    /**
     * Calls RecreateItems on the same fragment, used when boards or switches were added rather
     * than only changed.
     */
    private void RecreateRoomItemsFragment() {
        Fragment activeFragment = getActiveFragment(RoomItemsHolderFragment.class.getSimpleName());
        if (!(activeFragment instanceof RoomItemsHolderFragment))
            return;

        RoomItemsHolderFragment roomItemsFragment = (RoomItemsHolderFragment) activeFragment;
        roomItemsFragment.RecreateItems();
    }

    /**
     * Starts from all known room IDs and removes each ID found in the reply while copying its type
     * and name; IDs left over belong to rooms the server dropped, and those rooms are removed. For
     * example, known [a, b, c] and reply [a, c] removes b.
     */
    private void UpdateExistingRooms(ArrayList<Room> rooms) {
        List<String> allRoomIds = CentralDataManager.FetchAutomationData().getRoomInfoIds();
        for (Room room : rooms) {
            // Each reply room must already exist locally; this method does not add rooms, and an
            // unknown ID gives a null room here.
            Room updatableRoom = CentralDataManager.FetchAutomationData().getRoom(room.getId());
            updatableRoom.setType(room.getType());
            updatableRoom.setName(room.getName());
            allRoomIds.remove(room.getId());
        }
        for (String removedRoomId : allRoomIds) {
            Room removedRoom = CentralDataManager.FetchAutomationData().getRoom(removedRoomId);
            CentralDataManager.FetchAutomationData().getRooms().remove(removedRoom);
        }
    }

    /**
     * getActiveFragment treats a null result as no activity in front.
     */
    public CustomActivity getActiveActivity() {
        return _application.getCurrentActivity();
    }

    /**
     * Returns null when there is no current activity, no fragment manager, no fragment with the
     * tag, or a fragment that is not visible, so callers only touch fragments on screen.
     */
    private Fragment getActiveFragment(String tag) {
        CustomActivity activity = getActiveActivity();
        if (activity == null)
            return null;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        } else {
            fragment = null;
        }
        if (fragment == null)
            return null;
        if (!fragment.isVisible())
            return null;
        return fragment;
    }

    /**
     * Adds the room only when its ID is new; an existing room with that ID is not updated from the
     * DTO.
     */
    private void createRoomsAndSwitches(RoomDTO roomDTO) {
        AutomationData automationData = CentralDataManager.FetchAutomationData();
        Room room = roomDTO.getDomain();
        List<String> list = Utils.getRoomIds(automationData.getRooms());
        if (!list.contains(room.getId())) {
            automationData.getRooms().add(room);
        }
    }

    /**
     * Reads a string such as "mac=AB12$state=40;" and sets "40" as the primary state of the first
     * switch of board AB12, skipping empty input, input without a '$', or an unknown board.
     */
    private void updateCurtainOrLockStates(String responseMsg) {
        if (responseMsg == null || responseMsg.isEmpty())
            return;

        String[] values = responseMsg.split("\\$");

        //To ensure two elements are found i.e. mac and states
        if (values.length < 2)
            return;

        String mac = values[0];
        String states = values[1];
        // Only the text after the first '=' is kept, so the names before it are not checked; a
        // part without '=' throws ArrayIndexOutOfBoundsException.
        mac = mac.split("=")[1];
        states = states.split("=")[1];
        SwitchBoardAppliances switchBoardAppliances = Utils.getSwitchBoardWithMac(mac);
        if (switchBoardAppliances == null) {
            return;
        }

        // A curtain or lock board is expected to hold its single device as the first switch; a
        // board with none is logged and left alone.
        if (switchBoardAppliances.getSwitches().size() == 0) {
            Log.e("curtain", "No switches found for switch board with mac" + mac);
            return;
        }

        states = trimTrailingSemicolons(states);

        Switch curtainOrLock = switchBoardAppliances.getSwitches().get(0);
        curtainOrLock.setPrimaryState(states);
    }

    //Checks if the state is neither "0" nor "1" and the code is not "9"
    private boolean isPartialCurtainOrDCLightsStates(String state, String code) {
        if (state.equals("0") || state.equals("1") || code.equals("9"))
            return false;
        return true;
    }

    /**
     * Keeps the text before the first ';', so "40;" becomes "40" and "40;1" also becomes "40";
     * text without ';' is returned as it is.
     */
    private String trimTrailingSemicolons(String states) {
        if (states.contains(";")) {
            return states.split(";")[0];
        }

        return states;
    }

    /**
     * Parses "name=MAC$name=code:state;code:state", for example "mac=AB12$state=1:1;2:0;9:60", and
     * sets switch 1 on, switch 2 off and switch 9 to dim 60 with state "1" on board AB12.
     */
    private void updateSwitchStates(String responseMsg) {
        String[] values = responseMsg.split("\\$");
        if (values.length < 2) {
            return;
        }
        String mac = values[0];
        if (mac == null) {
            return;
        }
        String stateValues = values[1];
        mac = mac.split("=")[1];
        // Only the first two '$' parts are read, and the text after the first '=' in each is used.
        stateValues = stateValues.split("=")[1];
        SwitchBoardAppliances switchBoardAppliances = Utils.getSwitchBoardWithMac(mac);
        if (switchBoardAppliances == null) {
            return;
        }
        // Each pair must hold a ':' or the state lookup throws; codes with no matching switch on
        // the board are ignored.
        String[] subValues = stateValues.split(";");
        for (String subValue : subValues) {
            String[] splitValues = subValue.split(":");
            String code = splitValues[0];
            String state = splitValues[1];
            // Only the first switch with a matching primary code is updated, since the loop stops
            // after it.
            for (Switch switchItem : switchBoardAppliances.getSwitches()) {
                if (switchItem.getPrimaryCode().equals(code)) {
                    // For code "9", the raw value is kept as the dim level and the on/off state is
                    // reduced to "0" or "1". For example, "9:60" gives dim "60" and state "1".
                    if (code.equals("9")) {
                        switchItem.setDim(state);
                        state = state.equals("0") ? "0" : "1";
                        switchItem.setPrimaryState(state);
                        break;
                    }
                    switchItem.setPrimaryState(state);
                    break;
                }
            }
        }
    }
}
