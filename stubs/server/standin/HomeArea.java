package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the app's home tab and device control screens: the quick panel
 * (quick_control_manager), device state queries (device_state_info) and the air detectors'
 * periodic readings (sensor_data_info_up pushes). Seed: home_area.json beside this file (the quick
 * panel, the air detectors on the home Wi-Fi that are not added yet). It also starts the weather
 * service the home tab asks ({@link Weather}, port standin.weather.port, any free port by default).
 */
final class HomeArea {

    /** The host keeps at most this many quick tiles (the app's panel holds 20). */
    static final int MAX_QUICKS = 20;
    /** How often the host reports its air detectors' readings. */
    static final long READINGS_MILLIS = 2000;

    /** Every live host; one timer reports their detectors' readings (a closed host reports to no one). */
    private static final Set<HomeArea> LIVE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static ScheduledExecutorService readings;

    private final Home home;
    private final JSONArray quicks;
    /** Air detectors that joined the home Wi-Fi and report to the host, not yet added as devices. */
    private final JSONArray detectors;

    private HomeArea(Home home, JSONObject seed) {
        this.home = home;
        this.quicks = seed.getJSONArray("quicks");
        this.detectors = seed.getJSONArray("detectors");
    }

    static void install(Home home) {
        HomeArea area = new HomeArea(home, seed());
        home.on("quick_control_manager:query", (request, asker) -> asker.send(area.queryQuicks(request)));
        home.on("quick_control_manager:modify", (request, asker) -> asker.send(area.modifyQuicks(request)));
        home.on("device_state_info:query", (request, asker) -> asker.send(area.queryStates(request)));
        Weather.start(Integer.getInteger("standin.weather.port", 0));
        reportReadings(area);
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

    /** sensor_data_info_up for the air detectors on the home Wi-Fi that are not added yet (no room). */
    private void pushReadings() {
        synchronized (home) { // the host's state changes under this lock (Home.handle)
            pushReadingsLocked();
        }
    }

    private void pushReadingsLocked() {
        for (int i = 0; i < detectors.size(); i++) {
            JSONObject detector = detectors.getJSONObject(i);
            if (!isAdded(detector.getString("dev_addr"))) {
                home.push(readings(detector));
            }
        }
    }

    private boolean isAdded(String address) {
        JSONArray devices = home.devices();
        for (int i = 0; i < devices.size(); i++) {
            if (address.equals(devices.getJSONObject(i).getString("dev_addr"))) {
                return true;
            }
        }
        return false;
    }

    /** Readings as AirCutEntity reads them: tempr and humity as measured, the others as codes 0 nice, 1 good, 2 poor. */
    private static JSONObject readings(JSONObject detector) {
        JSONObject push = new JSONObject(true);
        push.put("msg_type", "sensor_data_info_up");
        push.put("command", "up");
        for (String key : new String[] {"riu_id", "dev_addr", "dev_net_addr", "brand_logo"}) {
            push.put(key, detector.get(key));
        }
        for (String key : new String[] {"tempr", "humity", "pm25", "co2", "methanal", "airstate", "interval_time"}) {
            if (detector.containsKey(key)) {
                push.put(key, detector.get(key));
            }
        }
        return push;
    }

    private static synchronized void reportReadings(HomeArea area) {
        LIVE.add(area);
        if (readings == null) {
            readings = Executors.newSingleThreadScheduledExecutor(body -> {
                Thread thread = new Thread(body, "stand-in readings");
                thread.setDaemon(true);
                return thread;
            });
            readings.scheduleWithFixedDelay(() -> {
                HomeArea[] areas;
                synchronized (LIVE) {
                    areas = LIVE.toArray(new HomeArea[0]);
                }
                for (HomeArea live : areas) {
                    try {
                        live.pushReadings();
                    } catch (RuntimeException e) {
                        StandIn.log("readings: " + e);
                    }
                }
            }, READINGS_MILLIS, READINGS_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private static JSONObject seed() {
        try (InputStream in = HomeArea.class.getResourceAsStream("home_area.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
