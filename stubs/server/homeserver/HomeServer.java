/*
 * Stand-in for the home server, which also commands the switch boards of the house and is not
 * here. It speaks the app's WebSocket protocol on 127.0.0.1 and keeps its own state in memory:
 * accounts, mailed codes, tokens, rooms with boards and switches, groups and timers. Each reply is
 * worked out from the request and that state. Which switches a scanned board has is the house's
 * hardware; the stand-in derives them from the MAC's ending, as the app's strings name them.
 */
package homeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HomeServer extends WebSocketServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonArray> rooms = new HashMap<>();
    private final Map<String, JsonArray> groups = new HashMap<>();
    private final Map<String, JsonArray> timers = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** Listens on 127.0.0.1 at the given port; 0 takes a free one. */
    public HomeServer(int port) throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        start();
        if (!started.await(10, TimeUnit.SECONDS))
            throw new IllegalStateException("the home server stand-in did not start");
    }

    /** The address the app's "homeautomation.server" setting takes. */
    public String address() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void addAccount(String user, String password) {
        passwords.put(user, password);
    }

    public synchronized String addRoom(String user, String roomId, String name, String type) {
        JsonObject room = new JsonObject();
        room.addProperty("id", roomId);
        room.addProperty("roomname", name);
        room.addProperty("type", type);
        room.add("switchboards", new JsonArray());
        userRooms(user).add(room);
        return roomId;
    }

    /** Adds a board to a stored room, as a scan would, and returns its switches. */
    public synchronized JsonArray addBoard(String roomId, String mac) {
        JsonObject board = new JsonObject();
        board.addProperty("mac", mac);
        board.addProperty("name", mac);
        board.add("switches", switchesFor(mac));
        findRoom(roomId).getAsJsonArray("switchboards").add(board);
        return board.getAsJsonArray("switches");
    }

    /** Adds a group of switches of one board, as the app's newGroup would. */
    public synchronized void addGroup(String user, String id, String name, String mac, String... codes) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        JsonArray switches = new JsonArray();
        for (String code : codes) {
            JsonObject identity = new JsonObject();
            identity.addProperty("mac", mac);
            identity.addProperty("code", code);
            switches.add(identity);
        }
        group.add("switchesList", switches);
        userList(groups, user).add(group);
    }

    /** Takes a board out of the house, as when it has no power: toggles for it then fail. */
    public synchronized void unplug(String mac) {
        for (JsonArray userRooms : rooms.values())
            for (JsonElement room : userRooms) {
                remove(room.getAsJsonObject().getAsJsonArray("switchboards"), "mac", mac);
            }
    }

    /** The code last mailed to the user, as the mail would carry it. */
    public synchronized String codeFor(String user) {
        return codes.get(user);
    }

    public synchronized String passwordOf(String user) {
        return passwords.get(user);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized JsonArray timersOf(String user) {
        return userList(timers, user);
    }

    public synchronized JsonArray groupsOf(String user) {
        return userList(groups, user);
    }

    /** The stored state of a switch, or null when no board has it. */
    public synchronized String stateOf(String mac, String code) {
        JsonObject aSwitch = findSwitch(mac, code);
        return aSwitch == null ? null : aSwitch.get("state").getAsString();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        received.add(message);
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String key = text(request, "key");
        String user = text(request, "user");
        switch (key) {
            case "generateOtp":
                if (passwords.containsKey(user))
                    reply(conn, message("generateOtpErrorResponse", "errorMessage", "An account with this email already exists"));
                else
                    reply(conn, mail(user, "generateOtpResponse"));
                return;
            case "generateOtpChangePassword":
                if (!passwords.containsKey(user))
                    reply(conn, message("generateOtpChangePasswordErrorResponse", "errorMessage", "No account with this email"));
                else
                    reply(conn, mail(user, "generateOtpChangePasswordResponse"));
                return;
            case "verifyOtp":
                reply(conn, verify(user, text(request, "otp"), "verifyOtpResponse", "verifyOtpErrorResponse"));
                return;
            case "verifyOtpChangePassword":
                reply(conn, verify(user, text(request, "otp"), "verifyOtpResponseChangePassword", "verifyTokenErrorResponseChangePassword"));
                return;
            case "signup":
                if (verified.remove(user)) {
                    passwords.put(user, text(request, "password"));
                    reply(conn, message("signupResponse", "message", "Your password is set, please sign in"));
                } else {
                    reply(conn, message("signupErrorResponse", "message", "Please verify your email first"));
                }
                return;
            case "forgotPassword":
                reply(conn, message("forgotPasswordResponse", "response", forgotPassword(user)));
                return;
            case "login":
                if (user != null && text(request, "password") != null && text(request, "password").equals(passwords.get(user))) {
                    tokens.put(user, UUID.randomUUID().toString());
                    reply(conn, loginResponse(user));
                } else {
                    reply(conn, message("loginErrorResponse", "errorMessage", "Invalid UserName/Password"));
                }
                return;
            case "begin":
                if (user != null && tokens.containsKey(user) && tokens.get(user).equals(text(request, "token")))
                    reply(conn, loginResponse(user));
                else
                    reply(conn, message("loginErrorResponse", "errorMessage", "Invalid token"));
                return;
        }
        // Everything else acts on an account and needs the token that login gave.
        if (user == null || !tokens.containsKey(user) || !tokens.get(user).equals(text(request, "token")))
            return;
        switch (key) {
            case "addRoom": {
                JsonObject room = request.getAsJsonObject("room");
                if (text(room, "id") == null || text(room, "id").isEmpty())
                    room.addProperty("id", UUID.randomUUID().toString());
                addRoom(user, text(room, "id"), text(room, "roomname"), text(room, "type"));
                JsonObject response = keyed("addRoomResponse");
                response.add("room", room);
                reply(conn, response);
                return;
            }
            case "updateRooms":
                reply(conn, updateRooms(user, request));
                return;
            case "updateSwitches":
                reply(conn, updateSwitches(request));
                return;
            case "newGroup":
            case "updateGroup": {
                JsonObject group = request.getAsJsonObject("group");
                store(userList(groups, user), "id", group);
                JsonObject response = keyed(key.equals("newGroup") ? "addGroupResponse" : "updateGroupResponse");
                response.add("group", group);
                reply(conn, response);
                return;
            }
            case "deleteGroup": {
                remove(userList(groups, user), "id", text(request, "groupid"));
                reply(conn, message("deleteGroupResponse", "groupid", text(request, "groupid")));
                return;
            }
            case "scan":
                reply(conn, scan(request));
                return;
            case "toggle":
                reply(conn, toggle(text(request, "mac"), text(request, "value")));
                return;
            case "groupToggle": {
                // One reply for each board touched, with all of its changes.
                Map<String, StringBuilder> values = new LinkedHashMap<>();
                for (JsonElement toggle : request.getAsJsonArray("toggles")) {
                    String mac = text(toggle.getAsJsonObject(), "mac");
                    String value = text(toggle.getAsJsonObject(), "value");
                    if (!values.containsKey(mac))
                        values.put(mac, new StringBuilder());
                    values.get(mac).append(value.substring(value.indexOf('=') + 1)).append(';');
                }
                for (Map.Entry<String, StringBuilder> board : values.entrySet())
                    reply(conn, toggle(board.getKey(), "toggle=" + board.getValue()));
                return;
            }
            case "settimer": {
                JsonObject timer = request.getAsJsonObject("timer");
                store(userList(timers, user), "timertoken", timer);
                JsonObject response = keyed("setTimerResponse");
                response.add("timer", timer);
                reply(conn, response);
                return;
            }
            case "clearTimer": {
                if (!remove(userList(timers, user), "timertoken", text(request, "timertoken"))) {
                    reply(conn, message("clearErrorResponse", "errorMessage", "No such timer"));
                    return;
                }
                reply(conn, message("clearTimerResponse", "timerToken", text(request, "timertoken")));
                return;
            }
            case "updatetimers":
                // Keeps the new values; the app expects no reply.
                for (JsonElement timer : request.getAsJsonArray("timers")) {
                    JsonArray userTimers = userList(timers, user);
                    int at = indexOf(userTimers, "timertoken", text(timer.getAsJsonObject(), "timertoken"));
                    if (at >= 0)
                        userTimers.set(at, timer);
                }
                return;
        }
    }

    private JsonObject mail(String user, String responseKey) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(user, code);
        System.out.println("code for " + user + ": " + code);
        return keyed(responseKey);
    }

    private JsonObject verify(String user, String otp, String responseKey, String errorKey) {
        if (otp == null || !otp.equals(codes.get(user)))
            return message(errorKey, "errorResponse", "The code is not the one we mailed");
        codes.remove(user);
        verified.add(user);
        return keyed(responseKey);
    }

    /** A new password is mailed to a user whose code was verified. */
    private String forgotPassword(String user) {
        if (!verified.remove(user))
            return "Please verify your email first";
        String password = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        passwords.put(user, password);
        System.out.println("password for " + user + ": " + password);
        return "A new password has been mailed to " + user;
    }

    private JsonObject loginResponse(String user) {
        JsonObject response = keyed("loginResponse");
        response.addProperty("user", user);
        response.addProperty("token", tokens.get(user));
        response.add("roomMacs", userRooms(user));
        response.add("groups", userList(groups, user));
        response.add("timers", userList(timers, user));
        return response;
    }

    private JsonObject updateRooms(String user, JsonObject request) {
        JsonArray requestRooms = request.getAsJsonArray("rooms");
        for (JsonElement element : requestRooms) {
            JsonObject room = findRoom(text(element.getAsJsonObject(), "id"));
            if (room == null)
                continue;
            room.addProperty("roomname", text(element.getAsJsonObject(), "roomname"));
            room.addProperty("type", text(element.getAsJsonObject(), "type"));
        }
        JsonArray userRooms = userRooms(user);
        if (request.has("deletedRooms")) {
            for (JsonElement deleted : request.getAsJsonArray("deletedRooms"))
                remove(userRooms, "id", deleted.getAsString());
        }
        JsonObject response = keyed("updateRoomsResponse");
        response.add("rooms", requestRooms);
        response.add("groups", userList(groups, user));
        return response;
    }

    private JsonObject updateSwitches(JsonObject request) {
        JsonArray switches = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("switchesObject")) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject stored = findSwitch(text(sent, "mac"), text(sent, "primaryCode"));
            if (stored == null)
                continue;
            stored.addProperty("visible", text(sent, "isVisible"));
            stored.addProperty("type", text(sent, "type"));
            stored.addProperty("name", text(sent, "name"));
            switches.add(sent);
        }
        JsonObject response = keyed("updateSwitchesResponse");
        response.add("switchesObject", switches);
        return response;
    }

    private JsonObject scan(JsonObject request) {
        String mac = text(request, "mac");
        if (findBoard(mac) != null)
            return message("scanErrorResponse", "errorMessage", "Mac already exists");
        JsonObject response = keyed("scanResponse");
        response.addProperty("mac", mac);
        response.addProperty("roomid", text(request, "roomid"));
        response.add("switches", findRoom(text(request, "roomid")) == null ? switchesFor(mac) : addBoard(text(request, "roomid"), mac));
        return response;
    }

    /**
     * value is a command prefix, '=', then code:state pairs split by ';'. The reply carries the
     * pairs that were set, in the form the app reads: mac=<mac>$s=<code>:<state>;...
     */
    private JsonObject toggle(String mac, String value) {
        JsonObject board = findBoard(mac);
        if (board == null || value == null || !value.contains("="))
            return message("toggleErrorResponse", "errorMessage", "No board with this MAC answers");
        StringBuilder states = new StringBuilder();
        for (String pair : value.substring(value.indexOf('=') + 1).split(";")) {
            String[] codeState = pair.split(":");
            JsonObject aSwitch = codeState.length == 2 ? findSwitch(mac, codeState[0]) : null;
            if (aSwitch == null)
                continue;
            aSwitch.addProperty("state", codeState[1]);
            states.append(states.length() == 0 ? "" : ";").append(pair);
        }
        JsonObject response = keyed("toggleResponse");
        response.addProperty("value", "mac=" + mac + "$s=" + states);
        return response;
    }

    /** The switches a board has, by the ending of its MAC. */
    private static JsonArray switchesFor(String mac) {
        JsonArray switches = new JsonArray();
        if (mac.endsWith("CU")) {
            switches.add(aSwitch("12", "Curtain", "left", ""));
        } else if (mac.endsWith("DC")) {
            switches.add(aSwitch("14", "White light", "ledlights", ""));
            switches.add(aSwitch("4", "Warm light", "ledlights", ""));
        } else {
            switches.add(aSwitch("1", "Light", "bulb", ""));
            switches.add(aSwitch("2", "Fan", "fan", ""));
            switches.add(aSwitch("3", "Socket", "plug", ""));
            switches.add(aSwitch("9", "Dimmer", "chandelier", "TSMREV1"));
        }
        return switches;
    }

    private static JsonObject aSwitch(String code, String name, String type, String switchtype) {
        JsonObject aSwitch = new JsonObject();
        aSwitch.addProperty("code", code);
        aSwitch.addProperty("name", name);
        aSwitch.addProperty("type", type);
        aSwitch.addProperty("switchtype", switchtype);
        aSwitch.addProperty("state", "0");
        aSwitch.addProperty("visible", "1");
        return aSwitch;
    }

    private JsonObject findRoom(String roomId) {
        for (JsonArray userRooms : rooms.values())
            for (JsonElement room : userRooms)
                if (room.getAsJsonObject().get("id").getAsString().equals(roomId))
                    return room.getAsJsonObject();
        return null;
    }

    private JsonObject findBoard(String mac) {
        for (JsonArray userRooms : rooms.values())
            for (JsonElement room : userRooms)
                for (JsonElement board : room.getAsJsonObject().getAsJsonArray("switchboards"))
                    if (board.getAsJsonObject().get("mac").getAsString().equals(mac))
                        return board.getAsJsonObject();
        return null;
    }

    private JsonObject findSwitch(String mac, String code) {
        JsonObject board = findBoard(mac);
        if (board == null)
            return null;
        int at = indexOf(board.getAsJsonArray("switches"), "code", code);
        return at < 0 ? null : board.getAsJsonArray("switches").get(at).getAsJsonObject();
    }

    private JsonArray userRooms(String user) {
        return userList(rooms, user);
    }

    private static JsonArray userList(Map<String, JsonArray> lists, String user) {
        if (!lists.containsKey(user))
            lists.put(user, new JsonArray());
        return lists.get(user);
    }

    /** Replaces the entry with the same id field, or adds it. */
    private static void store(JsonArray array, String idField, JsonObject entry) {
        int at = indexOf(array, idField, text(entry, idField));
        if (at >= 0)
            array.set(at, entry);
        else
            array.add(entry);
    }

    /** Removes the entry whose field has the value; false when there is none. */
    private static boolean remove(JsonArray array, String field, String value) {
        int at = indexOf(array, field, value);
        if (at >= 0)
            array.remove(at);
        return at >= 0;
    }

    private static int indexOf(JsonArray array, String field, String value) {
        for (int i = 0; i < array.size(); i++)
            if (value != null && value.equals(text(array.get(i).getAsJsonObject(), field)))
                return i;
        return -1;
    }

    private static String text(JsonObject object, String field) {
        JsonElement element = object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject keyed(String key) {
        JsonObject response = new JsonObject();
        response.addProperty("key", key);
        return response;
    }

    private static JsonObject message(String key, String field, String text) {
        JsonObject response = keyed(key);
        response.addProperty(field, text);
        return response;
    }

    private static void reply(WebSocket conn, JsonObject response) {
        conn.send(new Gson().toJson(response));
    }
}
