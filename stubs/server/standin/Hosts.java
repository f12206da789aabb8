package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import xhc.smarthome.Aes128;

/**
 * Stands in for the host's own settings (name, gesture password, Wi-Fi, Ethernet, backup, work
 * mode, ZigBee network, RIU modules and PAN ID, its access point) and for two devices that are not
 * yet on the home network: the small host, found and given the home Wi-Fi over UDP 9101, and the
 * mini host, given the home Wi-Fi over UDP 9100. State comes from hosts.json (kept in the seed as
 * "hosts"); "air" lists the Wi-Fi networks in reach with their passwords.
 */
final class Hosts {

    private final Home home;
    private final JSONObject state;
    private final JSONObject host;
    /** The rooms and devices of the last system_data_backup, or null. */
    private JSONObject backup;

    private Hosts(Home home, JSONObject state) {
        this.home = home;
        this.state = state;
        this.host = state.getJSONObject("host");
    }

    static void install(Home home) {
        JSONObject state = StandIn.seed("hosts.json");
        home.seed.put("hosts", state);
        Hosts hosts = new Hosts(home, state);
        home.on("controller_info_manager:query", (request, asker) -> asker.send(hosts.hostInfo(Home.reply(request, "success"))));
        home.on("controller_info_manager:modify", (request, asker) -> asker.send(hosts.rename(request)));
        home.on("system_password_manager:modify", (request, asker) -> asker.send(hosts.changePassword(request)));
        home.on("wifi_config_connect:query", (request, asker) -> asker.send(hosts.wifiList(request)));
        home.on("wifi_config_connect:connect", (request, asker) -> asker.send(hosts.wifiConnect(request)));
        home.on("ethernet_config_connect:query", (request, asker) -> asker.send(hosts.ethernet(request, false)));
        home.on("ethernet_config_connect:setting", (request, asker) -> asker.send(hosts.ethernet(request, true)));
        home.on("system_data_backup:request", (request, asker) -> asker.send(hosts.backup(request)));
        home.on("system_data_recovery:request", (request, asker) -> asker.send(hosts.recover(request)));
        home.on("zigbee_network_config:query", (request, asker) -> asker.send(hosts.zigbee(request, false)));
        home.on("zigbee_network_config:control", (request, asker) -> asker.send(hosts.zigbee(request, true)));
        home.on("host_work_mode_manager:query", (request, asker) -> asker.send(hosts.workModes(request)));
        home.on("host_work_mode_config:config", (request, asker) -> asker.send(hosts.setWorkMode(request)));
        home.on("riu_class_info:query", (request, asker) -> asker.send(hosts.riuClasses(request)));
        home.on("riu_state_info:query", (request, asker) -> asker.send(hosts.riuStates(request)));
        home.on("zigbee_panid_info:query", (request, asker) -> asker.send(hosts.panId(request, false)));
        home.on("zigbee_panid_info:modify", (request, asker) -> asker.send(hosts.panId(request, true)));
        home.on("wifi_setting:modify", (request, asker) -> asker.send(hosts.accessPoint(request)));
        // the mini host, over UDP 9100 (StandIn hands it every datagram that is not a search)
        home.on("wifi_setting:config", (request, asker) -> asker.send(joinWifi(state, state.getJSONObject("mini_host"), request, "ssid", "password")));
    }

    /** controller_info_manager:query -> displayname, server_ip, control_dev_type, account */
    private JSONObject hostInfo(JSONObject reply) {
        reply.put("displayname", home.displayname());
        reply.put("server_ip", host.getJSONObject("ethernet").getString("ip"));
        reply.put("control_dev_type", home.host().getIntValue("control_dev_type"));
        reply.put("account", home.account());
        return reply;
    }

    /** controller_info_manager:modify {displayname, account?, password? (md5 of the gesture)} */
    private JSONObject rename(JSONObject request) {
        String name = request.getString("displayname");
        if (!isThisHost(request) || Home.isEmpty(name)) {
            return Home.reply(request, "failure");
        }
        if (request.containsKey("password") && !home.gestureMatches(request.getString("password"))) {
            return Home.reply(request, "password_error");
        }
        home.host().put("displayname", name);
        return hostInfo(Home.reply(request, "success"));
    }

