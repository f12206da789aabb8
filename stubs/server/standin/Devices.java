package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The host's side of rooms, device management, adding devices (ZigBee devices that join the
 * network, devices on the interface modules, door locks) and the door lock's records: room_manager
 * add/modify/delete, room_class_info, device_manager add/modify/update/delete, ir_manager
 * all_delete, new_device_manager query/control/delete and its "up" push, riu_manager
 * and device_class_info queries, lock_manager, unlock_record and lock_linkage. Rooms and devices
 * are the host's own (home.json); the rest is seeded from devices.json beside this file.
 */
final class Devices {

    private final Home home;
    private final JSONArray roomClasses;
    private final JSONArray rius;
    /** ZigBee devices that joined the network and wait to be put in a room. */
    private final JSONArray newDevices;
    /** Per device class: the state a new device of it starts with (a music box's player). */
    private final JSONObject newStates;
    /** Devices in pairing mode near the host: each joins when something at home makes it join. */
    private final JSONArray joining;
    /** Door locks the host has paired with and that wait to be added. */
    private final JSONArray locks;
    private final JSONArray unlockRecords;
    /** Per lock dev_id: its linkage (scene, hours). */
    private final JSONObject lockLinkages = new JSONObject();

    private Devices(Home home, JSONObject seed) {
        this.home = home;
        this.roomClasses = seed.getJSONArray("room_classes");
        this.rius = seed.getJSONArray("rius");
        this.newDevices = seed.getJSONArray("new_devices");
        this.newStates = seed.getJSONObject("new_states");
        this.joining = seed.getJSONArray("joining_devices");
        this.locks = seed.getJSONArray("locks");
        this.unlockRecords = seed.getJSONArray("unlock_records");
    }

