package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The smart-home host: its rooms and devices in memory, and its answers to the app's host messages
 * ({msg_type, command, from_account, ...}). A reply echoes msg_type, command, from_account and
 * room_name and carries result "success" or an error word; pushes go to everyone connected.
 */
final class Home {

    /** Where messages go: one connected app, or all of them. */
    interface Link {
        void send(JSONObject message);
    }

    /** The answer to one host message type:command; each area of the host installs its own. */
    interface Handler {
        void handle(JSONObject request, Link asker);
    }

    private static final String[] ECHOED = {"msg_type", "command", "from_account", "room_name"};

    private final JSONObject host;
    private final JSONArray rooms;
    private final JSONArray devices;
    private final JSONObject controls;
    private final Link everyone;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** The whole seed, for the areas that keep more state (scenes, linkages, alarms, ...). */
    final JSONObject seed;

    Home(JSONObject seed, Link everyone) {
        this.seed = seed;
        this.host = seed.getJSONObject("host");
        this.rooms = seed.getJSONArray("rooms");
        this.devices = seed.getJSONArray("devices");
        this.controls = seed.getJSONObject("controls");
        this.everyone = everyone;
        on("device_manager:query", (request, asker) -> asker.send(queryDevices(request)));
        on("room_manager:query", (request, asker) -> asker.send(queryRooms(request)));
        on("device_control:control", this::control);
        Security.install(this);
        Linkage.install(this);
        Devices.install(this);
        Scenes.install(this);
        Ir.install(this);
        Hosts.install(this);
        HomeArea.install(this);
        Media.install(this);
    }

    /** Makes handler answer msg_type:command. */
    void on(String typeAndCommand, Handler handler) {
        handlers.put(typeAndCommand, handler);
    }

    /** The handler msg_type:command has so far, or null. */
    Handler handler(String typeAndCommand) {
        return handlers.get(typeAndCommand);
    }

    /** Sends a push to every connected app (LAN links and, through the cloud, the host's users). */
    void push(JSONObject message) {
        everyone.send(message);
    }

    JSONArray devices() {
        return devices;
    }

    JSONArray rooms() {
        return rooms;
    }

    JSONObject host() {
        return host;
    }

    /** The host's account on the cloud (search reply from_account, the app's xmpp_username). */
    String account() {
        return host.getString("account");
    }

    String displayname() {
        return host.getString("displayname");
    }

    /** The UDP search answer: where the host's TCP protocol listens and what the host is. */
    JSONObject searchReply(String serverIp, int serverPort) {
        JSONObject reply = new JSONObject(true);
        reply.put("msg_type", "search");
        reply.put("from_role", "smarthome");
        reply.put("from_account", account());
        reply.put("xmpp_username", account());
        reply.put("server_ip", serverIp);
        reply.put("server_port", serverPort);
        reply.put("displayname", displayname());
        reply.put("flag", Wire.LAN_FLAG);
        reply.put("data_length", 5);
        reply.put("control_dev_type", host.getIntValue("control_dev_type"));
        reply.put("mac", host.getString("mac"));
        return reply;
    }

    /** login_server: the app sends the lowercase hex md5 of the gesture password (a changed one is kept as gesture_md5). */
    boolean gestureMatches(String md5) {
        return (host.containsKey("gesture_md5") ? host.getString("gesture_md5") : md5Hex(host.getString("gesture"))).equals(md5);
    }

    synchronized void handle(JSONObject request, Link asker) {
        String type = request.getString("msg_type");
        String command = request.getString("command");
        if ("heartbeat".equals(type)) {
            if (!request.containsKey("result")) {
                JSONObject reply = (JSONObject) request.clone();
                reply.put("result", "success");
                asker.send(reply);
            }
            return;
        }
        Handler handler = handlers.get(type + ":" + command);
        if (handler == null) {
            StandIn.log("host: no handler for " + type + ":" + command);
        } else {
            handler.handle(request, asker);
        }
    }

