/*
 * Static helpers shared across the app: lazily built tables that map switch and room type keys to
 * drawable ids, one shared click-sound player, and the one websocket to the home-automation
 * server. Server messages reach the caller's Handler as Bundles under the key "message". Outgoing
 * text goes through ensureConnectionSend, which checks the network, reconnects by blocking if
 * needed, then sends. The other helpers walk the rooms, boards and switches held by
 * CentralDataManager to flatten them, reorder them, or find a switch by mac, code or timer token.
 */
package com.lanvonor.homeautomation;

import android.app.AlarmManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.lanvonor.homeautomation.communication.Group;
import com.lanvonor.homeautomation.communication.SwitchIdentity;
import com.lanvonor.homeautomation.communication.Timer;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

class Utils {

    public static boolean hasJustOpened=true;
    public final static String roomid = "roomid";
    public final static String groupId="25a51deb-3563-40a2-9919-13497b12ecb8";
    /**
     * Used as a key into getRoomTypes, where it maps to the bedroom picture.
     */
    public final static String defaultRoom="bedroom";


    public final static String Regulator="TSMREV1";
    public final static String RegulatorOld="REGULATOR";
    /**
     * The default server address; startCommunicationWithServer uses it unless the system property
     * overrides it.
     */
    private final static String SERVER_IP="wss://api.home-hub.example";
    private static MediaPlayer _mediaPlayer;
    /**
     * Null until the first connect completes. startCommunicationWithServer writes it, and
     * ensureConnectionSend reads it to decide whether to reconnect.
     */
    public static WebSocket activeWebSocket;
    /**
     * One list object reused for every call of getDefaultSwitches.
     */
    private final static ArrayList<String> defaultSwitches=new ArrayList<>();
    /**
     * Each of the three maps stays null until its getter first runs, and is then kept for the life
     * of the process.
     */
    private static LinkedHashMap<String, Integer> keyValuesSwitchesOn;
    private static LinkedHashMap<String, Integer> keyValuesRooms;
    private static LinkedHashMap<String, Integer> keyValuesSwitchesOff;

    /**
     * Clears and refills the one shared list, so each caller gets the same object, and any change
     * a caller made is undone by the next call.
     */
    public static ArrayList<String> getDefaultSwitches(){
        defaultSwitches.clear();
        defaultSwitches.add("bulb");
        defaultSwitches.add("fan");
        defaultSwitches.add("airconditioner");
        defaultSwitches.add("coffeemaker");
        defaultSwitches.add("candlelight");
        defaultSwitches.add("chimney");
        return defaultSwitches;
    }

    /**
     * Creates the player on first use and keeps it until releaseMediaPlayer. MediaPlayer.create
     * returns null when it fails, so a later call tries again.
     */
    public static MediaPlayer getSingletonMediaPlayer(Context context){
        if(_mediaPlayer==null){
            _mediaPlayer=MediaPlayer.create(context,R.raw.click);
        }
        return _mediaPlayer;
    }

