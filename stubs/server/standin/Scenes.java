/*
 * Keeps scenes, panel key bindings and double-control pairs in the seed's JSON arrays, and keeps
 * per-device scene states and per-scene linkage settings in two maps, all changed by handlers
 * registered on the home. A device's dev_scene string is built on demand from the states map, so
 * deleting a scene only drops its map entries. Running a scene re-enters the home with one
 * device_control per stored state, then applies the scene's saved security mode and starts each
 * listed group through combination_control_manager requests. The linkage_device_manager query is
 * wrapped: requests with control_type scene, or any request when no handler was registered before,
 * are answered here, and the rest go to the earlier handler.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's scenes, scene panels and double controls (stands in for that part of the smart-home
 * host), seeded from scenes.json beside this file:
 * <ul>
 * <li>scene_info query/add/modify/delete/control: running a scene sets each device the scene holds
 * on or off through the host's own device_control, which pushes device_state_info "up";</li>
 * <li>device_scene_setting add: a device's state in one scene; a device carries its states as
 * dev_scene, one character per scene value ('1' on, '2' off, '0' unchanged);</li>
 * <li>scene_control_manager query/modify: the security mode and linkage ids a scene holds;</li>
 * <li>linkage_device_manager query: the devices of a room that scenes and linkages can drive;</li>
 * <li>panel_device_key_bind query/modify/delete: what each key of a scene panel runs;</li>
 * <li>double_control_manager query/add/control/delete: pairs of devices switched together.</li>
 * </ul>
 */
final class Scenes {

    /** Length of a device's dev_scene: one state character per scene value. */
    private static final int SCENE_CHARS = 64;
    /** The first scene value a new scene gets; 1..7 are the host's own scenes. */
    private static final int FIRST_OWN_SCENE = 8;
    /** Device classes that scenes and linkages do not drive. */
    private static final List<String> NOT_DRIVEN = Arrays.asList("sensor", "panel", "airnut", "camera", "lock");
    /** The linkage ids and security mode a scene holds (scene_control_manager). */
    private static final String[] SCENE_CONTROLS = {"security_mode", "comb_control_id", "timer_start_id",
            "timer_stop_id", "security_start_id", "security_stop_id", "envir_start_id", "envir_stop_id"};

    private final Home home;
    private final JSONArray scenes;
    /** dev_id → scene value → '1' (on) or '2' (off). */
    private final Map<Integer, Map<Integer, Character>> states = new HashMap<>();
    /** scene value → its scene_control_manager fields. */
    private final Map<Integer, JSONObject> controls = new HashMap<>();
    private final JSONArray panels;
    private final JSONArray doubles;

    private Scenes(Home home, JSONObject seed) {
        this.home = home;
        this.scenes = seed.getJSONArray("scenes");
        this.panels = seed.getJSONArray("panels");
        this.doubles = seed.getJSONArray("double_controls");
        for (Object entry : seed.getJSONArray("scene_devices")) {
            JSONObject set = (JSONObject) entry;
            JSONObject device = home.findDevice(set);
            setState(device.getIntValue("dev_id"), set.getIntValue("scene_value"), set.getString("scene_state"));
        }
        for (Object entry : panels) {
            JSONObject panel = (JSONObject) entry;
            for (Object key : panel.getJSONArray("keys")) {
                unbind((JSONObject) key);
            }
        }
    }

    static void install(Home home) {
        Scenes scenes = new Scenes(home, StandIn.seed("scenes.json"));
        home.on("scene_info:query", scenes::queryScenes);
        home.on("scene_info:add", scenes::addScene);
        home.on("scene_info:modify", scenes::renameScene);
        home.on("scene_info:delete", scenes::deleteScene);
        home.on("scene_info:control", scenes::runScene);
        home.on("device_scene_setting:add", scenes::setDeviceInScene);
        home.on("scene_control_manager:query", scenes::querySceneControls);
        home.on("scene_control_manager:modify", scenes::modifySceneControls);
        // the scene screens ask with control_type "scene"; the linkage part answers the other kinds
        Home.Handler linkages = home.handler("linkage_device_manager:query");
        home.on("linkage_device_manager:query", (request, asker) -> {
            if (linkages == null || "scene".equals(request.getString("control_type"))) {
                scenes.queryDrivenDevices(request, asker);
            } else {
                linkages.handle(request, asker);
            }
        });
        home.on("panel_device_key_bind:query", scenes::queryPanels);
        home.on("panel_device_key_bind:modify", scenes::bindKey);
        home.on("panel_device_key_bind:delete", scenes::unbindKey);
        home.on("double_control_manager:query", scenes::queryDoubles);
        home.on("double_control_manager:add", scenes::addDouble);
        home.on("double_control_manager:control", scenes::setDoubleDevices);
        home.on("double_control_manager:delete", scenes::deleteDouble);
    }

