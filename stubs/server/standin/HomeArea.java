package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The host's part for the app's home tab and device control screens: the quick panel
 * (quick_control_manager), device state queries (device_state_info) and the air detectors in
 * network-setup mode: they hear the app's EasyLink stand-in (UDP, port standin.easylink.port,
 * default 9103) and join when the SSID and password are the home's (home.json's "wifi"); the host then reports
 * the new detector's readings (sensor_data_info_up, no room yet). Seed: home_area.json beside this
 * file. It also starts the weather service the home tab asks ({@link Weather}, port
 * standin.weather.port, any free port by default).
 */
final class HomeArea {

    /** The host keeps at most this many quick tiles (the app's panel holds 20). */
    static final int MAX_QUICKS = 20;
    static final int EASYLINK_PORT = 9103;
    /** Joining the Wi-Fi and reaching the host takes a detector a moment. */
    static final long DETECTOR_JOIN_MS = 500;

    /** The host that started last: the stand-in plays one host at a time. */
    private static volatile HomeArea current;

    private final Home home;
    private final JSONArray quicks;
    /** Air detectors in network-setup mode, waiting for the home Wi-Fi. */
    private final JSONArray detectors;
    private final JSONObject wifi;

    private HomeArea(Home home, JSONObject seed) {
        this.home = home;
        this.quicks = seed.getJSONArray("quicks");
        this.detectors = seed.getJSONArray("detectors");
        this.wifi = home.seed.getJSONObject("wifi");
    }

    static void install(Home home) {
        HomeArea area = new HomeArea(home, StandIn.seed("home_area.json"));
        home.on("quick_control_manager:query", (request, asker) -> asker.send(area.queryQuicks(request)));
        home.on("quick_control_manager:modify", (request, asker) -> asker.send(area.modifyQuicks(request)));
        home.on("device_state_info:query", (request, asker) -> asker.send(area.queryStates(request)));
        current = area;
        StandIn.listenForProvisioning("easylink", Integer.getInteger("standin.easylink.port", EASYLINK_PORT), broadcast -> current.heard(broadcast));
        Weather.start(Integer.getInteger("standin.weather.port", 0));
    }

    /** quicks[]: the stored tiles; a device tile carries its device's class, room and current state. */
    private JSONObject queryQuicks(JSONObject request) {
        JSONArray shown = new JSONArray();
        for (int i = 0; i < quicks.size(); i++) {
            shown.add(shown(quicks.getJSONObject(i)));
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("quicks", shown);
        return reply;
    }

    /** The app sends the whole panel; it replaces the stored one. */
    private JSONObject modifyQuicks(JSONObject request) {
        JSONArray sent = request.getJSONArray("quicks");
        if (sent == null) {
            return Home.reply(request, "failure");
        }
        if (sent.size() > MAX_QUICKS) {
            return Home.reply(request, "out_of_limit");
        }
        quicks.clear();
        for (int i = 0; i < sent.size(); i++) {
            JSONObject quick = new JSONObject(true);
            quick.putAll(sent.getJSONObject(i));
            quicks.add(quick);
        }
        return queryQuicks(request);
    }

    private JSONObject shown(JSONObject quick) {
        JSONObject tile = new JSONObject(true);
        tile.putAll(quick);
        Object state = tile.get("dev_state");
        tile.put("dev_state", state == null || state instanceof String ? state : JSON.toJSONString(state));
        if ("single".equals(quick.getString("quick_control_type"))) {
            JSONObject device = device(quick.getIntValue("quick_control_id"));
            if (device == null) {
                // the device is gone: the tile has no class (the app tells the device does not exist)
                tile.remove("dev_class_type");
                tile.remove("dev_state");
            } else {
                tile.put("dev_class_type", device.getString("dev_class_type"));
                tile.put("dev_name", device.getString("dev_name"));
                tile.put("room_name", device.getString("room_name"));
                tile.put("brand_logo", device.getString("brand_logo"));
                tile.put("dev_state", device.getJSONObject("dev_state").toJSONString());
            }
        }
        return tile;
    }

    /** devices[] {dev_id} or {room_name, dev_name}: those devices with their state. */
    private JSONObject queryStates(JSONObject request) {
        JSONArray asked = request.getJSONArray("devices");
        JSONArray found = new JSONArray();
        for (int i = 0; asked != null && i < asked.size(); i++) {
            JSONObject device = home.findDevice(asked.getJSONObject(i));
            if (device != null) {
                found.add(Home.onWire(device));
            }
        }
        if (found.isEmpty()) {
            return Home.reply(request, "failure");
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("devices", found);
        return reply;
    }

    private JSONObject device(int id) {
        JSONArray devices = home.devices();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.getJSONObject(i).getIntValue("dev_id") == id) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** An EasyLink broadcast: the next detector in setup mode joins when the Wi-Fi is the home's. */
    private void heard(JSONObject broadcast) {
        JSONObject push;
        synchronized (home) {
            if (!wifi.getString("ssid").equals(broadcast.getString("ssid"))
                    || !wifi.getString("password").equals(broadcast.getString("password")) || detectors.isEmpty()) {
                StandIn.log("easylink: no air detector joins " + broadcast.getString("ssid"));
                return;
            }
            JSONObject detector = (JSONObject) detectors.remove(0);
            push = new JSONObject(true);
            push.put("msg_type", "sensor_data_info_up");
            push.put("command", "up");
            // as AirCutEntity reads them: tempr and humity measured, the others codes (0 nice, 1 good, 2 poor)
            for (String key : new String[] {"riu_id", "dev_addr", "dev_net_addr", "brand_logo", "tempr", "humity", "pm25", "co2",
                    "methanal", "airstate", "interval_time"}) {
                push.put(key, detector.get(key));
            }
        }
        Thread joining = new Thread(() -> {
            try {
                Thread.sleep(DETECTOR_JOIN_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (home) {
                home.push(push);
            }
        }, "stand-in air detector");
        joining.setDaemon(true);
        joining.start();
    }
}
