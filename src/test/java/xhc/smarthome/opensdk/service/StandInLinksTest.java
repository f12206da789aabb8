package xhc.smarthome.opensdk.service;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.testsupport.Services;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;
import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.common.XhczAPI;
import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's LAN and cloud links against the stand-in host and cloud (stubs/server), on loopback. */
@RunWith(RobolectricTestRunner.class)
public class StandInLinksTest {

    private static final String PHONE = "phone-1";

    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> cloudReplies = new LinkedBlockingQueue<>();
    private final XhcGetDataBackListener listener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String msgType, String command, String msg) {
            replies.add(msgType + "/" + command + " " + msg);
        }

        @Override
        public void IDataBackError(String error, String msg) {
            replies.add("error " + error);
        }
    };
    private JSONObject seed;
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        XhczAPI.getInstance(RuntimeEnvironment.getApplication()).init(PHONE, "phone");
        Services.run();
        seed = StandIn.seed();
        // the app searches on UDP 9100; the host's TCP port comes back in the search answer
        standIn = StandIn.start(9100, 0, Integer.getInteger("jiatianxia.cloud.port"));
    }

    @After
    public void tearDown() {
        SocketServer.setToUsername(null);
        SocketServer.disConnectRemoteServer();
        if (standIn != null) {
            standIn.close();
        }
        // the SDK notices the host link drop by itself; disConnectServer would leave a "disconnect"
        // queued (or reconnect the phone) for the next test's link
        Services.waitFor(() -> !SocketServer.isConnectMainControlServer(), 5000);
        Services.reset();
    }

    @Test
    public void searchFindsTheHostAndTheGestureLogsInThenDevicesAreListed() throws Exception {
        BlockingQueue<org.json.JSONObject> found = new LinkedBlockingQueue<>();
        SocketServer.setSearchDeviceResult(found::add);
        SocketServer.searchMainControl();
        org.json.JSONObject host = found.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer to the search broadcast", host);
        assertEquals(seed.getJSONObject("host").getString("account"), host.getString("from_account"));
        assertEquals(standIn.lanPort(), host.getInt("server_port"));

        SocketServer.ConnectServer(host.getString("server_ip"), host.getInt("server_port"), gesture(), PHONE, host.getString("displayname"));
        assertTrue(Services.waitFor(SocketServer::isConnectMainControlServer, 5000));

        JSONObject reply = hostReply(request("device_manager", "query", "room_name", "", "dev_name", "", "query_all", "no"), "device_manager/query");
        assertEquals(PHONE, reply.getString("from_account"));
        assertEquals(names(seed.getJSONArray("devices")), names(reply.getJSONArray("devices")));
        assertEquals("off", JSON.parseObject(reply.getJSONArray("devices").getJSONObject(0).getString("dev_state")).getString("power"));
    }

    @Test
    public void aWrongGestureIsRefused() {
        SocketServer.ConnectServer("127.0.0.1", standIn.lanPort(), "9999", PHONE, "Home host");
        assertTrue(Services.waitFor(() -> broadcastSent(XHCApplication.XHC_SMARTHOME_PASSWORD_ERROR), 5000));
        assertFalse(SocketServer.isConnectMainControlServer());
    }

    @Test
    public void aDeviceControlIsAnsweredThenItsNewStateIsPushedUp() throws Exception {
        SocketServer.ConnectServer("127.0.0.1", standIn.lanPort(), gesture(), PHONE, "Home host");
        assertTrue(Services.waitFor(SocketServer::isConnectMainControlServer, 5000));

        HashMap<String, Object> control = request("device_control", "control", "room_name", "Living room",
                "device_name", "Ceiling light", "func_command", "on");
        control.put("func_value", new org.json.JSONObject().put("value", 100));
        hostReply(control, "device_control/control");
        JSONObject device = waitForReply("device_state_info/up").getJSONArray("devices").getJSONObject(0);
        assertEquals("Ceiling light", device.getString("dev_name"));
        JSONObject state = JSON.parseObject(device.getString("dev_state"));
        assertEquals("on", state.getString("power"));
        assertEquals(100, state.getIntValue("value"));
    }

    @Test
    public void registeringThenLoggingInGivesZeroAndAWrongPasswordItsCode() throws Exception {
        connectCloud();
        String phone = "13900000002";
        assertEquals(0, cloud(1024, "phone", phone, "type", 0, "regtype", 3));
        assertEquals(0, cloud(1025, "phone", phone, "passwd", "secret", "regtype", 3, "athurity", 2,
                "checkcode", seed.getString("check_code")));
        assertEquals(0, cloud(1026, "account", phone, "passwd", "secret", "logintype", 0, "type", 3));
        assertEquals(54, cloud(1026, "account", phone, "passwd", "wrong", "logintype", 0, "type", 3));
    }

    @Test
    public void aRelayedRequestComesBackAs1100ToTheListener() throws Exception {
        JSONObject account = seed.getJSONArray("accounts").getJSONObject(0);
        String hostAccount = seed.getJSONObject("host").getString("account");
        connectCloud();
        assertEquals(0, cloud(1026, "account", account.getString("username"), "passwd", account.getString("password")));
        SocketServer.setFromUsername(account.getString("username"));
        SocketServer.setToUsername(hostAccount);

        JSONObject reply = hostReply(request("room_manager", "query", "room_name", ""), "room_manager/query");
        assertEquals(seed.getJSONArray("rooms"), reply.getJSONArray("rooms"));
        JSONObject packet = cloudReply(1100);
        assertEquals(hostAccount, packet.getString("fromusername"));
        assertEquals(account.getString("username"), packet.getString("tousername"));
    }

    private String gesture() {
        return seed.getJSONObject("host").getString("gesture");
    }

    private void connectCloud() {
        SocketServer.ConnectRemoteServer();
        assertTrue(Services.waitFor(() -> broadcastSent(XHCApplication.XHC_SMARTHOME_CONNECT_REMOTE_SERVER_BROADCAST), 5000));
    }

    /** Sends a numbered cloud command as the app does and returns the result of its answer. */
    private int cloud(int cmd, Object... fields) throws Exception {
        HashMap<String, Object> request = new HashMap<>();
        request.put("cmd", cmd);
        for (int i = 0; i < fields.length; i += 2) {
            request.put((String) fields[i], fields[i + 1]);
        }
        XhcSendData.sendMessageToserver(request, (XhcGetRemoteDataListener) (id, error, data) -> cloudReplies.add(JSON.parseObject(data)));
        Services.run();
        return cloudReply(cmd).getIntValue("result");
    }

    private JSONObject cloudReply(int cmd) throws Exception {
        for (JSONObject reply; (reply = cloudReplies.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (reply.getIntValue("cmd") == cmd) {
                return reply;
            }
        }
        throw new AssertionError("no cloud answer " + cmd);
    }

    private static HashMap<String, Object> request(String msgType, String command, String... fields) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("msg_type", msgType);
        request.put("command", command);
        request.put("from_role", "phone");
        request.put("from_account", PHONE);
        for (int i = 0; i < fields.length; i += 2) {
            request.put(fields[i], fields[i + 1]);
        }
        return request;
    }

    /** Sends a host message through the SDK and returns the success reply of the given type/command. */
    private JSONObject hostReply(HashMap<String, Object> request, String typeAndCommand) throws Exception {
        XhcSendData.sendMessage(request, listener);
        Services.run();
        return waitForReply(typeAndCommand);
    }

    private JSONObject waitForReply(String typeAndCommand) throws Exception {
        for (String reply; (reply = replies.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (reply.startsWith(typeAndCommand + " ")) {
                return JSON.parseObject(reply.substring(typeAndCommand.length() + 1));
            }
        }
        throw new AssertionError("no reply " + typeAndCommand);
    }

    private static List<String> names(JSONArray devices) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            names.add(devices.getJSONObject(i).getString("dev_name"));
        }
        return names;
    }

    private static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