    /**
     * Builds the on-state map once and then returns that same instance, so a caller that changes
     * it changes it for everyone; insertion order is the iteration order.
     */
    public static  LinkedHashMap<String,Integer> getSwitchesOnTypes(){
    if(keyValuesSwitchesOn!=null){
        return keyValuesSwitchesOn;

    }
        keyValuesSwitchesOn=new LinkedHashMap<>();
        keyValuesSwitchesOn.put("airconditioner_1",R.drawable.airconditioner_1_on);
        keyValuesSwitchesOn.put("airconditioner",R.drawable.airconditioner_on);
        keyValuesSwitchesOn.put("bell_1",R.drawable.bell_1_on);
        keyValuesSwitchesOn.put("bulb",R.drawable.bulb_on);
        keyValuesSwitchesOn.put("candlelight",R.drawable.candlelight_on);
        keyValuesSwitchesOn.put("chandelier",R.drawable.chandelier_on);
        keyValuesSwitchesOn.put("chimney",R.drawable.chimney_on);
        keyValuesSwitchesOn.put("coffeemaker",R.drawable.coffeemaker_on);
        keyValuesSwitchesOn.put("cooler",R.drawable.cooler_on);
        keyValuesSwitchesOn.put("doorlamp",R.drawable.doorlamp_on);
        keyValuesSwitchesOn.put("doubledoorrefrigerator",R.drawable.doubledoorrefrigerator_on);
        keyValuesSwitchesOn.put("doublefemaleplug",R.drawable.doublefemaleplug_on);
        keyValuesSwitchesOn.put("electricstove",R.drawable.electricstove_on);
        keyValuesSwitchesOn.put("exhaustfan",R.drawable.exhaustfan_on);
        keyValuesSwitchesOn.put("fan_1",R.drawable.fan_1_on);
        keyValuesSwitchesOn.put("fan",R.drawable.fan_on);
        keyValuesSwitchesOn.put("gyser",R.drawable.gyser_on);
        keyValuesSwitchesOn.put("hairdryer",R.drawable.hairdryer_on);
        keyValuesSwitchesOn.put("hanginglight",R.drawable.hanginglight_on);
        keyValuesSwitchesOn.put("heater_1",R.drawable.heater_1_on);
        keyValuesSwitchesOn.put("heater",R.drawable.heater_on);
        keyValuesSwitchesOn.put("ledbulb",R.drawable.ledbulb_on);
        keyValuesSwitchesOn.put("ledlights",R.drawable.ledlights_on);
        keyValuesSwitchesOn.put("mailplug",R.drawable.mailplug_on);
        keyValuesSwitchesOn.put("microwaveoven",R.drawable.microwaveoven_on);
        keyValuesSwitchesOn.put("musicsystem",R.drawable.musicsystem_on);
        keyValuesSwitchesOn.put("outsidelight",R.drawable.outsidelight_on);
        keyValuesSwitchesOn.put("phone_off",R.drawable.phone_off);
        keyValuesSwitchesOn.put("phone",R.drawable.phone_on);
        keyValuesSwitchesOn.put("plug",R.drawable.plug_on);
        keyValuesSwitchesOn.put("refrigerator",R.drawable.refrigerator_on);
        keyValuesSwitchesOn.put("ricecooker_1",R.drawable.ricecooker_1_on);
        keyValuesSwitchesOn.put("ricecooker",R.drawable.ricecooker_on);
        keyValuesSwitchesOn.put("smalllight",R.drawable.smalllight_on);
        keyValuesSwitchesOn.put("tablefan_1",R.drawable.tablefan_1_on);
        keyValuesSwitchesOn.put("tablefan",R.drawable.tablefan_on);
        keyValuesSwitchesOn.put("tablelamp_1",R.drawable.tablelamp_1_on);
        keyValuesSwitchesOn.put("tablelamp",R.drawable.tablelamp_on);
        keyValuesSwitchesOn.put("television",R.drawable.television_on);
        keyValuesSwitchesOn.put("tubelight",R.drawable.tubelight_on);
        keyValuesSwitchesOn.put("vacuumcleaner",R.drawable.vacuumcleaner_on);
        keyValuesSwitchesOn.put("washingmachine",R.drawable.washingmachine_on);
        // Putting an existing key again replaces its value but keeps the key's first position in
        // the iteration order.
        keyValuesSwitchesOn.put("television",R.drawable.television_on);
        //curtains
        keyValuesSwitchesOn.put("left",R.drawable.left_on);
        keyValuesSwitchesOn.put("right",R.drawable.right_on);
        keyValuesSwitchesOn.put("up",R.drawable.up_on);
        keyValuesSwitchesOn.put("down",R.drawable.down_on);
        // For the lock key, the on map gives the unlock picture and the off map gives the lock
        // picture.
        keyValuesSwitchesOn.put("lock",R.drawable.unlock);
        return keyValuesSwitchesOn;

    }
    /**
     * Built once like the switch maps; getRoomImage reads it to turn a room type into a picture.
     */
    public static LinkedHashMap<String,Integer>getRoomTypes(){
        if (keyValuesRooms != null) {
            return keyValuesRooms;

        }
        keyValuesRooms = new LinkedHashMap<>();
        keyValuesRooms.put("ki", R.drawable.ki);
        keyValuesRooms.put("group",R.drawable.group);
        keyValuesRooms.put("bedroom",R.drawable.bed_room);
        keyValuesRooms.put("qa",R.drawable.qa);
        keyValuesRooms.put("rk",R.drawable.rk);
        keyValuesRooms.put("ug",R.drawable.ug);
        keyValuesRooms.put("sn",R.drawable.sn);
        keyValuesRooms.put("rc",R.drawable.rc);
        keyValuesRooms.put("hh",R.drawable.hh);
        keyValuesRooms.put("zj",R.drawable.zj);
        keyValuesRooms.put("pu",R.drawable.pu);
        keyValuesRooms.put("aw",R.drawable.aw);
        keyValuesRooms.put("qf",R.drawable.qf);
        keyValuesRooms.put("diningroom",R.drawable.sh);
        keyValuesRooms.put("zs",R.drawable.zs);
        keyValuesRooms.put("me",R.drawable.me);
        keyValuesRooms.put("mz",R.drawable.mz);
        keyValuesRooms.put("nr",R.drawable.nr);
        keyValuesRooms.put("aa",R.drawable.aa);
        keyValuesRooms.put("ll",R.drawable.ll);
        keyValuesRooms.put("ys",R.drawable.ys);
        keyValuesRooms.put("oz",R.drawable.oz);
        keyValuesRooms.put("hx",R.drawable.hx);
        keyValuesRooms.put("fg",R.drawable.fg);
        keyValuesRooms.put("sh",R.drawable.sh);
        keyValuesRooms.put("yq",R.drawable.yq);
        keyValuesRooms.put("km",R.drawable.km);
        keyValuesRooms.put("kitchen",R.drawable.kitchen);
        keyValuesRooms.put("livingroom",R.drawable.living_room);
        keyValuesRooms.put("wj",R.drawable.wj);
        keyValuesRooms.put("hb",R.drawable.hb);
        keyValuesRooms.put("io",R.drawable.io);
        keyValuesRooms.put("as",R.drawable.as);
        keyValuesRooms.put("gz",R.drawable.gz);
        keyValuesRooms.put("yd",R.drawable.yd);
        keyValuesRooms.put("vf",R.drawable.vf);
        keyValuesRooms.put("zd",R.drawable.zd);
        keyValuesRooms.put("ir",R.drawable.ir);


        return keyValuesRooms;

    }

