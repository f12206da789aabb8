/*
 * Registers request handlers on the home for four stored linkage kinds, for linkage groups and
 * their steps, and for two device queries, all kept in JSON arrays taken from the seed object.
 * Each Kind instance binds one message prefix to shared query, add, modify, delete, start and stop
 * logic over its own list and key names, where start and stop only set its state field. New ids
 * are one more than the largest present, and deleting a group also drops its steps. Starting a
 * group sends each step, ordered by dev_seq, back through the home as a device_control request
 * whose reply is discarded.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The host's linkages: groups (combination_control_manager with their steps in
 * single_control_manage), timing, security, environment and state linkages, and what the linkage
 * screens ask about devices (device_have_function, linkage_device_manager; the sensors are Security's). Seeded
 * from linkage.json beside this file. Starting a group applies each step to its device in dev_seq
 * order, as the host's device_control does (its device_state_info push included); the other
 * linkages are stored and switched on and off, not run on a clock or a sensor.
 */
final class Linkage {

    /** Request fields that are the message's, not the linkage's. */
    private static final String[] ENVELOPE = {"msg_type", "command", "from_account", "from_role", "room_name"};

    private final Home home;
    private final JSONObject functions;
    private final JSONArray combs;
    private final JSONArray singles;

    /** One stored kind of linkage (timer, security, environment, state): its list and key names. */
    private final class Kind {
        final String type;
        final JSONArray list;
        final String idKey;
        final String nameKey;
        final String stateKey;
        final String targetTypeKey;
        final String targetKey;
        /** For kinds whose query by id answers the linkage's own fields rather than controls[]. */
        final boolean flatById;

        Kind(String type, JSONArray list, String idKey, String nameKey, String stateKey, String targetTypeKey,
                String targetKey, boolean flatById) {
            this.type = type;
            this.list = list;
            this.idKey = idKey;
            this.nameKey = nameKey;
            this.stateKey = stateKey;
            this.targetTypeKey = targetTypeKey;
            this.targetKey = targetKey;
            this.flatById = flatById;
        }

        void install() {
            home.on(type + ":query", this::query);
            home.on(type + ":add", (request, asker) -> asker.send(save(request, null)));
            home.on(type + ":modify", (request, asker) -> asker.send(save(request, find(request))));
            home.on(type + ":delete", (request, asker) -> {
                JSONObject linkage = find(request);
                if (linkage != null) {
                    list.remove(linkage);
                }
                asker.send(Home.reply(request, linkage == null ? "failure" : "success"));
            });
            home.on(type + ":start", (request, asker) -> asker.send(setState(request, 1)));
            home.on(type + ":stop", (request, asker) -> asker.send(setState(request, 0)));
        }

        JSONObject find(JSONObject request) {
            return byId(list, idKey, request.getIntValue(idKey));
        }

        /** Id -1 (or 0) asks for every linkage of the kind. */
        void query(JSONObject request, Home.Link asker) {
            int id = request.getIntValue(idKey);
            JSONArray found = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                if (id <= 0 || list.getJSONObject(i).getIntValue(idKey) == id) {
                    found.add(described(list.getJSONObject(i)));
                }
            }
            if (id > 0 && flatById) {
                JSONObject reply = Home.reply(request, found.isEmpty() ? "failure" : "success");
                if (!found.isEmpty()) {
                    reply.putAll(found.getJSONObject(0));
                }
                asker.send(reply);
                return;
            }
            JSONObject reply = Home.reply(request, "success");
            reply.put("controls", found);
            asker.send(reply);
        }

