package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another party on the stand-in cloud, for tests: a cloud host, a community desk or a second phone
 * that logs in (1026) and sends numbered commands on the cloud protocol, as the app does.
 */
public final class Peer implements Closeable {

    private final Socket socket;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    private Peer(int port) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                String json;
                while ((json = Wire.readCloud(in)) != null) {
                    JSONObject message = StandIn.parse(json);
                    if (message != null) {
                        received.add(message);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }, "stand-in peer");
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs account in to the cloud on port; fails unless the cloud says 0. */
    public static Peer logIn(int port, String account, String password) throws IOException {
        Peer peer = new Peer(port);
        int result = peer.send("cmd", 1026, "account", account, "passwd", password);
        if (result != 0) {
            peer.close();
            throw new IOException("log-in of " + account + ": " + result);
        }
        return peer;
    }

    /** Sends {key: value, ...} and waits for the answer with the same cmd: its result, -1 when none came. */
    public int send(Object... keysAndValues) throws IOException {
        JSONObject request = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Wire.writeCloud(socket.getOutputStream(), request.toJSONString());
        JSONObject answer = next(request.getIntValue("cmd"), 5000);
        return answer == null ? -1 : answer.getIntValue("result");
    }

    /** The next message with this cmd the cloud sent, waiting up to ms; those before it are dropped. */
    public JSONObject next(int cmd, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
                JSONObject message = received.poll(left, TimeUnit.MILLISECONDS);
                if (message != null && message.getIntValue("cmd") == cmd) {
                    return message;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