    /**
     * The picture of a room type, with a fallback image for a type that is missing or is not a key
     * in the room type map.
     */
    static int getRoomImage(String type) {
        // Fallback picture used when the type is not a key; a null type is not a key either.
        int image = R.drawable.aa;
        if(getRoomTypes().containsKey(type))
            image = getRoomTypes().get(type);
        return image;
    }

    /**
     * The off-state counterpart of getSwitchesOnTypes, built once with mostly the same keys and
     * never rebuilt.
     */
    public static LinkedHashMap<String,Integer> getSwitchOffTypes(){
        if(keyValuesSwitchesOff!=null){
            return keyValuesSwitchesOff;

        }
        keyValuesSwitchesOff=new LinkedHashMap<>();
        keyValuesSwitchesOff.put("bell_1",R.drawable.bell_1_off);
        keyValuesSwitchesOff.put("airconditioner",R.drawable.airconditioner_off);
        keyValuesSwitchesOff.put("airconditioner_1",R.drawable.airconditioner_1_off);

        keyValuesSwitchesOff.put("bulb",R.drawable.bulb_off);
        keyValuesSwitchesOff.put("candlelight",R.drawable.candlelight_off);
        keyValuesSwitchesOff.put("chandelier",R.drawable.chandelier_off);
        keyValuesSwitchesOff.put("chimney",R.drawable.chimney_off);
        keyValuesSwitchesOff.put("coffeemaker",R.drawable.coffeemaker_off);
        keyValuesSwitchesOff.put("cooler",R.drawable.cooler_off);
        keyValuesSwitchesOff.put("doorlamp",R.drawable.doorlamp_off);
        keyValuesSwitchesOff.put("doubledoorrefrigerator",R.drawable.doubledoorrefrigerator_off);
        keyValuesSwitchesOff.put("doublefemaleplug",R.drawable.doublefemaleplug_off);
        keyValuesSwitchesOff.put("electricstove",R.drawable.electricstove_off);
        keyValuesSwitchesOff.put("exhaustfan",R.drawable.exhaustfan_off);
        keyValuesSwitchesOff.put("fan_1",R.drawable.fan_1_off);

        keyValuesSwitchesOff.put("fan",R.drawable.fan_off);
        keyValuesSwitchesOff.put("gyser",R.drawable.gyser_off);
        keyValuesSwitchesOff.put("hairdryer",R.drawable.hairdryer_off);
        keyValuesSwitchesOff.put("hanginglight",R.drawable.hanginglight_off);
        keyValuesSwitchesOff.put("heater_1",R.drawable.heater_1_off);

        keyValuesSwitchesOff.put("heater",R.drawable.heater_off);
        keyValuesSwitchesOff.put("ledbulb",R.drawable.ledbulb_off);
        keyValuesSwitchesOff.put("ledlights",R.drawable.ledlights_off);
        keyValuesSwitchesOff.put("mailplug",R.drawable.mailplug_off);
        keyValuesSwitchesOff.put("microwaveoven",R.drawable.microwaveoven_off);

        keyValuesSwitchesOff.put("musicsystem",R.drawable.musicsystem_off);
        keyValuesSwitchesOff.put("outsidelight",R.drawable.outsidelight_off);
        keyValuesSwitchesOff.put("plug",R.drawable.plug_off);
        keyValuesSwitchesOff.put("refrigerator",R.drawable.refrigerator_off);
        keyValuesSwitchesOff.put("television",R.drawable.television_off);
        keyValuesSwitchesOff.put("ricecooker_1",R.drawable.ricecooker_1_off);
        keyValuesSwitchesOff.put("ricecooker",R.drawable.ricecooker_off);
        keyValuesSwitchesOff.put("smalllight",R.drawable.smalllight_off);

        keyValuesSwitchesOff.put("tablefan_1",R.drawable.tablefan_1_off);
        keyValuesSwitchesOff.put("tablefan",R.drawable.tablefan_off);
        keyValuesSwitchesOff.put("tablelamp_1",R.drawable.tablelamp_1_off);
        keyValuesSwitchesOff.put("tablelamp",R.drawable.tablelamp_off);
        keyValuesSwitchesOff.put("tubelight",R.drawable.tubelight_off);
        keyValuesSwitchesOff.put("vacuumcleaner",R.drawable.vacuumcleaner_off);

        keyValuesSwitchesOff.put("washingmachine",R.drawable.washingmachine_off);
        keyValuesSwitchesOff.put("television",R.drawable.television_off);
        //curtains
        keyValuesSwitchesOff.put("left",R.drawable.left_off);
        keyValuesSwitchesOff.put("right",R.drawable.right_off);
        keyValuesSwitchesOff.put("up",R.drawable.up_off);
        keyValuesSwitchesOff.put("down",R.drawable.down_off);

        keyValuesSwitchesOff.put("lock",R.drawable.lock);

        return keyValuesSwitchesOff;

    }