        /** Adds (command add) or replaces a linkage; its target must exist and its name be its own. */
        JSONObject save(JSONObject request, JSONObject existing) {
            boolean adding = "add".equals(request.getString("command"));
            if (!adding && existing == null) {
                return Home.reply(request, "failure");
            }
            String name = request.getString(nameKey);
            if (Home.isEmpty(name) || target(request.getString(targetTypeKey), request.getIntValue(targetKey)) == null) {
                return Home.reply(request, "failure");
            }
            for (int i = 0; i < list.size(); i++) {
                JSONObject other = list.getJSONObject(i);
                if (other != existing && name.equals(other.getString(nameKey))) {
                    return Home.reply(request, "same");
                }
            }
            String refused = refuse(this, request);
            if (refused != null) {
                return Home.reply(request, refused);
            }
            JSONObject linkage = fields(request);
            if (adding) {
                linkage.put(idKey, nextId(list, idKey));
                list.add(linkage);
            } else {
                linkage.put(idKey, existing.getIntValue(idKey));
                list.set(list.indexOf(existing), linkage);
            }
            JSONObject reply = Home.reply(request, "success");
            reply.put(idKey, linkage.getIntValue(idKey));
            return reply;
        }

        JSONObject setState(JSONObject request, int state) {
            JSONObject linkage = find(request);
            if (linkage == null) {
                return Home.reply(request, "failure");
            }
            linkage.put(stateKey, state);
            JSONObject reply = Home.reply(request, "success");
            reply.put(idKey, linkage.getIntValue(idKey));
            reply.put(stateKey, state);
            return reply;
        }