    private JSONObject queryDevices(JSONObject request) {
        String room = request.getString("room_name");
        String name = request.getString("dev_name");
        // query_all "airnut" or "double_control" asks for the device classes of that kind only
        JSONArray kind = seed.getJSONObject("query_kinds").getJSONArray(request.getString("query_all"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if ((isEmpty(room) || room.equals(device.getString("room_name")))
                    && (isEmpty(name) || name.equals(device.getString("dev_name")))
                    && (kind == null || kind.contains(device.getString("dev_class_type")))) {
                found.add(onWire(device));
            }
        }
        JSONObject reply = reply(request, "success");
        if ("yes".equals(request.getString("query_all"))) {
            // paged: DeviceManageUtils.queryAllDevices asks for pages of count from offset
            int offset = Math.min(request.getIntValue("offset"), found.size());
            int count = request.containsKey("count") ? request.getIntValue("count") : found.size();
            reply.put("dev_total", found.size());
            reply.put("offset", request.getIntValue("offset"));
            found = new JSONArray(found.subList(offset, Math.min(found.size(), offset + count)));
        }
        reply.put("devices", found);
        return reply;
    }

    private JSONObject queryRooms(JSONObject request) {
        String room = request.getString("room_name");
        JSONArray found = new JSONArray();
        for (int i = 0; i < rooms.size(); i++) {
            if (isEmpty(room) || room.equals(rooms.getJSONObject(i).getString("room_name"))) {
                found.add(rooms.getJSONObject(i));
            }
        }
        JSONObject reply = reply(request, "success");
        reply.put("rooms", found);
        return reply;
    }

    /**
     * device_control: the device is named by dev_id or by room_name + device_name. The reply comes
     * first; the app's control screens wait for the device_state_info "up" push that follows.
     */
    private void control(JSONObject request, Link asker) {
        JSONObject device = findDevice(request);
        if (device == null) {
            asker.send(reply(request, "failure"));
            return;
        }
        String command = request.getString("func_command");
        JSONObject state = device.getJSONObject("dev_state");
        JSONObject value = funcValue(request.get("func_value"));
        // the state takes the func_value fields it has, except power, which only the command sets;
        // "off" changes power alone (a dimmer keeps its level while off, and "on" brings it back)
        for (String key : value.keySet()) {
            if (state.containsKey(key) && !"power".equals(key) && !"off".equals(command)) {
                state.put(key, value.get(key));
            }
        }
        boolean airKey = "aircondition".equals(device.getString("dev_class_type")) && value.getIntValue("value") >= 800;
        if (airKey) {
            pressAirKey(state, value.getIntValue("value"));
        }
        JSONObject patch = airKey ? null : rule(device.getString("dev_class_type"), command);
        if (patch != null) {
            for (Map.Entry<String, Object> entry : patch.entrySet()) {
                Object set = entry.getValue();
                if ("$command".equals(set)) {
                    set = command;
                } else if ("$value".equals(set)) {
                    set = value.get("value");
                }
                if (set != null) {
                    state.put(entry.getKey(), set);
                }
            }
        }
        JSONObject reply = reply(request, "success");
        reply.put("dev_id", device.getIntValue("dev_id"));
        asker.send(reply);

        JSONObject push = new JSONObject(true);
        push.put("msg_type", "device_state_info");
        push.put("command", "up");
        push.put("result", "success");
        push.put("from_account", request.getString("from_account"));
        JSONArray changed = new JSONArray();
        changed.add(onWire(device));
        push.put("devices", changed);
        push(push);
    }

    JSONObject findDevice(JSONObject request) {
        int id = request.getIntValue("dev_id");
        String room = request.getString("room_name");
        String name = request.containsKey("device_name") ? request.getString("device_name") : request.getString("dev_name");
        for (int i = 0; i < devices.size(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (request.containsKey("dev_id") ? device.getIntValue("dev_id") == id
                    : device.getString("room_name").equals(room) && device.getString("dev_name").equals(name)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The seed's "controls": per device class (then "*"), func_command (or "prefix_*") to the state
     * fields it sets; "$command" stands for the command, "$value" for func_value's "value".
     */
    private JSONObject rule(String deviceClass, String command) {
        for (String owner : new String[] {deviceClass, "*"}) {
            JSONObject rules = owner == null ? null : controls.getJSONObject(owner);
            if (rules == null) {
                continue;
            }
            if (rules.containsKey(command)) {
                return rules.getJSONObject(command);
            }
            for (String pattern : rules.keySet()) {
                if (pattern.endsWith("*") && command != null && command.startsWith(pattern.substring(0, pattern.length() - 1))) {
                    return rules.getJSONObject(pattern);
                }
            }
        }
        return null;
    }

    /**
     * A key of the plain air conditioner (AirConditionControlActivity sends "on" with its code):
     * 800 switches power, 811/812 the temperature up/down (16 to 30), 832 the next of the five
     * modes, 833 the next of the four speeds.
     */
    private static void pressAirKey(JSONObject state, int key) {
        int temp = state.getIntValue("temp");
        if (key == 800) {
            state.put("power", "on".equals(state.getString("power")) ? "off" : "on");
        } else if (key == 811 || key == 812) {
            state.put("temp", String.valueOf(Math.max(16, Math.min(30, key == 811 ? temp + 1 : temp - 1))));
        } else if (key == 832) {
            state.put("mode", (state.getIntValue("mode") + 1) % 5);
        } else if (key == 833) {
            state.put("amount", (state.getIntValue("amount") + 1) % 4);
        }
    }

    /** func_value comes as an object, as JSON text, or as a bare value (taken as {"value": it}). */
    private static JSONObject funcValue(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return JSON.parseObject((String) value);
        }
        JSONObject wrapped = new JSONObject();
        if (value != null) {
            wrapped.put("value", value);
        }
        return wrapped;
    }

    /** A device as the app's DevicesInfoEntity reads it: dev_state is a JSON string. */
    static JSONObject onWire(JSONObject device) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(device);
        copy.put("dev_state", device.getJSONObject("dev_state").toJSONString());
        return copy;
    }

    static JSONObject reply(JSONObject request, String result) {
        JSONObject reply = new JSONObject(true);
        for (String key : ECHOED) {
            if (request.containsKey(key)) {
                reply.put(key, request.get(key));
            }
        }
        reply.put("result", result);
        return reply;
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
