package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

/**
 * The host's security part: the arming mode (disarming takes the md5 of the host's gesture), the
 * alarm sensors on its security RIU with their alarm voices, the alarm log, the alarm output
 * settings and the SMS alarm numbers. Seeded from security.json beside this file.
 * Two things happen at the house rather than in the app, so a test (or whoever runs the stand-in)
 * sets them off: {@link #pairSensor()} (a new detector learned by the security RIU) and
 * {@link #trip(String)} (a detector goes off; the host raises an alarm when it is armed for the
 * mode the host is in).
 */
public final class Security {

    /** Host mode to the sensor security_mode bit that arms a sensor in it; bit 8 (smart arming) arms it in every mode. */
    private static final String[] MODES = {"home", "out", "sleep"};
    private static final int SMART = 8;

    /** The host that started last: the stand-in plays one host at a time. */
    private static volatile Security current;

    private final Home home;
    private final JSONObject state;
    private final JSONArray sensors;
    private final JSONArray logs;
    private final JSONArray phones;

    private Security(Home home, JSONObject state) {
        this.home = home;
        this.state = state;
        this.sensors = state.getJSONArray("sensors");
        this.logs = state.getJSONArray("logs");
        this.phones = state.getJSONArray("phones");
    }

    static void install(Home home) {
        Security security = new Security(home, StandIn.seed("security.json"));
        current = security;
        home.on("security_mode_change:query", (request, asker) -> asker.send(security.mode(request, "success")));
        home.on("security_mode_change:modify", (request, asker) -> asker.send(security.changeMode(request)));
        home.on("alarm_logs_info:query", (request, asker) -> asker.send(security.queryLogs(request)));
        home.on("alarm_logs_info:delete", (request, asker) -> asker.send(
                Home.reply(request, security.logs.removeIf(log -> ((JSONObject) log).getIntValue("log_id") == request.getIntValue("log_id"))
                        ? "success" : "failure")));
        home.on("sensor_manager:query", (request, asker) -> asker.send(security.querySensors(request)));
        home.on("sensor_manager:add", (request, asker) -> asker.send(security.addSensor(request)));
        home.on("sensor_manager:modify", (request, asker) -> asker.send(security.modifySensor(request)));
        home.on("sensor_manager:delete", (request, asker) -> asker.send(
                Home.reply(request, security.sensors.remove(security.sensor(request.getString("sensor_name"))) ? "success" : "failure")));
        home.on("alarm_voice_info:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.put("voices", security.state.getJSONArray("voices"));
            asker.send(reply);
        });
        home.on("security_manager:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.putAll(security.settings());
            asker.send(reply);
        });
        home.on("security_manager:modify", (request, asker) -> {
            for (String key : security.settings().keySet()) {
                if (request.containsKey(key)) {
                    security.settings().put(key, request.getIntValue(key));
                }
            }
            JSONObject reply = Home.reply(request, "success");
            reply.putAll(security.settings());
            asker.send(reply);
        });
        home.on("sms_alarm_manager:query", (request, asker) -> {
            JSONObject reply = Home.reply(request, "success");
            reply.put("phone", security.phones);
            asker.send(reply);
        });
        home.on("sms_alarm_manager:add", (request, asker) -> asker.send(security.addPhone(request)));
        home.on("sms_alarm_manager:modify", (request, asker) -> asker.send(security.modifyPhone(request)));
        home.on("sms_alarm_manager:delete", (request, asker) -> asker.send(
                Home.reply(request, security.phones.remove(security.phone(request.getString("phone_number"))) ? "success" : "failure")));
    }

    /**
     * A new detector learned by the security RIU: the host pushes sensor_new_device_manager with
     * the RIU and the first free sensor address; the app then adds it with sensor_manager:add.
     * Returns that address.
     */
    public static String pairSensor() {
        Security security = current;
        synchronized (security.home) {
            JSONObject riu = security.state.getJSONObject("riu");
            int addr = 1;
            while (security.sensorAt(riu.getIntValue("riu_id"), String.valueOf(addr)) != null) {
                addr++;
            }
            JSONObject push = new JSONObject(true);
            push.put("msg_type", "sensor_new_device_manager");
            push.put("command", "up");
            push.put("riu_id", riu.getIntValue("riu_id"));
            push.put("riu_name", riu.getString("riu_name"));
            push.put("sensor_addr", String.valueOf(addr));
            push.put("riu_class_type", riu.getString("riu_class_type"));
            security.home.push(push);
            return String.valueOf(addr);
        }
    }

    /**
     * The named detector goes off. When the host is armed in a mode the sensor is armed for, the
     * host logs an open alarm and pushes sensor_alarm with the sensor and the alarm output
     * settings; returns whether it did.
     */
    public static boolean trip(String sensorName) {
        Security security = current;
        synchronized (security.home) {
            JSONObject sensor = security.sensor(sensorName);
            if (sensor == null || !security.armedFor(sensor.getIntValue("security_mode"))) {
                return false;
            }
            int id = 1;
            for (int i = 0; i < security.logs.size(); i++) {
                id = Math.max(id, security.logs.getJSONObject(i).getIntValue("log_id") + 1);
            }
            JSONObject log = new JSONObject(true);
            log.put("log_id", id);
            log.put("alarm_rm_from", "");
            log.put("riu_name", sensor.getString("riu_name"));
            log.put("logs_state", 1);
            log.put("sensor_name", sensorName);
            log.put("alarm_start_time", System.currentTimeMillis() / 1000);
            log.put("alarm_stop_time", 0);
            security.logs.add(log);

            JSONObject alarmed = new JSONObject(true);
            for (String key : new String[] {"sensor_name", "riu_name", "sensor_addr", "alarm_type", "alarm_delay", "alarm_sound"}) {
                alarmed.put(key, sensor.get(key));
            }
            JSONArray list = new JSONArray();
            list.add(alarmed);
            JSONObject push = new JSONObject(true);
            push.put("msg_type", "sensor_alarm");
            push.put("command", "up");
            push.put("sensors", list);
            for (String key : new String[] {"alarm_volume", "alarm_duration", "alarm_between"}) {
                push.put(key, security.settings().getIntValue(key));
            }
            security.home.push(push);
            return true;
        }
    }

    private boolean armedFor(int sensorModes) {
        String mode = state.getString("security_mode");
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) {
                return (sensorModes & (SMART | 1 << i)) != 0;
            }
        }
        return false;
    }

    private JSONObject mode(JSONObject request, String result) {
        JSONObject reply = Home.reply(request, result);
        reply.put("security_mode", state.getString("security_mode"));
        return reply;
    }

    /** Arming takes any mode; disarming needs the gesture. */
    private JSONObject changeMode(JSONObject request) {
        String mode = request.getString("security_mode");
        if ("disarm".equals(mode) && !home.gestureMatches(request.getString("password"))) {
            return mode(request, "password_error");
        }
        return mode(request, setMode(mode, request.getString("from_account")) ? "success" : "failure");
    }

    /** A scene that holds a security mode: the host sets it itself, with no gesture. */
    static void sceneMode(String mode, String from) {
        current.setMode(mode, from);
    }

    /** Puts the host in mode; disarming ends the open alarms. False for no such mode. */
    private boolean setMode(String mode, String from) {
        if (!"disarm".equals(mode) && !Arrays.asList(MODES).contains(mode)) {
            return false;
        }
        if ("disarm".equals(mode)) {
            for (int i = 0; i < logs.size(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if (log.getIntValue("logs_state") == 1) {
                    log.put("logs_state", 0);
                    log.put("alarm_stop_time", System.currentTimeMillis() / 1000);
                    log.put("alarm_rm_from", from);
                }
            }
        }
        state.put("security_mode", mode);
        return true;
    }

    /** Newest first, count from offset. */
    private JSONObject queryLogs(JSONObject request) {
        JSONArray newest = new JSONArray();
        for (int i = logs.size() - 1; i >= 0; i--) {
            newest.add(logs.get(i));
        }
        int offset = Math.min(Math.max(request.getIntValue("offset"), 0), newest.size());
        int count = request.containsKey("count") ? request.getIntValue("count") : newest.size();
        JSONObject reply = Home.reply(request, "success");
        reply.put("log_total", newest.size());
        reply.put("logs", new JSONArray(newest.subList(offset, Math.min(newest.size(), offset + count))));
        return reply;
    }

    private JSONObject querySensors(JSONObject request) {
        String name = request.getString("sensor_name");
        JSONArray found = new JSONArray();
        for (int i = 0; i < sensors.size(); i++) {
            if (Home.isEmpty(name) || name.equals(sensors.getJSONObject(i).getString("sensor_name"))) {
                found.add(sensors.get(i));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("sensors", found);
        return reply;
    }

    /** A name is unique on the host, and an address on its RIU holds one sensor. */
    private JSONObject addSensor(JSONObject request) {
        if (Home.isEmpty(request.getString("sensor_name")) || request.getIntValue("riu_id") != state.getJSONObject("riu").getIntValue("riu_id")) {
            return Home.reply(request, "failure");
        }
        if (sensor(request.getString("sensor_name")) != null) {
            return Home.reply(request, "same");
        }
        if (sensorAt(request.getIntValue("riu_id"), request.getString("sensor_addr")) != null) {
            return Home.reply(request, "exists");
        }
        JSONObject sensor = new JSONObject(true);
        store(sensor, request);
        sensors.add(sensor);
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(sensor);
        return reply;
    }

    private JSONObject modifySensor(JSONObject request) {
        JSONObject sensor = sensor(request.getString("old_sensor_name"));
        if (sensor == null) {
            return Home.reply(request, "failure");
        }
        JSONObject named = sensor(request.getString("sensor_name"));
        if (named != null && named != sensor) {
            return Home.reply(request, "same");
        }
        store(sensor, request);
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(sensor);
        return reply;
    }

    private void store(JSONObject sensor, JSONObject request) {
        JSONObject riu = state.getJSONObject("riu");
        sensor.put("riu_id", riu.getIntValue("riu_id"));
        sensor.put("sensor_addr", request.getString("sensor_addr"));
        sensor.put("sensor_name", request.getString("sensor_name"));
        sensor.put("alarm_sound", request.getString("alarm_sound"));
        sensor.put("alarm_delay", request.getIntValue("alarm_delay"));
        sensor.put("camera_addr", request.getString("camera_addr"));
        sensor.put("security_mode", request.getIntValue("security_mode"));
        sensor.put("alarm_type", request.getString("alarm_type"));
        sensor.put("riu_class_type", riu.getString("riu_class_type"));
        sensor.put("riu_name", riu.getString("riu_name"));
        sensor.put("sensor_type", request.getString("sensor_type"));
    }

    /** At most sms_limit numbers, each once. */
    private JSONObject addPhone(JSONObject request) {
        if (phone(request.getString("phone_number")) != null) {
            return Home.reply(request, "same");
        }
        if (phones.size() >= state.getIntValue("sms_limit")) {
            return Home.reply(request, "out_of_limit");
        }
        JSONObject phone = new JSONObject(true);
        phones.add(phone);
        return storePhone(phone, request);
    }

    private JSONObject modifyPhone(JSONObject request) {
        JSONObject phone = phone(request.getString("old_phone_number"));
        if (phone == null) {
            return Home.reply(request, "failure");
        }
        JSONObject numbered = phone(request.getString("phone_number"));
        if (numbered != null && numbered != phone) {
            return Home.reply(request, "same");
        }
        return storePhone(phone, request);
    }

    private JSONObject storePhone(JSONObject phone, JSONObject request) {
        phone.put("phone_number", request.getString("phone_number"));
        phone.put("name", request.getString("name"));
        phone.put("is_enable", request.getIntValue("is_enable"));
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(phone);
        return reply;
    }

    private JSONObject settings() {
        return state.getJSONObject("settings");
    }

    private JSONObject sensor(String name) {
        return find(sensors, "sensor_name", name);
    }

    private JSONObject sensorAt(int riuId, String addr) {
        for (int i = 0; i < sensors.size(); i++) {
            JSONObject sensor = sensors.getJSONObject(i);
            if (sensor.getIntValue("riu_id") == riuId && sensor.getString("sensor_addr").equals(addr)) {
                return sensor;
            }
        }
        return null;
    }

    private JSONObject phone(String number) {
        return find(phones, "phone_number", number);
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