    static void install(Home home) {
        JSONObject seed = StandIn.seed("devices.json");
        // the host's interface modules: the hosts part lists their states from the same list
        home.seed.put("rius", seed.getJSONArray("rius"));
        Devices devices = new Devices(home, seed);
        home.on("room_manager:add", (request, asker) -> asker.send(devices.addRoom(request)));
        home.on("room_manager:modify", (request, asker) -> asker.send(devices.modifyRoom(request)));
        home.on("room_manager:delete", (request, asker) -> asker.send(devices.deleteRoom(request)));
        home.on("room_class_info:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.put("room_class", devices.roomClasses);
            asker.send(reply);
        });
        home.on("device_manager:add", (request, asker) -> asker.send(devices.addDevice(request)));
        home.on("device_manager:modify", (request, asker) -> asker.send(devices.modifyDevice(request, false)));
        home.on("device_manager:update", (request, asker) -> asker.send(devices.modifyDevice(request, true)));
        home.on("device_manager:delete", (request, asker) -> asker.send(devices.deleteDevice(request)));
        home.on("ir_manager:all_delete", (request, asker) -> asker.send(devices.deletePlug(request)));
        home.on("new_device_manager:query", (request, asker) -> asker.send(devices.queryNew(request)));
        home.on("new_device_manager:control", (request, asker) -> asker.send(devices.testNew(request)));
        home.on("new_device_manager:delete", (request, asker) -> asker.send(devices.deleteNew(request)));
        home.on("riu_manager:query", (request, asker) -> asker.send(devices.queryRius(request)));
        home.on("device_class_info:query", (request, asker) -> asker.send(devices.queryClasses(request)));
        home.on("lock_manager:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.put("locks", devices.locks);
            asker.send(reply);
        });
        home.on("lock_manager:control", (request, asker) -> asker.send(
                Home.reply(request, devices.find(devices.locks, "dev_addr", request.getString("dev_addr")) == null ? "failure" : "success")));
        home.on("lock_manager:add", (request, asker) -> asker.send(devices.addLock(request)));
        home.on("lock_manager:delete", (request, asker) -> asker.send(devices.deleteLock(request)));
        home.on("unlock_record:query", (request, asker) -> asker.send(devices.queryRecords(request)));
        home.on("unlock_record:delete", (request, asker) -> asker.send(devices.deleteRecord(request)));
        home.on("lock_linkage:query", (request, asker) -> asker.send(devices.queryLinkage(request)));
        home.on("lock_linkage:modify", (request, asker) -> asker.send(devices.modifyLinkage(request)));
        // not a message of the app: something at home, the next device in pairing mode joins the network
        home.on("home:device_joins", (request, asker) -> devices.join());
    }

    // ---- rooms (a room has one of the host's room types)

    private JSONObject addRoom(JSONObject request) {
        String name = request.getString("room_name");
        if (Home.isEmpty(name) || find(roomClasses, "room_class_type", request.getIntValue("room_class_type")) == null) {
            return Home.reply(request, "failure");
        }
        if (room(name) != null) {
            return Home.reply(request, "same");
        }
        JSONObject room = new JSONObject(true);
        room.put("room_name", name);
        room.put("room_backgroup", request.getString("room_backgroup"));
        setRoomClass(room, request.getIntValue("room_class_type"));
        home.rooms().add(room);
        return Home.reply(request, "success");
    }

    private JSONObject modifyRoom(JSONObject request) {
        String name = request.getString("room_name");
        String old = request.getString("old_room_name");
        JSONObject room = room(old);
        if (room == null || Home.isEmpty(name)
                || find(roomClasses, "room_class_type", request.getIntValue("room_class_type")) == null) {
            return Home.reply(request, "failure");
        }
        if (!name.equals(old) && room(name) != null) {
            return Home.reply(request, "same");
        }
        room.put("room_name", name);
        room.put("room_backgroup", request.getString("room_backgroup"));
        setRoomClass(room, request.getIntValue("room_class_type"));
        for (JSONObject device : each(home.devices())) {
            if (old.equals(device.getString("room_name"))) {
                device.put("room_name", name);
            }
        }
        return Home.reply(request, "success");
    }

    /** delete_device "yes" takes the room's devices with it; otherwise they stay without a room. */
    private JSONObject deleteRoom(JSONObject request) {
        String name = request.getString("room_name");
        JSONObject room = room(name);
        if (room == null) {
            return Home.reply(request, "failure");
        }
        home.rooms().remove(room);
        boolean withDevices = "yes".equals(request.getString("delete_device"));
        for (JSONObject device : each(home.devices())) {
            if (name.equals(device.getString("room_name"))) {
                if (withDevices) {
                    home.devices().remove(device);
                } else {
                    device.put("room_name", "");
                }
            }
        }
        return Home.reply(request, "success");
    }

    private void setRoomClass(JSONObject room, int type) {
        JSONObject roomClass = find(roomClasses, "room_class_type", type);
        room.put("room_class_type", type);
        room.put("room_class_name", roomClass == null ? "" : roomClass.getString("room_class_name"));
    }

    private JSONObject room(String name) {
        return find(home.rooms(), "room_name", name);
    }

    // ---- devices in rooms

    /**
     * A device put in a room: from the ZigBee devices waiting (same module, address and key), or
     * one the app names itself (a sensor on a module, an air detector, ...). The class comes from
     * the request, else from the module's first device class.
     */
    private JSONObject addDevice(JSONObject request) {
        String room = request.getString("room_name");
        String name = request.getString("dev_name");
        if (room(room) == null || Home.isEmpty(name)) {
            return Home.reply(request, "failure");
        }
        if (deviceNamed(room, name) != null) {
            return Home.reply(request, "same");
        }
        String type = request.getString("dev_class_type");
        JSONObject riu = find(rius, "riu_id", request.getIntValue("riu_id"));
        if (Home.isEmpty(type) && riu != null && !riu.getJSONArray("device_class").isEmpty()) {
            type = riu.getJSONArray("device_class").getJSONObject(0).getString("dev_class_type");
        }
        if (Home.isEmpty(type)) {
            return Home.reply(request, "failure");
        }
        JSONObject device = new JSONObject(true);
        device.put("dev_id", nextDeviceId());
        device.put("room_name", room);
        device.put("dev_name", name);
        device.put("dev_class_type", type);
        device.put("dev_class_name", className(riu, type));
        device.put("riu_id", request.getIntValue("riu_id"));
        device.put("dev_addr", request.getString("dev_addr"));
        device.put("dev_net_addr", request.getString("dev_net_addr"));
        device.put("dev_key", request.getIntValue("dev_key"));
        device.put("brand_logo", request.getString("brand_logo"));
        device.put("dev_additional", text(request.get("dev_additional")));
        device.put("dev_version", request.getString("dev_version"));
        JSONObject state = state(request.get("dev_state"));
        if (newStates.containsKey(type)) {
            newStates.getJSONObject(type).forEach(state::putIfAbsent);
        }
        device.put("dev_state", state);
        home.devices().add(device);
        for (JSONObject waiting : each(newDevices)) {
            if (waiting.getIntValue("riu_id") == device.getIntValue("riu_id")
                    && waiting.getString("dev_addr").equals(device.getString("dev_addr"))
                    && waiting.getIntValue("dev_key") == device.getIntValue("dev_key")) {
                newDevices.remove(waiting);
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", device.getIntValue("dev_id"));
        // IRAddDeviceActivity and AddDeviceToRoomActivity read the added device's dev_additional back
        String additional = device.getString("dev_additional");
        reply.put("dev_additional", additional.startsWith("{") ? JSON.parseObject(additional) : additional);
        return reply;
    }

    /** modify: room, name and addresses; update: dev_additional only. */
    private JSONObject modifyDevice(JSONObject request, boolean additionalOnly) {
        JSONObject device = find(home.devices(), "dev_id", request.getIntValue("dev_id"));
        if (device == null) {
            return Home.reply(request, "failure");
        }
        if (!additionalOnly) {
            String room = request.getString("room_name");
            String name = request.getString("dev_name");
            if (room(room) == null || Home.isEmpty(name)) {
                return Home.reply(request, "failure");
            }
            JSONObject same = deviceNamed(room, name);
            if (same != null && same != device) {
                return Home.reply(request, "same");
            }
            device.put("room_name", room);
            device.put("dev_name", name);
            for (String key : new String[] {"dev_net_addr", "dev_addr"}) {
                if (request.getString(key) != null) {
                    device.put(key, request.getString(key));
                }
            }
        }
        if (request.containsKey("dev_additional")) {
            device.put("dev_additional", text(request.get("dev_additional")));
        }
        return Home.reply(request, "success");
    }

    private JSONObject deleteDevice(JSONObject request) {
        JSONObject device = find(home.devices(), "dev_id", request.getIntValue("dev_id"));
        if (device == null) {
            return Home.reply(request, "failure");
        }
        home.devices().remove(device);
        lockLinkages.remove(String.valueOf(device.getIntValue("dev_id")));
        return Home.reply(request, "success");
    }

    /** all_delete: the IR plug (dev_additional.mac) is gone, and so are the remotes learnt on it. */
    private JSONObject deletePlug(JSONObject request) {
        JSONObject additional = JSON.parseObject(text(request.get("dev_additional")));
        String mac = additional == null ? null : additional.getString("mac");
        if (Home.isEmpty(mac)) {
            return Home.reply(request, "failure");
        }
        for (JSONObject device : each(home.devices())) {
            if (mac.equals(device.getString("dev_addr")) && "syrora_ir".equals(device.getString("brand_logo"))) {
                home.devices().remove(device);
            }
        }
        return Home.reply(request, "success");
    }

    private JSONObject deviceNamed(String room, String name) {
        for (JSONObject device : each(home.devices())) {
            if (room.equals(device.getString("room_name")) && name.equals(device.getString("dev_name"))) {
                return device;
            }
        }
        return null;
    }

    private int nextDeviceId() {
        int max = 0;
        for (JSONObject device : each(home.devices())) {
            max = Math.max(max, device.getIntValue("dev_id"));
        }
        return max + 1;
    }

    private static String className(JSONObject riu, String type) {
        JSONObject found = riu == null ? null : find(riu.getJSONArray("device_class"), "dev_class_type", type);
        return found == null ? type : found.getString("dev_class_name");
    }

    // ---- new ZigBee devices

    /** query_type names a kind: "light" takes light_one..light_four, the others their own class. */
    private JSONObject queryNew(JSONObject request) {
        String kind = request.getString("query_type");
        JSONArray found = new JSONArray();
        for (JSONObject device : each(newDevices)) {
            String type = device.getString("dev_class_type");
            if (Home.isEmpty(kind) || type.equals(kind) || type.startsWith(kind + "_")) {
                found.add(Home.onWire(device));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("devices", found);
        return reply;
    }

    /** test: the device switches (on, then off, ...) so that it can be told apart. */
    private JSONObject testNew(JSONObject request) {
        JSONObject device = find(newDevices, "new_dev_id", request.getIntValue("new_dev_id"));
        if (device == null || !"test".equals(request.getString("func_command"))) {
            return Home.reply(request, "failure");
        }
        JSONObject state = device.getJSONObject("dev_state");
        state.put("power", "on".equals(state.getString("power")) ? "off" : "on");
        return Home.reply(request, "success");
    }

    private JSONObject deleteNew(JSONObject request) {
        return remove(request, newDevices, "new_dev_id", request.getIntValue("new_dev_id"));
    }

    /** The next device in pairing mode joins: it waits to be added and the host tells the apps. */
    private void join() {
        if (joining.isEmpty()) {
            return;
        }
        JSONObject device = (JSONObject) joining.remove(0);
        int id = 100;
        for (JSONObject waiting : each(newDevices)) {
            id = Math.max(id, waiting.getIntValue("new_dev_id"));
        }
        device.put("new_dev_id", id + 1);
        newDevices.add(device);
        JSONObject push = new JSONObject(true);
        push.put("msg_type", "new_device_manager");
        push.put("command", "up");
        push.put("from_account", home.account());
        push.put("new_dev_id", device.getIntValue("new_dev_id"));
        push.put("dev_class_type", device.getString("dev_class_type"));
        push.put("dev_addr", device.getString("dev_addr"));
        home.push(push);
    }

    // ---- interface modules

    private JSONObject queryRius(JSONObject request) {
        String name = request.getString("riu_name");
        String group = request.getString("riu_group_by");
        JSONArray found = new JSONArray();
        for (JSONObject riu : each(rius)) {
            if ((Home.isEmpty(name) || name.equals(riu.getString("riu_name")))
                    && (Home.isEmpty(group) || group.equals(riu.getString("group")))) {
                JSONObject copy = new JSONObject(true);
                copy.putAll(riu);
                copy.remove("group");
                copy.remove("device_class");
                found.add(copy);
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("rius", found);
        return reply;
    }

    private JSONObject queryClasses(JSONObject request) {
        JSONObject riu = find(rius, "riu_id", request.getIntValue("riu_id"));
        if (riu == null) {
            return Home.reply(request, "failure");
        }
        JSONArray classes = new JSONArray();
        for (JSONObject deviceClass : each(riu.getJSONArray("device_class"))) {
            JSONObject copy = new JSONObject(true);
            copy.putAll(deviceClass);
            copy.put("riu_id", riu.getIntValue("riu_id"));
            classes.add(copy);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("device_class", classes);
        return reply;
    }

    // ---- door locks

    /** The paired lock (by dev_addr) becomes a device of class lock in the room. */
    private JSONObject addLock(JSONObject request) {
        JSONObject lock = find(locks, "dev_addr", request.getString("dev_addr"));
        String room = request.getString("room_name");
        String name = request.getString("dev_name");
        if (lock == null || room(room) == null || Home.isEmpty(name)) {
            return Home.reply(request, "failure");
        }
        if (deviceNamed(room, name) != null) {
            return Home.reply(request, "same");
        }
        JSONObject device = new JSONObject(true);
        device.put("dev_id", nextDeviceId());
        device.put("room_name", room);
        device.put("dev_name", name);
        device.put("dev_class_type", "lock");
        device.put("dev_class_name", "Door lock");
        device.put("riu_id", lock.getIntValue("riu_id"));
        device.put("dev_addr", lock.getString("dev_addr"));
        device.put("dev_net_addr", lock.getString("dev_net_addr"));
        device.put("brand_logo", lock.getString("brand_logo"));
        device.put("dev_additional", "");
        device.put("dev_version", "");
        device.put("dev_state", new JSONObject());
        home.devices().add(device);
        locks.remove(lock);
        return Home.reply(request, "success");
    }

    /** delete: the host forgets a paired lock (named by its dev_id under new_dev_id). */
    private JSONObject deleteLock(JSONObject request) {
        return remove(request, locks, "dev_id", request.getIntValue("new_dev_id"));
    }

    /** The log, newest first: count records from offset, and how many there are. */
    private JSONObject queryRecords(JSONObject request) {
        int offset = Math.max(0, request.getIntValue("offset"));
        int count = request.containsKey("count") ? request.getIntValue("count") : unlockRecords.size();
        JSONArray page = new JSONArray();
        for (int i = unlockRecords.size() - 1 - offset; i >= 0 && page.size() < count; i--) {
            page.add(unlockRecords.getJSONObject(i));
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("log_total", unlockRecords.size());
        reply.put("logs", page);
        return reply;
    }

    private JSONObject deleteRecord(JSONObject request) {
        return remove(request, unlockRecords, "id", request.getIntValue("id"));
    }

    private JSONObject queryLinkage(JSONObject request) {
        JSONObject device = find(home.devices(), "dev_id", request.getIntValue("dev_id"));
        if (device == null || !"lock".equals(device.getString("dev_class_type"))) {
            return Home.reply(request, "failure");
        }
        JSONObject reply = Home.reply(request, "success");
        JSONObject linkage = lockLinkages.getJSONObject(String.valueOf(device.getIntValue("dev_id")));
        reply.put("dev_id", device.getIntValue("dev_id"));
        reply.put("room_name", device.getString("room_name"));
        for (String key : new String[] {"linkage_scene_value", "start_h", "start_m", "end_h", "end_m", "is_enable"}) {
            reply.put(key, linkage == null ? 0 : linkage.getIntValue(key));
        }
        return reply;
    }

    /** The lock's name and room, and the scene it starts in its hours. */
    private JSONObject modifyLinkage(JSONObject request) {
        JSONObject device = find(home.devices(), "dev_id", request.getIntValue("dev_id"));
        String room = request.getString("room_name");
        String name = request.getString("dev_name");
        if (device == null || !"lock".equals(device.getString("dev_class_type")) || room(room) == null || Home.isEmpty(name)) {
            return Home.reply(request, "failure");
        }
        JSONObject same = deviceNamed(room, name);
        if (same != null && same != device) {
            return Home.reply(request, "same");
        }
        device.put("room_name", room);
        device.put("dev_name", name);
        JSONObject linkage = new JSONObject(true);
        for (String key : new String[] {"linkage_scene_value", "start_h", "start_m", "end_h", "end_m", "is_enable"}) {
            linkage.put(key, request.getIntValue(key));
        }
        lockLinkages.put(String.valueOf(device.getIntValue("dev_id")), linkage);
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", device.getIntValue("dev_id"));
        return reply;
    }

    // ---- helpers

    /** A snapshot of the array's objects, so that the loop may remove from the array. */
    private static JSONObject[] each(JSONArray array) {
        JSONObject[] items = new JSONObject[array.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getJSONObject(i);
        }
        return items;
    }

    /** Removes the object whose key holds value; the reply says whether there was one. */
    private static JSONObject remove(JSONObject request, JSONArray array, String key, Object value) {
        JSONObject item = find(array, key, value);
        if (item == null) {
            return Home.reply(request, "failure");
        }
        array.remove(item);
        return Home.reply(request, "success");
    }

    private static JSONObject find(JSONArray array, String key, Object value) {
        for (JSONObject item : each(array)) {
            Object own = item.get(key);
            if (own != null && value != null && String.valueOf(own).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    /** dev_additional comes as an object or as JSON text; the host keeps it as text. */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** dev_state comes as JSON text (possibly empty) or as an object; the host keeps an object. */
    private static JSONObject state(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return JSON.parseObject((String) value);
        }
        return new JSONObject();
    }
}