    // ---- scenes

    private void queryScenes(JSONObject request, Home.Link asker) {
        JSONArray list = new JSONArray();
        for (Object scene : scenes) {
            list.add(((JSONObject) scene).clone());
        }
        list.sort((a, b) -> ((JSONObject) a).getIntValue("scene_value") - ((JSONObject) b).getIntValue("scene_value"));
        JSONObject reply = Home.reply(request, "success");
        reply.put("scenes", list);
        asker.send(reply);
    }

    /** A new scene takes the lowest free value from 8 on; a name may be used once. */
    private void addScene(JSONObject request, Home.Link asker) {
        String name = request.getString("scene_name");
        if (Home.isEmpty(name) || name.trim().isEmpty()) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        if (sceneNamed(name) != null) {
            asker.send(Home.reply(request, "same"));
            return;
        }
        int value = FIRST_OWN_SCENE;
        while (scene(value) != null) {
            value++;
        }
        if (value >= SCENE_CHARS) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONObject scene = new JSONObject(true);
        scene.put("scene_name", name);
        scene.put("scene_value", value);
        scenes.add(scene);
        asker.send(withScene(Home.reply(request, "success"), scene));
    }

    private void renameScene(JSONObject request, Home.Link asker) {
        JSONObject scene = scene(request.getIntValue("scene_value"));
        String name = request.getString("scene_name");
        JSONObject named = sceneNamed(name);
        if (scene == null || Home.isEmpty(name)) {
            asker.send(Home.reply(request, "failure"));
        } else if (named != null && named != scene) {
            asker.send(Home.reply(request, "same"));
        } else {
            scene.put("scene_name", name);
            asker.send(withScene(Home.reply(request, "success"), scene));
        }
    }