    /** system_password_manager:modify {password, new_password}: both md5 of gestures. */
    private JSONObject changePassword(JSONObject request) {
        String next = request.getString("new_password");
        if (!home.gestureMatches(request.getString("password"))) {
            return Home.reply(request, "password_error");
        }
        if (Home.isEmpty(next)) {
            return Home.reply(request, "failure");
        }
        home.host().put("gesture_md5", next);
        return Home.reply(request, "success");
    }

    /** wifi_config_connect:query -> wifis[{ssid, level, config yes|no}], connect_ssid */
    private JSONObject wifiList(JSONObject request) {
        JSONArray wifis = new JSONArray();
        JSONArray saved = host.getJSONArray("saved_ssids");
        for (int i = 0; i < air().size(); i++) {
            JSONObject network = air().getJSONObject(i);
            JSONObject wifi = new JSONObject(true);
            wifi.put("ssid", network.getString("ssid"));
            wifi.put("level", network.getIntValue("level"));
            wifi.put("config", saved.contains(network.getString("ssid")) ? "yes" : "no");
            wifis.add(wifi);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("wifis", wifis);
        reply.put("connect_ssid", host.getString("wifi_ssid"));
        return reply;
    }

    /** wifi_config_connect:connect {wifi_ssid, wifi_passwork}: the host joins and keeps the network. */
    private JSONObject wifiConnect(JSONObject request) {
        JSONObject reply = joinWifi(state, host, request, "wifi_ssid", "wifi_passwork");
        String ssid = host.getString("wifi_ssid");
        if ("success".equals(reply.getString("result")) && !host.getJSONArray("saved_ssids").contains(ssid)) {
            host.getJSONArray("saved_ssids").add(ssid);
        }
        return reply;
    }

    /** A device joins a network in reach when the password is right; it then keeps its ssid as wifi_ssid. */
    private static JSONObject joinWifi(JSONObject state, JSONObject device, JSONObject request, String ssidKey, String passwordKey) {
        String ssid = request.getString(ssidKey);
        JSONArray air = state.getJSONArray("air");
        for (int i = 0; i < air.size(); i++) {
            JSONObject network = air.getJSONObject(i);
            if (network.getString("ssid").equals(ssid)) {
                if (!network.getString("password").equals(request.getString(passwordKey))) {
                    return Home.reply(request, "password_error");
                }
                device.put("wifi_ssid", ssid);
                return Home.reply(request, "success");
            }
        }
        return Home.reply(request, "failure");
    }

    /** ethernet_config_connect:query / :setting {ip_type, ip, gateway, network, dns} -> the same fields */
    private JSONObject ethernet(JSONObject request, boolean set) {
        JSONObject ethernet = host.getJSONObject("ethernet");
        if (set) {
            if (!"static".equals(request.getString("ip_type")) && !"dynamic".equals(request.getString("ip_type"))) {
                return Home.reply(request, "failure");
            }
            for (String key : ethernet.keySet()) {
                ethernet.put(key, request.getString(key));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(ethernet);
        return reply;
    }

    /** system_data_backup:request: the rooms and devices go to the SD card ("no_scard" without one). */
    private JSONObject backup(JSONObject request) {
        if (!host.getBooleanValue("scard")) {
            return Home.reply(request, "no_scard");
        }
        backup = new JSONObject();
        backup.put("rooms", copy(home.rooms()));
        backup.put("devices", copy(home.devices()));
        return Home.reply(request, "success");
    }

    /** system_data_recovery:request: the last backup replaces the rooms and devices. */
    private JSONObject recover(JSONObject request) {
        if (!host.getBooleanValue("scard")) {
            return Home.reply(request, "no_scard");
        }
        if (backup == null) {
            return Home.reply(request, "failure");
        }
        home.rooms().clear();
        home.rooms().addAll(copy(backup.getJSONArray("rooms")));
        home.devices().clear();
        home.devices().addAll(copy(backup.getJSONArray("devices")));
        return Home.reply(request, "success");
    }

    /**
     * zigbee_network_config:query / :control {func_command, account?} -> func_command; the reply
     * comes from the host's account (HostInfoActivity checks it).
     */
    private JSONObject zigbee(JSONObject request, boolean set) {
        String command = request.getString("func_command");
        if (!isThisHost(request) || (set && !"on".equals(command) && !"off".equals(command))) {
            return Home.reply(request, "failure");
        }
        if (set) {
            host.put("zigbee", command);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("from_account", home.account());
        reply.put("func_command", host.getString("zigbee"));
        return reply;
    }

    /** host_work_mode_manager:query -> hosts[{account, control_dev_type, displayname, host_work_mode, ip}] */
    private JSONObject workModes(JSONObject request) {
        JSONObject entry = new JSONObject(true);
        entry.put("account", home.account());
        entry.put("control_dev_type", home.host().getIntValue("control_dev_type"));
        entry.put("displayname", home.displayname());
        entry.put("host_work_mode", host.getIntValue("host_work_mode"));
        entry.put("ip", host.getJSONObject("ethernet").getString("ip"));
        JSONArray hosts = new JSONArray();
        hosts.add(entry);
        JSONObject reply = Home.reply(request, "success");
        reply.put("hosts", hosts);
        return reply;
    }

    /** host_work_mode_config:config {account, host_work_mode 0 host / 1 slave / 2 normal} */
    private JSONObject setWorkMode(JSONObject request) {
        Integer mode = request.getInteger("host_work_mode");
        if (!isThisHost(request) || mode == null || mode < 0 || mode > 2) {
            return Home.reply(request, "failure");
        }
        host.put("host_work_mode", mode);
        return Home.reply(request, "success");
    }

    /** riu_class_info:query {riu_class_type, riu_group_by} -> riu_class[...] */
    private JSONObject riuClasses(JSONObject request) {
        String type = request.getString("riu_class_type");
        JSONArray found = new JSONArray();
        JSONArray classes = state.getJSONArray("riu_classes");
        for (int i = 0; i < classes.size(); i++) {
            if (Home.isEmpty(type) || type.equals(classes.getJSONObject(i).getString("riu_class_type"))) {
                found.add(classes.getJSONObject(i));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("riu_class", found);
        return reply;
    }

    /** riu_state_info:query -> rius[{riu_id, state (1 = working)}] */
    private JSONObject riuStates(JSONObject request) {
        JSONArray states = new JSONArray();
        JSONArray rius = home.seed.getJSONArray("rius");
        for (int i = 0; i < rius.size(); i++) {
            JSONObject entry = new JSONObject(true);
            entry.put("riu_id", rius.getJSONObject(i).getIntValue("riu_id"));
            entry.put("state", rius.getJSONObject(i).getIntValue("riu_state"));
            states.add(entry);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("rius", states);
        return reply;
    }

    /**
     * zigbee_panid_info:query / :modify {riu_id, pan_id (hex), password (md5 of the gesture, modify)}
     * -> pan_id, version of that ZigBee module.
     */
    private JSONObject panId(JSONObject request, boolean set) {
        JSONObject module = state.getJSONObject("panids").getJSONObject(request.getString("riu_id"));
        if (module == null) {
            return Home.reply(request, "failure");
        }
        if (set) {
            if (!home.gestureMatches(request.getString("password"))) {
                return Home.reply(request, "password_error");
            }
            int value;
            try {
                value = Integer.parseInt(request.getString("pan_id"), 16);
            } catch (NumberFormatException e) {
                return Home.reply(request, "failure");
            }
            if (value < 1 || value > 0x3FFF) {
                return Home.reply(request, "out_of_limit");
            }
            module.put("pan_id", request.getString("pan_id").toUpperCase());
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("riu_id", request.getIntValue("riu_id"));
        reply.put("pan_id", module.getString("pan_id"));
        reply.put("version", module.getString("version"));
        return reply;
    }

    /** wifi_setting:modify {ssid, password}: the host's own access point; an empty field stays as it is. */
    private JSONObject accessPoint(JSONObject request) {
        String ssid = request.getString("ssid");
        String password = request.getString("password");
        if (Home.isEmpty(ssid) && Home.isEmpty(password)) {
            return Home.reply(request, "failure");
        }
        if (!Home.isEmpty(password) && (password.length() < 8 || password.length() > 63)) {
            return Home.reply(request, "failure");
        }
        if (!Home.isEmpty(ssid)) {
            host.put("ap_ssid", ssid);
        }
        if (!Home.isEmpty(password)) {
            host.put("ap_password", password);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("ssid", host.getString("ap_ssid"));
        return reply;
    }

    private boolean isThisHost(JSONObject request) {
        String account = request.getString("account");
        return Home.isEmpty(account) || account.equals(home.account());
    }

    private JSONArray air() {
        return state.getJSONArray("air");
    }

    private static JSONArray copy(JSONArray array) {
        return (JSONArray) JSON.parse(array.toJSONString(), Feature.OrderedField);
    }

    /**
     * The small host's UDP link on port: 14-byte head "xhcA9Protocol\0", 4-byte little-endian
     * length, Aes128 JSON. The app's socket is bound to the same port (both reuse it), so answers
     * go out as broadcasts, which reach every socket on the port; this socket skips what is not
     * from a phone. Closing the returned socket stops it.
     */
    static Closeable smallHost(Home home, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(port));
        Thread thread = new Thread(() -> serveSmallHost(home, socket), "stand-in small host");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private static final byte[] SMALL_HEAD = (Wire.LAN_FLAG + "\0").getBytes(StandardCharsets.US_ASCII);

    private static void serveSmallHost(Home home, DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length <= SMALL_HEAD.length + 4 || !Arrays.equals(Arrays.copyOf(data, SMALL_HEAD.length), SMALL_HEAD)) {
                    continue;
                }
                int length = ByteBuffer.wrap(data, SMALL_HEAD.length, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] json = length == data.length - SMALL_HEAD.length - 4
                        ? Aes128.getDataDecode(Arrays.copyOfRange(data, SMALL_HEAD.length + 4, data.length)) : null;
                JSONObject request = json == null ? null : StandIn.parse(new String(json, StandardCharsets.UTF_8));
                if (request == null || !"phone".equals(request.getString("from_role"))) {
                    continue;
                }
                JSONObject reply;
                synchronized (home) {
                    reply = answerSmallHost(home, request, socket.getLocalPort());
                }
                if (reply == null) {
                    StandIn.log("small host: no handler for " + request.getString("msg_type") + ":" + request.getString("command"));
                    continue;
                }
                StandIn.log("small host <- " + request.getString("msg_type") + " -> "
                        + (reply.containsKey("result") ? reply.getString("result") : reply.getString("server_ip")));
                byte[] body = Aes128.setDataEncode(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                byte[] frame = ByteBuffer.allocate(SMALL_HEAD.length + 4 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                        .put(SMALL_HEAD).putInt(body.length).put(body).array();
                socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("255.255.255.255"), socket.getLocalPort()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    StandIn.log("small host: " + e.getMessage());
                }
            }
        }
    }

    /**
     * search -> {server_ip (its access point address until it has the home Wi-Fi), mac, gatename,
     * port, type}; wifi_manager:setting {ssid, password} joins the home Wi-Fi;
     * gateway_manager:setting {client} keeps the client flag.
     */
    private static JSONObject answerSmallHost(Home home, JSONObject request, int port) {
        JSONObject small = home.seed.getJSONObject("hosts").getJSONObject("small_host");
        String type = request.getString("msg_type");
        String command = request.getString("command");
        JSONObject reply;
        if ("search".equals(type)) {
            reply = new JSONObject(true);
            reply.put("msg_type", "search");
            reply.put("server_ip", Home.isEmpty(small.getString("wifi_ssid")) ? small.getString("ap_ip") : small.getString("lan_ip"));
            reply.put("mac", small.getString("mac"));
            reply.put("gatename", small.getString("gatename"));
            reply.put("port", port);
            reply.put("type", small.getIntValue("type"));
        } else if ("wifi_manager".equals(type) && "setting".equals(command)) {
            reply = joinWifi(home.seed.getJSONObject("hosts"), small, request, "ssid", "password");
        } else if ("gateway_manager".equals(type) && "setting".equals(command)) {
            if (request.getInteger("client") == null) {
                reply = Home.reply(request, "failure");
            } else {
                small.put("client", request.getIntValue("client"));
                reply = Home.reply(request, "success");
            }
        } else {
            return null;
        }
        reply.put("from_role", "smarthome");
        reply.put("from_account", small.getString("account"));
        return reply;
    }
}
