/*
 * Tests SocketServer's LAN link and cloud link directly. The test plays the host on a loopback
 * ServerSocket and the cloud on the port from the jiatianxia.cloud.port property. Requests go in
 * through XhcSendData, and the test reads and writes raw frames with its own codec helpers. Each
 * setUp initialises XhczAPI and delivers the service starts it queued before any link is opened.
 * Replies reach the listeners on the SDK's threads, so they go through blocking queues that the
 * test thread polls with a timeout.
 */
package xhc.smarthome.opensdk.service;

import android.content.Intent;

import com.syrora.jiatianxia.testsupport.Services;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xhc.smarthome.Aes128;
import xhc.smarthome.XHC_Aes;
import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.common.XhczAPI;
import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's two links, against a host and a cloud server that the test plays on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {

    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private ServerSocket host;
    private Socket hostSide;

    private final XhcGetDataBackListener listener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String msgType, String command, String msg) {
            replies.add("ok " + msgType + "/" + command + " " + msg);
        }

        @Override
        public void IDataBackError(String error, String msg) {
            replies.add("error " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Services.run creates and starts any service that init asked for, which the links rely
        // on.
        XhczAPI.getInstance(RuntimeEnvironment.getApplication()).init("phone-1", "phone");
        Services.run();
        // Port 0 takes any free port; binding to loopback keeps the fake host off the network.
        host = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        // Drops both links and destroys the services, so the next test's SDK starts unconnected.
        SocketServer.disConnectServer();
        SocketServer.disConnectRemoteServer();
        Services.reset();
        host.close();
        if (hostSide != null) {
            hostSide.close();
        }
    }

    /**
     * accept blocks until the SDK has connected, and the first frame it sends is its login.
     */
    private JSONObject connectAndLogIn(String gesture) throws Exception {
        SocketServer.ConnectServer("127.0.0.1", host.getLocalPort(), gesture, "phone-1", "Living host");
        hostSide = host.accept();
        return readLanFrame(hostSide.getInputStream());
    }

    @Test
    public void lanRequestIsFramedAndTheReplyReachesTheListener() throws Exception {
        JSONObject login = connectAndLogIn("1235");
        assertEquals("login_server", login.getString("msg_type"));
        // The login carries the MD5 of the gesture, not the gesture itself.
        assertEquals(XHCApplication.Md5("1235"), login.getString("password"));
        writeLanFrame(hostSide.getOutputStream(), "{\"msg_type\":\"login_server\",\"command\":\"request\",\"result\":\"success\"}");
        // Only the host's success reply marks the link as logged in; Services.waitFor keeps
        // services and the main looper running meanwhile.
        assertTrue(Services.waitFor(SocketServer::isConnectMainControlServer, 5000));
        // After a successful login the gesture is stored in the "config" preferences as
        // meguan_password.
        assertEquals("1235", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("meguan_password", null));

        HashMap<String, Object> request = new HashMap<>();
        request.put("msg_type", "device_manager");
        request.put("command", "query");
        request.put("room_name", "Hall");
        XhcSendData.sendMessage(request, listener);
        // Delivers any service start the send queued before the test blocks reading the host side.
        Services.run();
        JSONObject sent = readLanFrame(hostSide.getInputStream());
        assertEquals("device_manager", sent.getString("msg_type"));
        assertEquals("Hall", sent.getString("room_name"));

        writeLanFrame(hostSide.getOutputStream(), "{\"msg_type\":\"device_manager\",\"command\":\"query\",\"result\":\"success\",\"devices\":[]}");
        String reply = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull(reply);
        // The listener's msg is the whole reply JSON, so it starts with "{".
        assertTrue(reply, reply.startsWith("ok device_manager/query {"));
    }

    @Test
    public void aBadFrameIsSkippedAndAFailedResultIsAnError() throws Exception {
        connectAndLogIn("1235");
        writeLanFrame(hostSide.getOutputStream(), "{\"msg_type\":\"login_server\",\"command\":\"request\",\"result\":\"success\"}");
        assertTrue(Services.waitFor(SocketServer::isConnectMainControlServer, 5000));
        XhcSendData.sendMessage("{\"msg_type\":\"room_manager\",\"command\":\"add\"}", listener);
        Services.run();
        readLanFrame(hostSide.getInputStream());

        OutputStream out = hostSide.getOutputStream();
        // The header announces 8 body bytes and "notAES!!" follows, which does not decode. The 300
        // ms sleep lets the reader take it as its own frame before the valid one arrives.
        out.write("xhcA9Protocol00008notAES!!".getBytes(StandardCharsets.US_ASCII));
        Thread.sleep(300);
        writeLanFrame(out, "{\"msg_type\":\"room_manager\",\"command\":\"add\",\"result\":\"same\"}");
        // A result other than success reaches IDataBackError with the result as the error, here
        // "same".
        assertEquals("error same", replies.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aClosedLinkDisconnects() throws Exception {
        connectAndLogIn("1235");
        // Closing the host side ends the SDK's stream, which must send the disconnect broadcast.
        hostSide.close();
        assertTrue(Services.waitFor(() -> broadcastSent(XHCApplication.XHC_SMARTHOME_DISCONNECT_SERVER_BROADCAST), 5000));
    }

    @Test
    public void cloudRequestIsFramedAndTheReplyReachesTheListener() throws Exception {
        // ConnectRemoteServer takes no address, so the fake cloud must listen on the port the test
        // run configures.
        try (ServerSocket cloud = new ServerSocket(Integer.getInteger("jiatianxia.cloud.port"))) {
            BlockingQueue<String> cloudReplies = new LinkedBlockingQueue<>();
            SocketServer.ConnectRemoteServer();
            try (Socket side = cloud.accept()) {
                // The connect broadcast shows the SDK's side of the cloud link is up before the
                // login is sent.
                assertTrue(Services.waitFor(() -> broadcastSent(XHCApplication.XHC_SMARTHOME_CONNECT_REMOTE_SERVER_BROADCAST), 5000));
                HashMap<String, Object> login = new HashMap<>();
                login.put("cmd", 1026);
                login.put("account", "alice");
                XhcSendData.sendMessageToserver(login, (XhcGetRemoteDataListener) (id, error, data) -> cloudReplies.add(data));
                Services.run();
                JSONObject sent = readCloudFrame(side.getInputStream());
                assertEquals(1026, sent.getInt("cmd"));
                assertEquals("alice", sent.getString("account"));

                writeCloudFrame(side.getOutputStream(), "{\"cmd\":1026,\"result\":0}");
                String reply = cloudReplies.poll(5, TimeUnit.SECONDS);
                assertNotNull(reply);
                assertEquals(0, new JSONObject(reply).getInt("result"));

                // Bytes without the "xhcser" head must be skipped. A later valid frame, here one
                // the test sends unasked, still reaches the same listener.
                side.getOutputStream().write("nothead-at-all".getBytes(StandardCharsets.US_ASCII));
                Thread.sleep(300);
                writeCloudFrame(side.getOutputStream(), "{\"cmd\":1037}");
                assertEquals(1037, new JSONObject(cloudReplies.poll(5, TimeUnit.SECONDS)).getInt("cmd"));
            }
        }
    }

    /**
     * Scans every broadcast the application has sent during this test, so a broadcast counts even
     * if it came before the call.
     */
    private static boolean broadcastSent(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A LAN frame is "xhcA9Protocol" (13 chars), a 5-digit decimal body length, then the
     * XHC_Aes-encoded text. For example, "xhcA9Protocol00044" is followed by 44 bytes.
     */
    static JSONObject readLanFrame(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[13 + 5];
        data.readFully(head);
        String text = new String(head, StandardCharsets.US_ASCII);
        assertEquals("xhcA9Protocol", text.substring(0, 13));
        byte[] body = new byte[Integer.parseInt(text.substring(13))];
        data.readFully(body);
        return new JSONObject(XHC_Aes.getDecode(new String(body, StandardCharsets.US_ASCII)));
    }

    static void writeLanFrame(OutputStream out, String json) throws Exception {
        String body = XHC_Aes.setEncode(json);
        // %05d pads the length with zeros, e.g. 44 becomes "00044". The encoded body is ASCII, so
        // its character count equals its byte count.
        out.write(String.format("xhcA9Protocol%05d%s", body.length(), body).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * A cloud frame has a 12-byte head: "xhcser", two zero bytes, and the body length as a
     * little-endian int. The Aes128-encoded bytes follow.
     */
    static JSONObject readCloudFrame(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[12];
        data.readFully(head);
        assertEquals("xhcser", new String(head, 0, 6, StandardCharsets.US_ASCII));
        // Bytes 8-11 hold the length; for example, 20 00 00 00 reads as 32.
        byte[] body = new byte[ByteBuffer.wrap(head, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        data.readFully(body);
        return new JSONObject(new String(Aes128.getDataDecode(body), StandardCharsets.UTF_8));
    }

    static void writeCloudFrame(OutputStream out, String json) throws Exception {
        byte[] body = Aes128.setDataEncode(json.getBytes(StandardCharsets.UTF_8));
        // The buffer holds the 12-byte head plus the body. The 8 ASCII bytes fill the first part
        // of the head and putInt writes the length little-endian after them.
        out.write(ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("xhcser\0\0".getBytes(StandardCharsets.US_ASCII)).putInt(body.length).put(body).array());
        out.flush();
    }
}