    /**
     * Returns a new two-entry list on each call, so callers may change it freely.
     */
    public static ArrayList<String> getStates() {
        ArrayList<String> states = new ArrayList<String>();
        states.add("0");
        states.add("bulb_on");
        return states;
    }
    /**
     * Sets each item's drag-sort id to its current index, so a list of three gets 0, 1 and 2; a
     * null list is left alone.
     */
    public static void AssignIds(ArrayList<? extends BasicInfo> list){
        if(list==null){
            return;
        }
        for (int i=0;i<list.size();i++){
            list.get(i).setIdForDragSort(i);
        }
    }
    /**
     * Opens the server websocket and routes every incoming string to the handler. The caller's
     * thread blocks until the connect attempt ends.
     */
    public static void startCommunicationWithServer(final Handler handler) throws ExecutionException, InterruptedException {

        AsyncHttpClient.WebSocketConnectCallback websocketConnectCallback=new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // On a failed connect, the callback only logs and leaves activeWebSocket as it
                // was.
                if(ex != null) {
                    Log.d("Error","Utils completed"+ Arrays.toString(ex.getStackTrace()));
                    ex.printStackTrace();
                    return;
                }
                Log.d("websocket","Completed websocket");
                activeWebSocket = webSocket;
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    public void onStringAvailable(String message) {
                        Log.d("states",message);
                        // Each message is copied into a Bundle under "message"; the handler
                        // receives it on its own looper thread.
                        Message msg=handler.obtainMessage();
                        Bundle bundle=new Bundle();
                        bundle.putString("message",message);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }
                });

            }
        };
        Log.d("websocket","Starting websocket");
        // get() blocks the calling thread until the connect attempt finishes. The callback also
        // assigns activeWebSocket, but this assignment runs after get() returns and overwrites it
        // with the same socket.
        // The system property "homeautomation.server" points the app at another server, such as a
        // stand-in on this machine.
        activeWebSocket = AsyncHttpClient.getDefaultInstance().websocket(System.getProperty("homeautomation.server", SERVER_IP), "ws", websocketConnectCallback).get();
        Log.d("websocket","Obtained websocket");
    }
    /**
     * True only when an active network exists and reports itself connected; no ConnectivityManager
     * or no active network gives false.
     */
    static boolean isConnectedToInternet(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if(activeNetwork!=null && activeNetwork.isConnected())
                return true;
        }

        return false;
    }
    /**
     * Concatenates the switches of the room's boards in board order; a null room or a null board
     * list gives an empty list. The list is new, but the switch objects are the ones the boards
     * hold.
     */
    static ArrayList<Switch> Switches(Room room){
        ArrayList<Switch>switches=new ArrayList<>();
        if(room == null){
            return switches;
        }
        if(room.getSwitchBoardsWithSwitches()!=null) {
            for (SwitchBoardAppliances switchBoard : room.getSwitchBoardsWithSwitches()){
                switches.addAll(switchBoard.getSwitches());
            }
        }

        return switches;
    }

    /**
     * Boards come out room by room in the order given. Each room's board list must be non-null,
     * since addAll throws on null.
     */
    public static ArrayList<SwitchBoardAppliances> getOrderedSwitchBoards(ArrayList<Room> orderedRooms) {

        ArrayList<SwitchBoardAppliances> boards=new ArrayList<>();
        for(Room room: orderedRooms){
            boards.addAll(room.getSwitchBoardsWithSwitches());
        }
        return boards;

    }

    /**
     * All switches must belong to boards of the same room as the first switch. Only that room's
     * boards give them up, so a switch from another room would be appended to a board that still
     * holds it.
     */
    static void OrderdSwitchesOfBoardsAsPerData(List<Switch> orderedSwitches) {
        if(orderedSwitches.isEmpty()){
            return;
        }
        //take out the ordered switches; hidden ones, which the list leaves out, stay on their boards
        for(SwitchBoardAppliances switchBoard : ((Room)(((SwitchBoardAppliances)orderedSwitches.get(0).getParent()).getParent())).getSwitchBoardsWithSwitches()){
            // removeAll matches by equals. For example, a board [A,H,B] with ordered list [B,A]
            // becomes [H] here and then [H,B,A] after the loop below.
            switchBoard.getSwitches().removeAll(orderedSwitches);
        }
        // Appends in list order, so each board ends up with its remaining switches first and then
        // its listed switches in the given order.
        for (Switch s:orderedSwitches){
            ((SwitchBoardAppliances)s.getParent()).getSwitches().add(s);
        }
    }

    /**
     * Returns the first board whose mac equals the given one, or null when no board list exists or
     * nothing matches. Each board must have a non-null mac.
     */
    static SwitchBoardAppliances getSwitchBoardWithMac(String mac) {

        ArrayList<SwitchBoardAppliances> switchBoardAppliances = CentralDataManager.FetchAutomationData().getSwitchBoards();

        if (switchBoardAppliances == null) {
            return null;
        }
        for (SwitchBoardAppliances switchBoard : switchBoardAppliances) {
            if (switchBoard.getMac().equals(mac)) {
                return switchBoard;
            }
        }
        return null;

    }
    /**
     * Gives one primary code per switch, in the same order as the switches.
     */
    public static ArrayList<String> getSwitchCodes(ArrayList<Switch> switches){
        ArrayList<String>codes=new ArrayList<>();
        for (Switch s:switches){
            codes.add(s.getPrimaryCode());
        }
        return codes;
    }
    /**
     * Reuses the no-internet fragment already registered under its tag, otherwise makes a new one.
     * It shows the fragment in the container that fits the activity type and adds a back-stack
     * entry, so Back returns to the screen before it.
     */
    private static void showInternetNotAvailable(CustomHandler customHandler) {
        CustomActivity customActivity=customHandler.getActiveActivity();
        NoInternetFragment noInternetFragment = (NoInternetFragment) customActivity.getActiveFragment(NoInternetFragment.class.getSimpleName());
        if (noInternetFragment == null) {
            noInternetFragment = new NoInternetFragment();
        }
        int holder= R.id.flContent;
        if(customHandler.getActiveActivity() instanceof NoNavigationActivity){
            holder=R.id.holder;
        }
        customHandler.getActiveActivity().getSupportFragmentManager().beginTransaction().replace(holder, noInternetFragment, NoInternetFragment.class.getSimpleName()).addToBackStack(null).commit();

    }
    /**
     * Logged in means both the stored email and the stored token are non-null and non-empty.
     */
    static boolean isUserLoggedIn(Context context){
        SharedPreferencesRepo sharedPreferencesRepo=new SharedPreferencesRepo(context);
        String email=sharedPreferencesRepo.getEmail();
        String token=sharedPreferencesRepo.getToken();

        if(email==null ||email.isEmpty() || token==null || token.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * The handler must be a CustomHandler, because the cast fails otherwise. The network check
     * comes first: with no network, the no-internet screen is shown and no reconnect is tried.
     * Returns true only when the message was handed to an open socket.
     */
    public static boolean ensureConnectionSend(String message,Handler handler) {
        CustomHandler customHandler=((CustomHandler)handler);

        if(!isConnectedToInternet(customHandler.getActiveActivity())){
            showInternetNotAvailable(customHandler);
            return false;
        }
        if (activeWebSocket == null || !activeWebSocket.isOpen()) {
            try {
                Log.d("websocket","socket is not open");
                //to stage connection again
                Utils.startCommunicationWithServer(handler);
                if(Utils.activeWebSocket==null || !Utils.activeWebSocket.isOpen()){
                    Log.d("websocket","socket is not open, even after communicating with server");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached with a socket that was already open or one just reopened.
        if (Utils.activeWebSocket != null && Utils.activeWebSocket.isOpen()) {
            Log.d("websocket","Sending message to server");
            Utils.activeWebSocket.send(message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the room ids in the same order as the rooms.
     */
    static ArrayList<String> getRoomIds(ArrayList<Room> rooms) {
        ArrayList<String> roomIds=new ArrayList<>();
        for(Room room: rooms){
            roomIds.add(room.getId());
        }
        return roomIds;


    }

    /**
     * Finds the board whose mac matches, then the switch on it with the same primary code; the
     * first match wins and null means none. The central board list must be non-null here.
     */
    static Switch getSwitch(SwitchIdentity switchIdentity) {
        for(SwitchBoardAppliances switchBoard:CentralDataManager.FetchAutomationData().getSwitchBoards()){
            if(switchIdentity.mac.equals(switchBoard.getMac())){
                for(Switch s:switchBoard.getSwitches()){
                    if(s.getPrimaryCode().equals(switchIdentity.code)){
                        return s;
                    }

                }
            }
        }
        return null;
    }

    /**
     * True when one identity matches both the code and the mac; an empty list gives false.
     */
    static boolean doesSwitchIdentityMatch(ArrayList<SwitchIdentity> switchIdentities, String mac, String primaryCode) {
        for(SwitchIdentity switchIdentity:switchIdentities){
            if(switchIdentity.code.equals(primaryCode) && switchIdentity.mac.equals(mac)){
                return true;
            }
        }
        return false;
    }

    /**
     * Relies on getSwitchBoardWithMac finding a board, because a null board throws here. A missing
     * code is logged and gives null.
     */
    static Switch getSwitch(String mac,String code) {
        for(Switch aSwitch:getSwitchBoardWithMac(mac).getSwitches()){
            if(aSwitch.getPrimaryCode().equals(code)){
                return aSwitch;
            }
        }
        Log.e("fatal","switch with "+code+"not found");
        return null;
    }

    /**
     * Skips switches with no timer list and returns the first switch that owns a timer with this
     * token, or null.
     */
    public static Switch getSwitch(String timertoken) {

        for(Switch s: CentralDataManager.FetchAutomationData().getSwitches()){
            if(s.getTimers() == null) continue;
            for(Timer timer:s.getTimers()){
                if(timer.timertoken.equals(timertoken)){
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Milliseconds until the next hourOfDay:minute. Seconds and millis stay at their current
     * values. For example, at 22:30:15 a target of 07:00 gives 07:00:15 today, which is −15.5 h,
     * and adding a fixed 24 h gives 8.5 h. A target in the current minute gives either 0 or nearly
     * a full day, depending on the milliseconds between the two getInstance calls.
     */
    public static long getDelay(int hourOfDay, int minute) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        long delay=calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis();
        if(delay<0){
            delay=AlarmManager.INTERVAL_DAY+delay;
        }
        return delay;
    }

    /**
     * On API 24 and later, passes FROM_HTML_MODE_LEGACY, which parses like the one-argument form
     * used on older versions.
     */
    public static Spanned fromHtml(String htmlString) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlString);
    }

    /**
     * Returns the first group with a timer holding this token, or null. Unlike getSwitch(String),
     * it needs every group's timer list to be non-null.
     */
    public static Group getGroup(ArrayList<Group> groups, String timerToken) {
        for(Group group:groups){
            for(Timer timer:group.getTimers()){
                if(timer.timertoken.equals(timerToken)){
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Same flattening as Switches, but over the curtain boards; a null curtain board list gives an
     * empty list, and the room itself must be non-null.
     */
    public static ArrayList<Switch> Curtains(Room room) {
        ArrayList<Switch>switches=new ArrayList<>();
        ArrayList<SwitchBoardAppliances> curtainBoards=room.getSwitchBoardsWithCurtains();
        if(curtainBoards == null){
            return switches;
        }
        for (SwitchBoardAppliances switchBoard : curtainBoards){
            switches.addAll(switchBoard.getSwitches());
        }
        return switches;
    }

    /**
     * Frees the shared player and clears the field, so the next getSingletonMediaPlayer call
     * creates a new one.
     */
    public static void releaseMediaPlayer() {
        if(_mediaPlayer==null){
            return;
        }
        _mediaPlayer.release();
        _mediaPlayer=null;
    }

    /**
     * True when the mac ends with none of the three suffixes read from string resources; the mac
     * must be non-null.
     */
    public static boolean isSwitchBoardWithSwitch(String mac) {
       return !mac.endsWith(BaseApplication.getContext().getString(R.string.CURTAINS_MAC_ENDS_WITH)) && !mac.endsWith(BaseApplication.getContext().getString(R.string.LOCK_MAC_ENDS_WITH)) && !mac.endsWith(BaseApplication.getContext().getString(R.string.T1));
    }
    /**
     * Same flattening over the DC light boards, with no null check, so the room and its board list
     * must both be non-null.
     */
    public static ArrayList<Switch> DcLights(Room room) {
        ArrayList<Switch>switches=new ArrayList<>();
        ArrayList<SwitchBoardAppliances> dcLightBoards=room.getSwitchBoardsWithDcLights();
        for (SwitchBoardAppliances switchBoard : dcLightBoards){
            switches.addAll(switchBoard.getSwitches());
        }
        return switches;
    }
}