        /** The linkage as the app reads it: the names of its target (and trigger) filled in. */
        JSONObject described(JSONObject linkage) {
            JSONObject copy = new JSONObject(true);
            copy.putAll(linkage);
            String targetType = linkage.getString(targetTypeKey);
            JSONObject target = target(targetType, linkage.getIntValue(targetKey));
            String roomName = target == null || !"single".equals(targetType) ? "" : target.getString("room_name");
            String devName = target == null ? "" : "single".equals(targetType) ? target.getString("dev_name")
                    : target.getString("comb_control_name");
            if ("environment_control_manager".equals(type)) {
                copy.put("control_room_name", roomName);
                copy.put("control_dev_name", devName);
                JSONObject detector = device(linkage.getIntValue("envir_dev_id"));
                copy.put("envir_room_name", detector == null ? "" : detector.getString("room_name"));
                copy.put("envir_dev_name", detector == null ? "" : detector.getString("dev_name"));
            } else {
                copy.put("room_name", roomName);
                copy.put("dev_name", devName);
            }
            if ("state_control_manager".equals(type)) {
                JSONObject trigger = device(linkage.getIntValue("state_dev_id"));
                copy.put("device_id", linkage.getIntValue("state_dev_id"));
                copy.put("state_room_name", trigger == null ? "" : trigger.getString("room_name"));
                copy.put("state_dev_name", trigger == null ? "" : trigger.getString("dev_name"));
            }
            return copy;
        }
    }

    private Linkage(Home home, JSONObject seed) {
        this.home = home;
        this.functions = seed.getJSONObject("functions");
        this.combs = seed.getJSONArray("combs");
        this.singles = seed.getJSONArray("singles");
        new Kind("timer_control_manager", seed.getJSONArray("timers"), "timer_control_id", "timer_control_name",
                "timer_state", "timer_control_type", "object_id", false).install();
        new Kind("security_control_manager", seed.getJSONArray("securities"), "security_control_id",
                "security_control_name", "security_state", "security_control_type", "object_id", true).install();
        new Kind("environment_control_manager", seed.getJSONArray("environments"), "envir_control_id",
                "envir_control_name", "envir_state", "envir_control_type", "envir_object_id", false).install();
        new Kind("state_control_manager", seed.getJSONArray("states"), "state_control_id", "state_control_name",
                "state", "control_type", "object_id", false).install();

        home.on("combination_control_manager:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.put("combs", combs);
            asker.send(reply);
        });
        home.on("combination_control_manager:add", this::addComb);
        home.on("combination_control_manager:modify", this::renameComb);
        home.on("combination_control_manager:delete", this::deleteComb);
        home.on("combination_control_manager:start", this::startComb);
        home.on("single_control_manage:query", this::querySingles);
        home.on("single_control_manage:add", (request, asker) -> asker.send(saveSingle(request, null)));
        home.on("single_control_manage:modify", (request, asker) ->
                asker.send(saveSingle(request, byId(singles, "control_id", request.getIntValue("control_id")))));
        home.on("single_control_manage:delete", (request, asker) -> {
            JSONObject single = byId(singles, "control_id", request.getIntValue("control_id"));
            if (single != null) {
                singles.remove(single);
            }
            asker.send(Home.reply(request, single == null ? "failure" : "success"));
        });
        home.on("device_have_function:query", this::deviceFunctions);
        home.on("linkage_device_manager:query", this::linkableDevices);
    }

    static void install(Home home) {
        new Linkage(home, StandIn.seed("linkage.json"));
    }

    private void addComb(JSONObject request, Home.Link asker) {
        String name = request.getString("comb_control_name");
        if (Home.isEmpty(name)) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        if (combNamed(name) != null) {
            asker.send(Home.reply(request, "same"));
            return;
        }
        JSONObject comb = new JSONObject(true);
        comb.put("comb_control_id", nextId(combs, "comb_control_id"));
        comb.put("comb_control_name", name);
        combs.add(comb);
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(comb);
        asker.send(reply);
    }

    private void renameComb(JSONObject request, Home.Link asker) {
        JSONObject comb = byId(combs, "comb_control_id", request.getIntValue("comb_control_id"));
        String name = request.getString("comb_control_name");
        JSONObject named = Home.isEmpty(name) ? null : combNamed(name);
        if (comb == null || Home.isEmpty(name)) {
            asker.send(Home.reply(request, "failure"));
        } else if (named != null && named != comb) {
            asker.send(Home.reply(request, "same"));
        } else {
            comb.put("comb_control_name", name);
            asker.send(Home.reply(request, "success"));
        }
    }

    private void deleteComb(JSONObject request, Home.Link asker) {
        JSONObject comb = byId(combs, "comb_control_id", request.getIntValue("comb_control_id"));
        if (comb == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        combs.remove(comb);
        singles.removeIf(single -> ((JSONObject) single).getIntValue("comb_control_id") == comb.getIntValue("comb_control_id"));
        asker.send(Home.reply(request, "success"));
    }

    /**
     * Runs a group: replies, then applies its steps in dev_seq order through the host's own
     * device_control, whose device_state_info push tells every app the new state. The steps'
     * inter_time is not waited for.
     */
    private void startComb(JSONObject request, Home.Link asker) {
        JSONObject comb = byId(combs, "comb_control_id", request.getIntValue("comb_control_id"));
        if (comb == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        asker.send(Home.reply(request, "success"));
        for (JSONObject single : steps(comb.getIntValue("comb_control_id"))) {
            JSONObject control = new JSONObject(true);
            control.put("msg_type", "device_control");
            control.put("command", "control");
            control.put("from_account", request.getString("from_account"));
            control.put("from_role", "smarthome");
            control.put("dev_id", single.getIntValue("dev_id"));
            control.put("func_command", single.getString("func_command"));
            control.put("func_value", single.getString("func_value"));
            home.handle(control, reply -> { });
        }
    }

    private void querySingles(JSONObject request, Home.Link asker) {
        JSONObject comb = byId(combs, "comb_control_id", request.getIntValue("comb_control_id"));
        if (comb == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONArray found = new JSONArray();
        for (JSONObject single : steps(comb.getIntValue("comb_control_id"))) {
            JSONObject device = device(single.getIntValue("dev_id"));
            JSONObject copy = new JSONObject(true);
            copy.putAll(single);
            copy.put("control_name", comb.getString("comb_control_name"));
            copy.put("room_name", device == null ? "" : device.getString("room_name"));
            copy.put("device_name", device == null ? "" : device.getString("dev_name"));
            found.add(copy);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("comb_control_id", comb.getIntValue("comb_control_id"));
        reply.put("singles", found);
        asker.send(reply);
    }

    /** A group's step: the group (on add) and the device must exist. */
    private JSONObject saveSingle(JSONObject request, JSONObject existing) {
        boolean adding = "add".equals(request.getString("command"));
        int combId = adding ? request.getIntValue("comb_control_id") : existing == null ? 0 : existing.getIntValue("comb_control_id");
        if (!adding && existing == null || byId(combs, "comb_control_id", combId) == null
                || device(request.getIntValue("dev_id")) == null || Home.isEmpty(request.getString("func_command"))) {
            return Home.reply(request, "failure");
        }
        JSONObject single = new JSONObject(true);
        single.put("control_id", adding ? nextId(singles, "control_id") : existing.getIntValue("control_id"));
        single.put("comb_control_id", combId);
        single.put("dev_id", request.getIntValue("dev_id"));
        single.put("func_command", request.getString("func_command"));
        single.put("func_value", text(request.get("func_value")));
        single.put("dev_seq", request.getIntValue("dev_seq"));
        single.put("inter_time", request.getIntValue("inter_time"));
        if (adding) {
            singles.add(single);
        } else {
            singles.set(singles.indexOf(existing), single);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("control_id", single.getIntValue("control_id"));
        return reply;
    }

    private void deviceFunctions(JSONObject request, Home.Link asker) {
        String deviceClass = request.getString("dev_class_type");
        JSONArray list = deviceClass == null ? null : functions.getJSONArray(deviceClass);
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_class_type", deviceClass);
        reply.put("function_part", request.getString("function_part"));
        reply.put("functions", list == null ? new JSONArray() : list);
        asker.send(reply);
    }

    /** The devices of a room (of every room when none is named) that a linkage can drive. */
    private void linkableDevices(JSONObject request, Home.Link asker) {
        String room = request.getString("room_name");
        JSONArray found = new JSONArray();
        for (int i = 0; i < home.devices().size(); i++) {
            JSONObject device = home.devices().getJSONObject(i);
            if ((Home.isEmpty(room) || room.equals(device.getString("room_name")))
                    && functions.containsKey(device.getString("dev_class_type"))) {
                found.add(Home.onWire(device));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("control_type", request.getString("control_type"));
        reply.put("devices", found);
        asker.send(reply);
    }

    /**
     * A state linkage must not answer its own trigger through a group that drives the trigger
     * device (the app reports comb_dev_exists); trigger and response are different devices.
     */
    private String refuse(Kind kind, JSONObject request) {
        if (!"state_control_manager".equals(kind.type)) {
            return null;
        }
        int trigger = request.getIntValue("state_dev_id");
        if (device(trigger) == null) {
            return "failure";
        }
        if ("comb".equals(request.getString("control_type"))) {
            for (JSONObject single : steps(request.getIntValue("object_id"))) {
                if (single.getIntValue("dev_id") == trigger) {
                    return "comb_dev_exists";
                }
            }
        } else if (request.getIntValue("object_id") == trigger) {
            return "failure";
        }
        return null;
    }

    /** A linkage's target: a device for "single", a group for "comb". */
    private JSONObject target(String type, int id) {
        if ("single".equals(type)) {
            return device(id);
        }
        if ("comb".equals(type)) {
            return byId(combs, "comb_control_id", id);
        }
        return null;
    }

    private List<JSONObject> steps(int combId) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < singles.size(); i++) {
            if (singles.getJSONObject(i).getIntValue("comb_control_id") == combId) {
                found.add(singles.getJSONObject(i));
            }
        }
        found.sort(Comparator.comparingInt(single -> single.getIntValue("dev_seq")));
        return found;
    }

    private JSONObject combNamed(String name) {
        for (int i = 0; i < combs.size(); i++) {
            if (name.equals(combs.getJSONObject(i).getString("comb_control_name"))) {
                return combs.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject device(int id) {
        return byId(home.devices(), "dev_id", id);
    }

    /** The linkage's own fields of a request; func_value is kept as JSON text, as the app reads it. */
    private static JSONObject fields(JSONObject request) {
        JSONObject linkage = new JSONObject(true);
        linkage.putAll(request);
        for (String key : ENVELOPE) {
            linkage.remove(key);
        }
        linkage.remove("result");
        for (String key : new String[] {"func_value", "next_func_value"}) {
            if (linkage.containsKey(key)) {
                linkage.put(key, text(linkage.get(key)));
            }
        }
        return linkage;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    private static JSONObject byId(JSONArray list, String key, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue(key) == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static int nextId(JSONArray list, String key) {
        int max = 0;
        for (int i = 0; i < list.size(); i++) {
            max = Math.max(max, list.getJSONObject(i).getIntValue(key));
        }
        return max + 1;
    }
}