    private void deleteScene(JSONObject request, Home.Link asker) {
        JSONObject scene = scene(request.getIntValue("scene_value"));
        if (scene == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        int value = scene.getIntValue("scene_value");
        scenes.remove(scene);
        controls.remove(value);
        for (Map<Integer, Character> deviceStates : states.values()) {
            deviceStates.remove(value);
        }
        asker.send(withScene(Home.reply(request, "success"), scene));
    }

    /**
     * Runs a scene named by scene_value (or scene_name): the reply first, then each device the
     * scene holds is switched through device_control, whose device_state_info push reaches every app;
     * then the security mode and group linkages that its linkage screen saved are applied.
     */
    private void runScene(JSONObject request, Home.Link asker) {
        JSONObject scene = request.containsKey("scene_value") ? scene(request.getIntValue("scene_value"))
                : sceneNamed(request.getString("scene_name"));
        if (scene == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        asker.send(withScene(Home.reply(request, "success"), scene));
        int value = scene.getIntValue("scene_value");
        for (Object entry : home.devices()) {
            JSONObject device = (JSONObject) entry;
            Character state = states.getOrDefault(device.getIntValue("dev_id"), new HashMap<>()).get(value);
            if (state == null) {
                continue;
            }
            JSONObject control = new JSONObject(true);
            control.put("msg_type", "device_control");
            control.put("command", "control");
            control.put("from_account", request.getString("from_account"));
            control.put("dev_id", device.getIntValue("dev_id"));
            control.put("func_command", state == '1' ? "on" : "off");
            // the host drives its own device: the device_control reply goes nowhere, its push to all
            home.handle(control, message -> { });
        }
        JSONObject held = controls.getOrDefault(value, new JSONObject());
        if (!Home.isEmpty(held.getString("security_mode"))) {
            Security.sceneMode(held.getString("security_mode"), request.getString("from_account"));
        }
        String combs = held.getString("comb_control_id"); // the scene's groups, as "3:7:9"
        for (String comb : Home.isEmpty(combs) ? new String[0] : combs.split(":")) {
            JSONObject start = new JSONObject(true);
            start.put("msg_type", "combination_control_manager");
            start.put("command", "start");
            start.put("from_account", request.getString("from_account"));
            start.put("comb_control_id", Integer.parseInt(comb));
            home.handle(start, message -> { });
        }
    }

    /** scene_state "on" or "off" puts the device in the scene; anything else takes it out. */
    private void setDeviceInScene(JSONObject request, Home.Link asker) {
        JSONObject device = home.findDevice(request);
        JSONObject scene = scene(request.getIntValue("scene_value"));
        if (device == null || scene == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        setState(device.getIntValue("dev_id"), scene.getIntValue("scene_value"), request.getString("scene_state"));
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_name", device.getString("dev_name"));
        reply.put("scene_value", scene.getIntValue("scene_value"));
        reply.put("dev_scene", devScene(device.getIntValue("dev_id")));
        asker.send(reply);
    }

    private void querySceneControls(JSONObject request, Home.Link asker) {
        JSONObject scene = scene(request.getIntValue("scene_value"));
        if (scene == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONObject entry = withScene(new JSONObject(true), scene);
        JSONObject held = controls.getOrDefault(scene.getIntValue("scene_value"), new JSONObject());
        for (String field : SCENE_CONTROLS) {
            entry.put(field, held.getString(field) == null ? "" : held.getString(field));
        }
        JSONArray list = new JSONArray();
        list.add(entry);
        JSONObject reply = Home.reply(request, "success");
        reply.put("scene_value", scene.getIntValue("scene_value"));
        reply.put("scenes", list);
        asker.send(reply);
    }

    private void modifySceneControls(JSONObject request, Home.Link asker) {
        JSONObject scene = scene(request.getIntValue("scene_value"));
        if (scene == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONObject held = new JSONObject(true);
        for (String field : SCENE_CONTROLS) {
            held.put(field, request.getString(field));
        }
        controls.put(scene.getIntValue("scene_value"), held);
        JSONObject reply = Home.reply(request, "success");
        reply.put("scene_value", scene.getIntValue("scene_value"));
        asker.send(reply);
    }

    /** The devices of room_name (all rooms when empty) that scenes and linkages can drive. */
    private void queryDrivenDevices(JSONObject request, Home.Link asker) {
        String room = request.getString("room_name");
        JSONArray found = new JSONArray();
        for (Object entry : home.devices()) {
            JSONObject device = (JSONObject) entry;
            if ((Home.isEmpty(room) || room.equals(device.getString("room_name")))
                    && !NOT_DRIVEN.contains(device.getString("dev_class_type"))) {
                JSONObject wire = Home.onWire(device);
                wire.put("dev_scene", devScene(device.getIntValue("dev_id")));
                found.add(wire);
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("devices", found);
        asker.send(reply);
    }

    // ---- scene panels

    private void queryPanels(JSONObject request, Home.Link asker) {
        String room = request.getString("room_name");
        JSONArray found = new JSONArray();
        for (Object entry : panels) {
            JSONObject panel = (JSONObject) entry;
            if (Home.isEmpty(room) || room.equals(panel.getString("room_name"))) {
                JSONObject wire = new JSONObject(true);
                wire.put("dev_addr", panel.getString("dev_addr"));
                wire.put("extreadd", panel.getString("dev_name"));
                wire.put("dev_keys", panel.getJSONArray("keys").clone());
                found.add(wire);
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("devices", found);
        asker.send(reply);
    }

    /** Binds one key to a scene (scene_value), a group linkage (comb) or a device (single). */
    private void bindKey(JSONObject request, Home.Link asker) {
        JSONObject key = key(request);
        String type = request.getString("control_type");
        int object = request.getIntValue("object_id");
        JSONObject device = null;
        if ("single".equals(type)) {
            JSONObject byId = new JSONObject();
            byId.put("dev_id", object);
            device = home.findDevice(byId);
        }
        if (key == null || Home.isEmpty(request.getString("key_name"))
                || ("scene".equals(type) && scene(object) == null) || ("single".equals(type) && device == null)) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        key.put("key_name", request.getString("key_name"));
        key.put("control_type", type);
        key.put("object_id", object);
        key.put("func_command", request.getString("func_command") == null ? "" : request.getString("func_command"));
        Object value = request.get("func_value");
        key.put("func_value", value == null ? "{}" : value instanceof String ? value : JSON.toJSONString(value));
        key.put("room_name", device == null ? "" : device.getString("room_name"));
        asker.send(withKey(Home.reply(request, "success"), request, key));
    }

    private void unbindKey(JSONObject request, Home.Link asker) {
        JSONObject key = key(request);
        if (key == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        unbind(key);
        asker.send(withKey(Home.reply(request, "success"), request, key));
    }

    // ---- double controls

    /** control_id -1 lists every pair ("controls"); another id answers with that pair's fields. */
    private void queryDoubles(JSONObject request, Home.Link asker) {
        int id = request.getIntValue("control_id");
        JSONObject reply = Home.reply(request, "success");
        if (id == -1) {
            reply.put("controls", doubles.clone());
        } else if (pair(id) != null) {
            reply.putAll(pair(id));
        } else {
            reply.put("result", "failure");
        }
        asker.send(reply);
    }

    private void addDouble(JSONObject request, Home.Link asker) {
        String name = request.getString("control_name");
        if (Home.isEmpty(name) || name.trim().isEmpty()) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        int id = 1;
        for (Object entry : doubles) {
            JSONObject pair = (JSONObject) entry;
            if (name.equals(pair.getString("control_name"))) {
                asker.send(Home.reply(request, "same"));
                return;
            }
            id = Math.max(id, pair.getIntValue("control_id") + 1);
        }
        JSONObject pair = new JSONObject(true);
        pair.put("control_id", id);
        pair.put("control_name", name);
        for (String slot : new String[] {"host", "slave"}) {
            setSlot(pair, slot, null);
        }
        doubles.add(pair);
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(pair);
        asker.send(reply);
    }

    /** Puts a device in the host and/or slave slot; an id of -1 leaves that slot as it is. */
    private void setDoubleDevices(JSONObject request, Home.Link asker) {
        JSONObject pair = pair(request.getIntValue("control_id"));
        JSONObject host = slotDevice(request, "dev_id_host");
        JSONObject slave = slotDevice(request, "dev_id_slave");
        if (pair == null || (request.getIntValue("dev_id_host") != -1 && host == null)
                || (request.getIntValue("dev_id_slave") != -1 && slave == null)) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        if (host != null) {
            setSlot(pair, "host", host);
        }
        if (slave != null) {
            setSlot(pair, "slave", slave);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(pair);
        asker.send(reply);
    }

    /** Empties the slot holding dev_id_host / dev_id_slave; with both -1 the pair itself goes. */
    private void deleteDouble(JSONObject request, Home.Link asker) {
        JSONObject pair = pair(request.getIntValue("control_id"));
        if (pair == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        int host = request.getIntValue("dev_id_host");
        int slave = request.getIntValue("dev_id_slave");
        if (host == -1 && slave == -1) {
            doubles.remove(pair);
        }
        if (host != -1 && host == pair.getIntValue("dev_id_host")) {
            setSlot(pair, "host", null);
        }
        if (slave != -1 && slave == pair.getIntValue("dev_id_slave")) {
            setSlot(pair, "slave", null);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("control_id", pair.getIntValue("control_id"));
        asker.send(reply);
    }

    // ---- state helpers

    private JSONObject scene(int value) {
        for (Object entry : scenes) {
            if (((JSONObject) entry).getIntValue("scene_value") == value) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    private JSONObject sceneNamed(String name) {
        for (Object entry : scenes) {
            if (((JSONObject) entry).getString("scene_name").equals(name)) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    private static JSONObject withScene(JSONObject message, JSONObject scene) {
        message.put("scene_name", scene.getString("scene_name"));
        message.put("scene_value", scene.getIntValue("scene_value"));
        return message;
    }

    private void setState(int devId, int sceneValue, String sceneState) {
        Map<Integer, Character> deviceStates = states.computeIfAbsent(devId, id -> new HashMap<>());
        if ("on".equals(sceneState)) {
            deviceStates.put(sceneValue, '1');
        } else if ("off".equals(sceneState)) {
            deviceStates.put(sceneValue, '2');
        } else {
            deviceStates.remove(sceneValue);
        }
    }

    private String devScene(int devId) {
        char[] chars = new char[SCENE_CHARS];
        Arrays.fill(chars, '0');
        for (Map.Entry<Integer, Character> state : states.getOrDefault(devId, new HashMap<>()).entrySet()) {
            chars[state.getKey()] = state.getValue();
        }
        return new String(chars);
    }

    private JSONObject key(JSONObject request) {
        for (Object entry : panels) {
            JSONObject panel = (JSONObject) entry;
            if (panel.getString("dev_addr").equals(request.getString("dev_addr"))) {
                for (Object key : panel.getJSONArray("keys")) {
                    if (((JSONObject) key).getIntValue("dev_key") == request.getIntValue("dev_key")) {
                        return (JSONObject) key;
                    }
                }
            }
        }
        return null;
    }

    /** An unbound key: no object (-1), no control type; it keeps its name. */
    private static void unbind(JSONObject key) {
        key.put("control_type", "");
        key.put("object_id", -1);
        key.put("func_command", "");
        key.put("func_value", "{}");
        key.put("room_name", "");
    }

    private static JSONObject withKey(JSONObject message, JSONObject request, JSONObject key) {
        message.put("dev_addr", request.getString("dev_addr"));
        message.putAll(key);
        return message;
    }

    private JSONObject pair(int id) {
        for (Object entry : doubles) {
            if (((JSONObject) entry).getIntValue("control_id") == id) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    private JSONObject slotDevice(JSONObject request, String field) {
        if (!request.containsKey(field) || request.getIntValue(field) == -1) {
            return null;
        }
        JSONObject byId = new JSONObject();
        byId.put("dev_id", request.getIntValue(field));
        return home.findDevice(byId);
    }

    private static void setSlot(JSONObject pair, String slot, JSONObject device) {
        pair.put("room_name_" + slot, device == null ? "" : device.getString("room_name"));
        pair.put("dev_name_" + slot, device == null ? "" : device.getString("dev_name"));
        pair.put("dev_class_type_" + slot, device == null ? "" : device.getString("dev_class_type"));
        pair.put("dev_id_" + slot, device == null ? 0 : device.getIntValue("dev_id"));
    }
}
