package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * The media part of the home: the background-music boxes on the LAN that the host finds
 * (new_device_manager:search, one answer per box), the host's firmware update (system_update
 * query/update, then the "update" push when the new firmware is in) and the cameras. The cameras
 * are not the host's: the EZ camera cloud's device list and the IxmeTra P2P cameras live in the
 * app's SDK stand-ins (com.videogo EZOpenSDK, vstc2 NativeCaller), which this program fills from
 * its seed when it starts, in the same JVM (the tests run it so). Seed: media.json beside this
 * file.
 * <p>
 * The host's interface modules (RIUs) of this part, the music boxes' and the camera cloud's, join
 * the host's list of modules (the devices part's), which answers riu_manager and
 * device_class_info queries.
 */
final class Media {

    /** How long the host takes to fetch and install new firmware. */
    static final long FIRMWARE_INSTALL_MILLIS = 500;

    private final Home home;
    private final JSONObject state;

    private Media(Home home, JSONObject state) {
        this.home = home;
        this.state = state;
    }

    static void install(Home home) {
        Media media = new Media(home, StandIn.seed("media.json"));
        home.on("new_device_manager:search", media::searchBoxes);
        home.on("system_update:query", (request, asker) -> asker.send(media.firmware(request)));
        home.on("system_update:update", (request, asker) -> asker.send(media.update(request)));
        // the music boxes' and the camera cloud's modules join the host's (the devices part's list)
        home.seed.getJSONArray("rius").addAll(media.state.getJSONArray("rius"));
        media.playCameras();
    }

    // ---- background music

    /** The boxes of the music RIU answer the search, each on its own; another RIU has none. */
    private void searchBoxes(JSONObject request, Home.Link asker) {
        if (request.getIntValue("riu_id") != state.getIntValue("music_riu_id")) {
            asker.send(Home.reply(request, "failure"));
            return;
        }
        JSONArray boxes = state.getJSONArray("music_boxes");
        for (int i = 0; i < boxes.size(); i++) {
            JSONObject reply = Home.reply(request, "success");
            reply.putAll(boxes.getJSONObject(i));
            asker.send(reply);
        }
    }

    // ---- firmware

    /**
     * err "2": the host could ask its update server. update 0 with the version, path and notes
     * of newer firmware, or 1 with the running version when there is none.
     */
    private JSONObject firmware(JSONObject request) {
        JSONObject firmware = state.getJSONObject("firmware");
        JSONObject available = firmware.getJSONObject("available");
        boolean newer = available != null && !available.getString("version").equals(firmware.getString("version"));
        JSONObject reply = Home.reply(request, "success");
        reply.put("err", "2");
        reply.put("sysVersion", newer ? available.getString("version") : firmware.getString("version"));
        reply.put("update", newer ? 0 : 1);
        reply.put("path", newer ? available.getString("path") : "");
        reply.put("info", newer ? available.getJSONArray("info").toJSONString() : "[]");
        return reply;
    }

    /**
     * The firmware at path is fetched and installed: "downing" now, and the "update" push with
     * "success" once the host runs it. A path the host does not offer fails.
     */
    private JSONObject update(JSONObject request) {
        JSONObject firmware = state.getJSONObject("firmware");
        JSONObject available = firmware.getJSONObject("available");
        if (available == null || !available.getString("path").equals(request.getString("path"))) {
            return Home.reply(request, "failure");
        }
        if (!firmware.getBooleanValue("installing")) {
            firmware.put("installing", true);
            Thread installer = new Thread(() -> install(available), "standin-firmware");
            installer.setDaemon(true);
            installer.start();
        }
        return Home.reply(request, "downing");
    }

    private void install(JSONObject available) {
        try {
            Thread.sleep(FIRMWARE_INSTALL_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (home) { // the host's state changes under this lock (Home.handle)
            JSONObject firmware = state.getJSONObject("firmware");
            firmware.put("version", available.getString("version"));
            firmware.put("installing", false);
            JSONObject push = new JSONObject(true);
            push.put("msg_type", "system_update");
            push.put("command", "update");
            push.put("result", "success");
            home.push(push);
        }
    }

    // ---- cameras

    /** Puts the seed's cameras in the EZ camera cloud and within the P2P library's reach. */
    private void playCameras() {
        List<EZDeviceInfo> cloud = new ArrayList<>();
        JSONArray ez = state.getJSONArray("ez_cameras");
        for (int i = 0; i < ez.size(); i++) {
            JSONObject camera = ez.getJSONObject(i);
            cloud.add(new EZDeviceInfo(camera.getString("deviceName"), camera.getString("deviceSerial"),
                    camera.getIntValue("detectorNum")));
        }
        EZOpenSDK.getInstance().setDeviceList(cloud);

        NativeCaller.clearCameras();
        JSONArray p2p = state.getJSONArray("ixmetra_cameras");
        for (int i = 0; i < p2p.size(); i++) {
            JSONObject camera = p2p.getJSONObject(i);
            String uid = camera.getString("uid");
            NativeCaller.addCamera(uid, camera.getString("user"), camera.getString("pwd"),
                    camera.getBooleanValue("online"), camera.getIntValue("width"), camera.getIntValue("height"));
            JSONArray networks = camera.getJSONArray("networks");
            for (int j = 0; j < networks.size(); j++) {
                JSONObject network = networks.getJSONObject(j);
                NativeCaller.addNetwork(uid, network.getString("ssid"), network.getString("mac"),
                        network.getIntValue("security"), network.getIntValue("dbm"), network.getIntValue("channel"));
            }
        }
    }
}
