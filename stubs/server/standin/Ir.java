package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The infrared part of the home (stand-in for the host's IR functions, the IR plugs and IR modules
 * on the LAN, and the maker's IR code file server), seeded from ir.json beside this file:
 * <ul>
 * <li>Syrora IR plugs ("syrora_ir", ir_manager): the plug's temperature and humidity, its remotes
 * (home.json's devices on the plug's address) whose code files the host downloads or whose keys
 * were learned one by one (and forgotten with the remote), matching a remote from the signal of
 * the remote in the user's hand ("remote_in_hand", an NEC code sent as pulse timings), and the
 * codes the plugs send;</li>
 * <li>a plug waiting for Wi-Fi ("new_plugs"): it hears the smart-connection broadcast of the MediaTek
 * JniLoader stand-in (UDP, port {@code standin.smartconnection.port}, default 9102) and joins when
 * the SSID and password are the home's (home.json's "wifi"), then the host announces it (ir_manager:search
 * push);</li>
 * <li>IR modules ("tiqiaa": ir_manager search/config/query, ir_config_manager, brand_manager,
 * air_brand_manager, read_ir) with the host's code library ("library"): putting a module on the
 * Wi-Fi, matching a remote key by key against the appliance in front of it
 * ("appliance_in_front"), reading keys of a home-made remote;</li>
 * <li>the TV box the host drives (telecontroller_control);</li>
 * <li>the code file server (GET /update/ir/download?path=&lt;type&gt;/codes/&lt;file&gt;.txt, lines
 * "key code") at the app's own IR server setting {@code jiatianxia.ir.server} (host:port, the
 * address SyroraManager puts in file_url), started when that names this machine.</li>
 * </ul>
 * Everything the plugs and modules send is kept in order ({@link #sent()}).
 */
public final class Ir {

    private static final int SMART_CONNECTION_PORT = 9102;
    private static final long PLUG_JOIN_MS = 1000;
    private static volatile Ir current;
    private static final Map<Integer, HttpServer> codeServers = new HashMap<>();

    private final Home home;
    private final JSONObject seed;
    /** Downloaded code files in the plugs: m_keyfile to key to code. */
    private final Map<String, JSONObject> plugCodes = new HashMap<>();
    /** Learned remotes: remote_id to key to code; a studied signal waits in pending until saved. */
    private final JSONObject learned;
    private final Map<Integer, String> pending = new HashMap<>();
    private final JSONArray sent = new JSONArray();
    /** Tiqiaa matching: the candidate remotes of the brand being matched, and the one on trial. */
    private JSONArray candidates;
    private int candidate;
    private String matched;
    /** The remotes air_query listed last: air_test names one by its place in that list. */
    private JSONArray tested = new JSONArray();
    private String configResult;
    private int diyRemotes;

    private Ir(Home home, JSONObject seed) {
        this.home = home;
        this.seed = seed;
        this.learned = seed.getJSONObject("learned");
        for (Object device : home.devices()) {
            String keyfile = additional((JSONObject) device).getString("m_keyfile");
            JSONObject codes = codeFile(additional((JSONObject) device).getIntValue("device_id") + "/codes/" + keyfile + ".txt");
            if (keyfile != null && codes != null) {
                plugCodes.put(keyfile, codes);
            }
        }
    }

    static void install(Home home) {
        Ir ir = new Ir(home, StandIn.seed("ir.json"));
        current = ir;
        StandIn.listenForProvisioning("smart connection", Integer.getInteger("standin.smartconnection.port", SMART_CONNECTION_PORT), broadcast -> current.heard(broadcast));
        serveCodeFiles();
        home.on("ir_manager:query_sensor", ir::querySensor);
        home.on("ir_manager:all_keys", ir::allKeys);
        home.on("ir_manager:remote_control", ir::remoteControl);
        home.on("ir_manager:math", ir::match);
        home.on("ir_manager:add_remote", ir::addRemote);
        home.on("ir_manager:delete_remote", ir::deleteRemote);
        home.on("ir_manager:study", ir::study);
        home.on("ir_manager:test", ir::test);
        home.on("ir_manager:save_code", ir::saveCode);
        home.on("ir_manager:delete_custom_code", ir::deleteCustomCode);
        home.on("ir_manager:download", ir::download);
        home.on("ir_manager:search", ir::searchModules);
        home.on("ir_manager:config", ir::configModule);
        home.on("ir_manager:query", ir::queryModuleConfig);
        home.on("telecontroller_control:control", ir::boxKey);
        home.on("ir_config_manager:query", ir::queryModules);
        home.on("ir_config_manager:modify", ir::renameModule);
        home.on("ir_config_manager:delete", ir::deleteModule);
        home.on("ir_config_manager:send", ir::sendTrialKey);
        home.on("ir_config_manager:test", ir::answerTrial);
        home.on("ir_config_manager:download", ir::downloadMatched);
        home.on("brand_manager:query", ir::queryBrands);
        home.on("brand_manager:control", ir::startMatching);
        home.on("air_brand_manager:air_control", ir::queryModels);
        home.on("air_brand_manager:air_query", (request, asker) -> { // always an air conditioner's brand
            request.put("dev_class_type", "aircondition");
            ir.queryModels(request, asker);
        });
        home.on("air_brand_manager:air_test", ir::sendModelKey);
        home.on("air_brand_manager:air_download", ir::downloadModel);
        home.on("read_ir:ready", ir::readyDiyRemote);
        home.on("read_ir:read", ir::readKey);
        home.on("read_ir:test_key", ir::testReadKey);
        home.on("read_ir:save_key", ir::saveReadKey);
        home.on("read_ir:cancel", ir::cancelReadKey);
        home.on("read_ir:delete_remote", ir::deleteDiyRemote);
    }

    /** What the plugs, modules and the TV box have sent so far, oldest first (for the tests). */
    public static JSONArray sent() {
        Ir ir = current;
        synchronized (ir.home) {
            return (JSONArray) ir.sent.clone();
        }
    }

    // ---- Syrora IR plugs ----

    private void querySensor(JSONObject request, Home.Link asker) {
        JSONObject plug = request.containsKey("dev_id") ? home.findDevice(request) : findByName(request);
        if (plug == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", plug.getIntValue("dev_id"));
        asker.send(reply);
        JSONObject up = new JSONObject(true);
        up.put("msg_type", "ir_manager");
        up.put("command", "up");
        up.put("result", "success");
        up.put("brand", "syrora_ir");
        up.put("dev_id", plug.getIntValue("dev_id"));
        up.put("dev_state", plug.getJSONObject("dev_state").toJSONString());
        up.put("dev_additional", additional(plug).toJSONString());
        home.push(up);
    }

    /** The keys learned under remote_id, as the control screens check them before sending. */
    private void allKeys(JSONObject request, Home.Link asker) {
        JSONObject keys = learned.getJSONObject(request.getString("remote_id"));
        if (keys == null) {
            asker.send(Home.reply(request, "no key"));
            return;
        }
        JSONArray ids = new JSONArray();
        for (String key : keys.keySet()) {
            JSONObject id = new JSONObject();
            id.put("key_id", Integer.parseInt(key));
            ids.add(id);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", request.getIntValue("dev_id"));
        reply.put("keys_id", ids);
        asker.send(reply);
    }

    /**
     * A key of a remote on a plug: the code comes from the remote's learned keys (remote_id) or its
     * downloaded code file (m_keyfile); an air conditioner's file gives the code of the whole state
     * it is sent (power, mode, temperature); "no key" when the remote has no code for it.
     */
    private void remoteControl(JSONObject request, Home.Link asker) {
        JSONObject remote = home.findDevice(request);
        JSONObject extra = object(request.get("dev_additional"));
        if (remote != null && !extra.containsKey("remote_id") && !extra.containsKey("m_keyfile")) {
            extra = additional(remote);
        }
        JSONObject value = object(request.get("func_value"));
        String key = value.getString("ckey");
        JSONObject codes = extra.containsKey("remote_id") ? learned.getJSONObject(extra.getString("remote_id"))
                : plugCodes.get(extra.getString("m_keyfile"));
        String code = codes == null ? null : codes.getString(key);
        if (code == null && codes != null && !codes.isEmpty() && extra.getIntValue("device_id") == 1) {
            code = codes.getString(codes.keySet().iterator().next()).substring(0, 4)
                    + String.format("%X%X%02X", value.getIntValue("conoff"), value.getIntValue("cmode"), value.getIntValue("ctemp") + 16);
        }
        if (remote == null || code == null) {
            asker.send(Home.reply(request, "no key"));
            return;
        }
        send(plugOf(remote), remote.getIntValue("dev_id"), key, code);
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", remote.getIntValue("dev_id"));
        asker.send(reply);
    }

    /** Matching: the plug waits for a key of the remote in the user's hand and reports its pulses. */
    private void match(JSONObject request, Home.Link asker) {
        JSONObject plug = home.findDevice(request);
        if (plug == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", plug.getIntValue("dev_id"));
        reply.put("deviceid", plug.getIntValue("dev_id"));
        reply.put("maths", necTimings(seed.getString("remote_in_hand")));
        asker.send(reply);
    }

    private void addRemote(JSONObject request, Home.Link asker) {
        int remoteId = seed.getIntValue("next_remote_id");
        seed.put("next_remote_id", remoteId + 1);
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", request.getIntValue("dev_id"));
        reply.put("remote_id", remoteId);
        asker.send(reply);
    }

    /** A deleted remote's learned keys go with it (a library remote's code file stays on the plug). */
    private void deleteRemote(JSONObject request, Home.Link asker) {
        asker.send(Home.reply(request, learned.remove(request.getString("remote_id")) == null ? "failure" : "success"));
    }

    /** Learning: the plug takes in the signal of the remote in the user's hand for remote_id. */
    private void study(JSONObject request, Home.Link asker) {
        int remoteId = request.getIntValue("remote_id");
        pending.put(remoteId, seed.getString("remote_in_hand"));
        JSONObject reply = Home.reply(request, "success");
        reply.put("dev_id", request.getIntValue("dev_id"));
        reply.put("remote_id", remoteId);
        asker.send(reply);
    }

    /** Stores the studied signal as key_id of the remote; "none_hw_code" when nothing was studied. */
    private void saveCode(JSONObject request, Home.Link asker) {
        int remoteId = request.getIntValue("remote_id");
        String code = pending.remove(remoteId);
        JSONObject reply = Home.reply(request, code == null ? "none_hw_code" : "success");
        reply.put("remote_id", remoteId);
        if (code != null) {
            JSONObject keys = learned.getJSONObject(String.valueOf(remoteId));
            if (keys == null) {
                keys = new JSONObject(true);
                learned.put(String.valueOf(remoteId), keys);
            }
            keys.put(request.getString("key_id"), code);
            reply.put("key_id", request.getIntValue("key_id"));
            reply.put("learn_dev_id", remoteId);
            reply.put("deviceid", request.getIntValue("dev_id"));
        }
        asker.send(reply);
    }

    private void deleteCustomCode(JSONObject request, Home.Link asker) {
        JSONObject keys = learned.getJSONObject(request.getString("remote_id"));
        JSONArray ids = request.getJSONArray("keys_id");
        if (keys != null && ids != null) {
            for (Object id : ids) {
                keys.remove(((JSONObject) id).getString("key_id"));
            }
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("remote_id", request.getIntValue("remote_id"));
        asker.send(reply);
    }

    /** Test send: of a code format (matching), or of the first key of the device's remote. */
    private void test(JSONObject request, Home.Link asker) {
        JSONObject device = home.findDevice(request);
        if (device == null) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        if (request.containsKey("format_string")) {
            send(device, device.getIntValue("dev_id"), "test", request.getString("format_string"));
        } else {
            JSONObject keys = learned.getJSONObject(request.getString("remote_id"));
            if (keys != null && !keys.isEmpty()) {
                String key = keys.keySet().iterator().next();
                send(plugOf(device), device.getIntValue("dev_id"), key, keys.getString(key));
            }
        }
        asker.send(Home.reply(request, "success"));
    }

    /** The host fetches the remote's code file from file_url into the plug; "failure" when it can't. */
    private void download(JSONObject request, Home.Link asker) {
        JSONObject codes = fetch(request.getString("file_url"));
        JSONObject reply = Home.reply(request, codes == null ? "failure" : "success");
        reply.put("dev_id", request.getIntValue("dev_id"));
        reply.put("dev_additional", object(request.get("dev_additional")));
        if (codes != null) {
            plugCodes.put(request.getString("m_keyfile"), codes);
        }
        asker.send(reply);
    }

    /** A smart-connection broadcast: the waiting plugs join when the Wi-Fi is the home's. */
    private void heard(JSONObject broadcast) {
        synchronized (home) {
            JSONObject wifi = home.seed.getJSONObject("wifi");
            JSONArray waiting = seed.getJSONArray("new_plugs");
            if (!wifi.getString("ssid").equals(broadcast.getString("ssid"))
                    || !wifi.getString("password").equals(broadcast.getString("password")) || waiting.isEmpty()) {
                StandIn.log("smart connection: no plug joins " + broadcast.getString("ssid"));
                return;
            }
            JSONObject push = new JSONObject(true);
            push.put("msg_type", "ir_manager");
            push.put("command", "search");
            push.put("result", "success");
            push.put("brand", "syrora_ir");
            push.put("plugs", waiting.clone());
            waiting.clear();
            // joining the Wi-Fi and being found on the LAN takes the plug a moment
            Thread joining = new Thread(() -> {
                try {
                    Thread.sleep(PLUG_JOIN_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (home) {
                    home.push(push);
                }
            }, "stand-in plug joining");
            joining.setDaemon(true);
            joining.start();
        }
    }

    // ---- IR modules ("tiqiaa") and the host's code library ----

    /** ir_manager:search: the modules not yet on the Wi-Fi, and the Wi-Fi they would join. */
    private void searchModules(JSONObject request, Home.Link asker) {
        JSONObject reply = Home.reply(request, "success");
        reply.put("brand", request.getString("brand"));
        reply.put("wifissid", home.seed.getJSONObject("wifi").getString("ssid"));
        JSONArray plugs = new JSONArray();
        for (Object module : seed.getJSONArray("new_modules")) {
            JSONObject plug = new JSONObject(true);
            plug.put("name", ((JSONObject) module).getString("name"));
            plug.put("mac", ((JSONObject) module).getString("mac"));
            plugs.add(plug);
        }
        reply.put("plugs", plugs);
        asker.send(reply);
    }

    /**
     * Puts a module on the Wi-Fi; the app asks how it went (ir_manager:query) after reconnecting:
     * 0 joined, 1 already on it, -1 failed (wrong Wi-Fi or password, or no such module).
     */
    private void configModule(JSONObject request, Home.Link asker) {
        JSONObject wifi = home.seed.getJSONObject("wifi");
        String mac = object(request.get("plug")).getString("mac");
        JSONArray waiting = seed.getJSONArray("new_modules");
        configResult = "-1";
        for (Object module : seed.getJSONArray("modules")) {
            if (((JSONObject) module).getString("mac").equals(mac)) {
                configResult = "1";
            }
        }
        for (int i = 0; i < waiting.size(); i++) {
            JSONObject module = waiting.getJSONObject(i);
            if (module.getString("mac").equals(mac) && wifi.getString("ssid").equals(request.getString("wifissid"))
                    && wifi.getString("password").equals(request.getString("password"))) {
                waiting.remove(i);
                JSONObject joined = new JSONObject(true);
                joined.put("plug_token", module.getString("plug_token"));
                joined.put("device_name", module.getString("name"));
                joined.put("device_group", 1);
                joined.put("remote_id", "");
                joined.put("device_type", "");
                joined.put("wifi_name", wifi.getString("ssid"));
                joined.put("mac", mac);
                seed.getJSONArray("modules").add(joined);
                configResult = "0";
                break;
            }
        }
        asker.send(Home.reply(request, "success"));
    }

    private void queryModuleConfig(JSONObject request, Home.Link asker) {
        JSONObject reply = Home.reply(request, configResult == null ? "failure" : "success");
        reply.put("isconfig", configResult == null ? -1 : Integer.parseInt(configResult));
        asker.send(reply);
    }

    private void queryModules(JSONObject request, Home.Link asker) {
        JSONObject reply = Home.reply(request, "success");
        reply.put("devices", seed.getJSONArray("modules"));
        asker.send(reply);
    }

    private void renameModule(JSONObject request, Home.Link asker) {
        JSONObject module = module(request.getString("plug_token"));
        if (module != null) {
            module.put("device_name", request.getString("plug_newname"));
        }
        asker.send(Home.reply(request, module == null ? "failure" : "success"));
    }

    private void deleteModule(JSONObject request, Home.Link asker) {
        JSONObject module = module(request.getString("plug_token"));
        seed.getJSONArray("modules").remove(module);
        asker.send(Home.reply(request, module == null ? "failure" : "success"));
    }

    /** A page of the library's brands of dev_class_type (all on one page). */
    private void queryBrands(JSONObject request, Home.Link asker) {
        JSONArray brands = new JSONArray();
        for (Object brand : library(request.getString("dev_class_type"))) {
            JSONObject entry = new JSONObject(true);
            entry.put("id", ((JSONObject) brand).getLongValue("id"));
            entry.put("cn", ((JSONObject) brand).getString("cn"));
            entry.put("pinyin", ((JSONObject) brand).getString("pinyin"));
            brands.add(entry);
        }
        JSONObject reply = Home.reply(request, "success");
        reply.put("page", 1);
        reply.put("allpage", 1);
        reply.put("brands", brands);
        asker.send(reply);
    }

    /** The brand's remotes (air_control: models to pick; air_query: all, to test on the air conditioner). */
    private void queryModels(JSONObject request, Home.Link asker) {
        JSONObject brand = brand(request.getString("dev_class_type"), request.getLongValue("brandid"));
        JSONArray models = new JSONArray();
        if (brand != null) {
            for (Object remote : brand.getJSONArray("remotes")) {
                JSONObject model = new JSONObject(true);
                model.put("model", ((JSONObject) remote).getString("model"));
                model.put("remoteid", ((JSONObject) remote).getString("remoteid"));
                model.put("keys", keyIds((JSONObject) remote));
                models.add(model);
            }
        }
        JSONObject reply = Home.reply(request, brand == null ? "failure" : "success");
        reply.put("models", models);
        tested = JSON.parseArray(models.toJSONString()); // its own copy: fastjson writes a repeat as a $ref
        reply.put("allremote", tested);
        asker.send(reply);
    }

    /** air_test: the module sends a key of one remote so the user sees whether the appliance reacts. */
    private void sendModelKey(JSONObject request, Home.Link asker) {
        int index = request.getIntValue("remoteindex");
        JSONObject remote = index < tested.size() ? remote(tested.getJSONObject(index).getString("remoteid")) : null;
        String key = request.getString("key");
        String code = remote == null ? null : remote.getJSONObject("keys").getString(key);
        if (code != null) {
            send(module(request.getString("plug_token")), 0, key, code);
        }
        asker.send(Home.reply(request, code == null ? "no key" : "success"));
    }

    /** Downloads a library remote into the module. */
    private void downloadModel(JSONObject request, Home.Link asker) {
        JSONObject remote = remote(request.getString("remoteid"));
        JSONObject reply = Home.reply(request, remote == null || module(request.getString("plug_token")) == null ? "failure" : "success");
        reply.put("remoteid", request.getString("remoteid"));
        asker.send(reply);
    }

    /**
     * Starts matching a TV of the brand key by key: the first candidate remote and the key to try
     * (the app reads the answer as ir_config_manager/test).
     */
    private void startMatching(JSONObject request, Home.Link asker) {
        JSONObject brand = brand(request.getString("dev_class_type"), request.getLongValue("brandid"));
        candidates = brand == null ? new JSONArray() : brand.getJSONArray("remotes");
        candidate = 0;
        matched = null;
        JSONObject reply = Home.reply(request, candidates.isEmpty() ? "failure" : "success");
        reply.put("msg_type", "ir_config_manager");
        reply.put("command", "test");
        putTrial(reply);
        asker.send(reply);
    }

    /** The module sends the trial key of the candidate remote. */
    private void sendTrialKey(JSONObject request, Home.Link asker) {
        String code = candidates == null || candidate >= candidates.size() ? null
                : candidates.getJSONObject(candidate).getJSONObject("keys").getString(request.getString("key"));
        if (code != null) {
            send(module(request.getString("plug_token")), 0, request.getString("key"), code);
        }
        asker.send(Home.reply(request, code == null ? "no key" : "success"));
    }

    /**
     * The user's answer (issuccess 0: the appliance reacted): a reacting candidate is the match
     * (command "remote", ishaveremote 0); otherwise the next candidate is tried (command "test"),
     * until none is left (ishaveremote 1).
     */
    private void answerTrial(JSONObject request, Home.Link asker) {
        JSONObject reply = Home.reply(request, "success");
        if (candidates == null || candidate >= candidates.size()) {
            reply.put("command", "remote");
            reply.put("ishaveremote", 1);
        } else if (request.getIntValue("issuccess") == 0) {
            matched = candidates.getJSONObject(candidate).getString("remoteid");
            reply.put("command", "remote");
            reply.put("ishaveremote", 0);
            reply.put("remoteid", matched);
        } else if (++candidate < candidates.size()) {
            putTrial(reply);
        } else {
            reply.put("command", "remote");
            reply.put("ishaveremote", 1);
        }
        asker.send(reply);
    }

    private void downloadMatched(JSONObject request, Home.Link asker) {
        JSONObject reply = Home.reply(request, matched == null ? "failure" : "success");
        reply.put("remoteid", matched);
        asker.send(reply);
    }

    private void putTrial(JSONObject reply) {
        reply.put("remotecount", candidates.size());
        reply.put("remoteindex", candidate);
        reply.put("key", candidate < candidates.size() ? Integer.parseInt(keyIds(candidates.getJSONObject(candidate)).getString(0)) : 0);
    }

    // ---- read_ir: a home-made remote whose keys a module reads from the user's remote ----

    private void readyDiyRemote(JSONObject request, Home.Link asker) {
        JSONObject remote = new JSONObject(true);
        remote.put("id", ++diyRemotes);
        remote.put("remoteId", "diy-" + diyRemotes);
        remote.put("brand", request.getString("brand"));
        remote.put("dev_class_type", request.getString("dev_class_type"));
        remote.put("model", "");
        remote.put("plug_token", request.getString("plug_token"));
        remote.put("isScreen", request.containsKey("isScreen") ? request.getIntValue("isScreen") : 1);
        remote.put("keys", new JSONObject(true));
        seed.put("diy:" + remote.getString("remoteId"), remote);
        JSONObject reply = Home.reply(request, "success");
        reply.put("remoteId", remote.getString("remoteId"));
        reply.put("id", diyRemotes);
        reply.put("diy_remote", remote.toJSONString());
        asker.send(reply);
    }

    /** The module reads the next key the user presses on their remote ("read_codes" in turn). */
    private void readKey(JSONObject request, Home.Link asker) {
        JSONObject remote = seed.getJSONObject("diy:" + request.getString("remoteId"));
        JSONArray codes = seed.getJSONArray("read_codes");
        if (remote == null || codes.isEmpty()) {
            asker.send(Home.reply(request, remote == null ? "failure" : "timeout"));
            return;
        }
        JSONObject reply = Home.reply(request, "success");
        reply.putAll(codes.getJSONObject(remote.getJSONObject("keys").size() % codes.size()));
        reply.put("remoteId", remote.getString("remoteId"));
        reply.put("keyId", remote.getString("remoteId") + "-" + (remote.getJSONObject("keys").size() + 1));
        remote.put("reading", reply.clone());
        asker.send(reply);
    }

    private void testReadKey(JSONObject request, Home.Link asker) {
        JSONObject read = readKeyOf(request);
        if (read != null) {
            send(module(request.getString("plug_token")), 0, read.getString("keyId"), read.getString("keyValue"));
        }
        asker.send(Home.reply(request, read == null ? "failure" : "success"));
    }

    private void saveReadKey(JSONObject request, Home.Link asker) {
        JSONObject read = readKeyOf(request);
        JSONObject reply = Home.reply(request, read == null ? "failure" : "success");
        if (read != null) {
            JSONObject keys = seed.getJSONObject("diy:" + request.getString("remoteId")).getJSONObject("keys");
            JSONObject key = new JSONObject(true);
            key.put("id", keys.size() + 1);
            key.put("remoteId", request.getString("remoteId"));
            key.put("keyId", read.getString("keyId"));
            key.put("keyValue", request.getString("keyValue")); // the function the user gave the key
            key.put("freg", read.getIntValue("freg"));
            key.put("quality", read.getIntValue("quality"));
            key.put("length", read.getIntValue("data_length"));
            keys.put(read.getString("keyId"), key);
            reply.put("diy_key", key.toJSONString());
        }
        asker.send(reply);
    }

    private void cancelReadKey(JSONObject request, Home.Link asker) {
        JSONObject remote = seed.getJSONObject("diy:" + request.getString("remoteId"));
        if (remote != null) {
            remote.remove("reading");
        }
        asker.send(Home.reply(request, "success"));
    }

    private void deleteDiyRemote(JSONObject request, Home.Link asker) {
        Object removed = seed.remove("diy:" + request.getString("remoteId"));
        asker.send(Home.reply(request, removed == null ? "failure" : "success"));
    }

    private JSONObject readKeyOf(JSONObject request) {
        JSONObject remote = seed.getJSONObject("diy:" + request.getString("remoteId"));
        JSONObject read = remote == null ? null : remote.getJSONObject("reading");
        return read != null && read.getString("keyId").equals(request.getString("keyId")) ? read : null;
    }

    // ---- the TV box and the devices these screens add ----

    private void boxKey(JSONObject request, Home.Link asker) {
        send(null, 0, request.getString("key"), request.getString("key"));
    }

    /** Adds a device to a room: "exists" for a name the room has, "failure" for an unknown room. */
    // ---- helpers ----

    private void send(JSONObject from, int remote, String key, String code) {
        JSONObject signal = new JSONObject(true);
        signal.put("from", from == null ? "host" : from.containsKey("plug_token") ? from.getString("plug_token") : from.getString("dev_name"));
        signal.put("dev_id", remote);
        signal.put("key", key);
        signal.put("code", code);
        sent.add(signal);
        StandIn.log("ir: " + signal);
    }

    /** The plug a remote is on: the IR plug or remote device with the same address. */
    private JSONObject plugOf(JSONObject remote) {
        for (Object known : home.devices()) {
            JSONObject device = (JSONObject) known;
            String type = device.getString("dev_class_type");
            if (("ir_socket".equals(type) || "ir_remote".equals(type))
                    && device.getString("dev_addr").equals(remote.getString("dev_addr"))) {
                return device;
            }
        }
        return remote;
    }

    private JSONObject findByName(JSONObject request) {
        for (Object known : home.devices()) {
            JSONObject device = (JSONObject) known;
            if (device.getString("room_name").equals(request.getString("room_name"))
                    && device.getString("dev_name").equals(request.getString("dev_name"))) {
                return device;
            }
        }
        return null;
    }

    private JSONObject module(String token) {
        for (Object module : seed.getJSONArray("modules")) {
            if (((JSONObject) module).getString("plug_token").equals(token)) {
                return (JSONObject) module;
            }
        }
        return null;
    }

    private JSONArray library(String type) {
        JSONArray brands = seed.getJSONObject("library").getJSONArray("aircondition".equals(type) ? "aircondition" : "TV");
        return brands == null ? new JSONArray() : brands;
    }

    private JSONObject brand(String type, long id) {
        for (Object brand : library(type)) {
            if (((JSONObject) brand).getLongValue("id") == id) {
                return (JSONObject) brand;
            }
        }
        return null;
    }

    private JSONObject remote(String remoteId) {
        for (String type : new String[] {"TV", "aircondition"}) {
            for (Object brand : library(type)) {
                for (Object remote : ((JSONObject) brand).getJSONArray("remotes")) {
                    if (((JSONObject) remote).getString("remoteid").equals(remoteId)) {
                        return (JSONObject) remote;
                    }
                }
            }
        }
        return null;
    }

    private static JSONArray keyIds(JSONObject remote) {
        return new JSONArray(new java.util.ArrayList<>(remote.getJSONObject("keys").keySet()));
    }

    private static JSONObject additional(JSONObject device) {
        return object(device.get("dev_additional"));
    }

    /** A value that comes as an object or as JSON text (or nothing), as an object. */
    private static JSONObject object(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) ((JSONObject) value).clone();
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String && ((String) value).trim().startsWith("{")) {
            return JSON.parseObject((String) value, Feature.OrderedField);
        }
        return new JSONObject(true);
    }

    /** An NEC code as the pulse timings a plug measures: header, 32 mark/space bits, stop mark. */
    private static JSONArray necTimings(String hex) {
        JSONArray timings = new JSONArray();
        timings.add(9000);
        timings.add(4500);
        long code = Long.parseLong(hex, 16);
        for (int bit = 31; bit >= 0; bit--) {
            timings.add(560);
            timings.add((code >> bit & 1) == 1 ? 1690 : 560);
        }
        timings.add(560);
        return timings;
    }

    private JSONObject codeFile(String path) {
        return seed.getJSONObject("code_files").getJSONObject(path);
    }

    /** GETs a code file ("key code" lines); null when the server does not have it or can't be reached. */
    private static JSONObject fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            JSONObject codes = new JSONObject(true);
            try (InputStream in = connection.getInputStream()) {
                for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
                    String[] keyAndCode = line.trim().split(" ");
                    if (keyAndCode.length == 2) {
                        codes.put(keyAndCode[0], keyAndCode[1]);
                    }
                }
            }
            return codes;
        } catch (IOException | RuntimeException e) {
            StandIn.log("ir: download " + url + ": " + e);
            return null;
        }
    }

    /** The code file server, once per address, when the app's IR server setting names this machine. */
    private static synchronized void serveCodeFiles() {
        String[] server = System.getProperty("jiatianxia.ir.server", "203.0.113.5:8084").split(":");
        int port = Integer.parseInt(server[1]);
        if (!("127.0.0.1".equals(server[0]) || "localhost".equals(server[0])) || codeServers.containsKey(port)) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/update/ir/download", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String path = query == null || !query.startsWith("path=") ? ""
                        : URLDecoder.decode(query.substring("path=".length()), "UTF-8");
                JSONObject codes = current.codeFile(path);
                StringBuilder body = new StringBuilder();
                if (codes != null) {
                    for (String key : codes.keySet()) {
                        body.append(key).append(' ').append(codes.getString(key)).append('\n');
                    }
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(codes == null ? 404 : 200, codes == null ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            http.start();
            codeServers.put(port, http);
            StandIn.log("ir code files on 127.0.0.1:" + port);
        } catch (IOException e) {
            StandIn.log("ir code files: " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
