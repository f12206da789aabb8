package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import xhc.smarthome.XHC_Aes;

/**
 * Stands in for the two servers the app's SDK (xhc.smarthome.opensdk.service.SocketServer) talks to:
 * the smart-home host on the home LAN and the cloud server. Both run here, on loopback:
 * <ul>
 * <li>host search: UDP 9100, answers the app's "search" broadcast to its source address (this socket
 * is bound to all addresses, because a broadcast to 255.255.255.255 reaches no socket bound to
 * loopback); other messages there (the mini host's wifi_setting) go to {@link Home} and are answered
 * the same way;</li>
 * <li>small host: UDP 9101 ({@link Hosts#smallHost}), open only with a host search port (not 0);</li>
 * <li>host protocol: TCP 9101 ("xhcA9Protocol" + 5-digit length + XHC_Aes JSON), login_server with
 * the md5 of the gesture password, then the host messages of {@link Home};</li>
 * <li>cloud: TCP 8089 ("xhcser\0\0" + 4-byte little-endian length + Aes128 JSON), the numbered
 * commands of {@link Cloud}, relaying 1038 to this host and its answers back as 1100.</li>
 * </ul>
 * State is kept in memory, seeded from home.json beside this file. Ports: system properties
 * standin.udp.port, standin.smallhost.port, standin.lan.port and jiatianxia.cloud.port (the app's cloud setting). Stop with
 * Ctrl-C.
 */
public final class StandIn implements Closeable {

    private final Home home;
    private final Cloud cloud;
    private final DatagramSocket search;
    private final ServerSocket lan;
    private final ServerSocket cloudServer;
    private final Closeable smallHost;
    /** Logged-in LAN connections: they receive the host's pushes. */
    private final List<Home.Link> lanClients = new CopyOnWriteArrayList<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        StandIn standIn = start(Integer.getInteger("standin.udp.port", 9100),
                Integer.getInteger("standin.lan.port", 9101), Integer.getInteger("jiatianxia.cloud.port", 8089));
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        log("host search on UDP " + standIn.search.getLocalPort() + ", host on 127.0.0.1:" + standIn.lanPort()
                + ", cloud on 127.0.0.1:" + standIn.cloudPort() + "; Ctrl-C stops");
        Thread.currentThread().join();
    }

    /** Starts all three listeners; a port of 0 takes any free port. */
    public static StandIn start(int udpPort, int lanPort, int cloudPort) throws IOException {
        return new StandIn(seed("home.json"), udpPort, lanPort, cloudPort);
    }

    /** A seed file beside this class (home.json, and each part's own), its fields in file order. */
    static JSONObject seed(String name) {
        try (InputStream in = StandIn.class.getResourceAsStream(name)) {
            return JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class, Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(name, e);
        }
    }

    private StandIn(JSONObject seed, int udpPort, int lanPort, int cloudPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        cloud = new Cloud(seed);
        home = new Home(seed, message -> {
            for (Home.Link client : lanClients) {
                client.send(message);
            }
            cloud.pushFromHost(message);
        });
        cloud.setHome(home);
        search = new DatagramSocket(udpPort);
        ServerSocket host = null;
        try {
            host = new ServerSocket(lanPort, 50, loopback);
            cloudServer = new ServerSocket(cloudPort, 50, loopback);
        } catch (IOException e) {
            search.close();
            if (host != null) {
                host.close();
            }
            throw e;
        }
        lan = host;
        // the small host's UDP link shares the LAN: open where the host search is (not for port 0)
        try {
            smallHost = udpPort == 0 ? null : Hosts.smallHost(home, Integer.getInteger("standin.smallhost.port", 9101));
        } catch (IOException e) {
            close();
            throw e;
        }
        thread("search", this::answerSearches);
        thread("lan", () -> accept(lan, true));
        thread("cloud", () -> accept(cloudServer, false));
    }

    /** Milliseconds since a frame last crossed a host or cloud link: the app's requests are answered. */
    public static long sinceLastFrame() {
        return System.currentTimeMillis() - Wire.lastFrame;
    }

    public int lanPort() {
        return lan.getLocalPort();
    }

    public int cloudPort() {
        return cloudServer.getLocalPort();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!search.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                search.receive(packet);
                JSONObject request = parse(XHC_Aes.getDecode(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII)));
                if (request == null) {
                    continue;
                }
                if (!"search".equals(request.getString("msg_type"))) {
                    // a device that is not yet on the network (the mini host) answers to its source
                    SocketAddress source = packet.getSocketAddress();
                    log("search port <- " + request.getString("msg_type") + ":" + request.getString("command") + " from " + source);
                    home.handle(request, message -> sendDatagram(message, source));
                    continue;
                }
                log("search from " + request.getString("from_account") + " at " + packet.getSocketAddress());
                String reply = home.searchReply(lan.getInetAddress().getHostAddress(), lanPort()).toJSONString();
                byte[] data = XHC_Aes.setEncode(reply).getBytes(StandardCharsets.US_ASCII);
                search.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!search.isClosed()) {
                    log("search: " + e.getMessage());
                }
            }
        }
    }

    private void sendDatagram(JSONObject message, SocketAddress to) {
        byte[] data = XHC_Aes.setEncode(message.toJSONString()).getBytes(StandardCharsets.US_ASCII);
        try {
            search.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            log("search port: send failed: " + e.getMessage());
        }
    }

    private void accept(ServerSocket server, boolean isLan) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                thread(isLan ? "lan-client" : "cloud-client", () -> {
                    try {
                        if (isLan) {
                            serveLan(socket);
                        } else {
                            cloud.serve(socket);
                        }
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            log((isLan ? "lan: " : "cloud: ") + e.getMessage());
                        }
                    } finally {
                        close(socket);
                    }
                });
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept: " + e.getMessage());
                }
            }
        }
    }

    /** One app on the host protocol: nothing but login_server is answered before a right gesture; a wrong one closes the link. */
    private void serveLan(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        Home.Link link = message -> {
            try {
                Wire.writeLan(out, message.toJSONString());
            } catch (IOException e) {
                log("lan: send failed: " + e.getMessage());
            }
        };
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String json;
            while ((json = Wire.readLan(in)) != null) {
                JSONObject request = parse(json);
                if (request == null) {
                    continue;
                }
                String type = request.getString("msg_type");
                log("lan <- " + type + ":" + request.getString("command") + " from " + request.getString("from_account"));
                if ("login_server".equals(type)) {
                    boolean right = home.gestureMatches(request.getString("password"));
                    JSONObject reply = new JSONObject(true);
                    reply.put("msg_type", type);
                    reply.put("command", request.getString("command"));
                    reply.put("from_account", request.getString("from_account"));
                    reply.put("result", right ? "success" : "password_error");
                    link.send(reply);
                    if (!right) {
                        break; // the host closes a link whose login it refuses
                    }
                    if (!lanClients.contains(link)) {
                        lanClients.add(link);
                    }
                } else if ("disconnect".equals(type)) {
                    break;
                } else if (!lanClients.contains(link)) {
                    log("lan: not logged in, ignored");
                } else {
                    try {
                        home.handle(request, link);
                    } catch (RuntimeException e) {
                        log("lan: " + json + " failed: " + e);
                    }
                }
            }
        } finally {
            lanClients.remove(link);
        }
    }

    /**
     * Something happens at home that the host notices by itself (e.g. "device_joins": a device in
     * pairing mode joins the network): the area that installed "home:&lt;event&gt;" changes its
     * state and pushes what the host reports.
     */
    public void happen(String event) {
        JSONObject request = new JSONObject(true);
        request.put("msg_type", "home");
        request.put("command", event);
        home.handle(request, home::push);
    }

    /**
     * A community (or the system) sends user a message while the app runs (msgtype 1 community,
     * 2 notice, 3 system): it waits until read, like the seeded ones, and the cloud delivers it at
     * once to the user's logged-in apps.
     */
    public void message(String from, String user, int msgtype, String title, String content) {
        long now = System.currentTimeMillis();
        JSONObject values = new JSONObject(true);
        values.put("content", content);
        values.put("msgtype", msgtype);
        values.put("contentType", 0);
        values.put("version", "");
        values.put("title", title);
        values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        values.put("url", "");
        JSONObject msg = new JSONObject(true);
        msg.put("type", 1007);
        msg.put("values", values);
        JSONObject message = new JSONObject(true);
        message.put("fromusername", from);
        message.put("tousername", user);
        message.put("createtime", now / 1000);
        message.put("msg", msg);
        cloud.deliver(message);
    }

    @Override
    public void close() {
        search.close();
        if (smallHost != null) {
            close(smallHost);
        }
        close(lan);
        close(cloudServer);
        for (Socket socket : open) {
            close(socket);
        }
    }

    private void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        open.remove(closeable);
    }

    /** A message as JSON, or null (logged) when it is not. */
    static JSONObject parse(String json) {
        if (json == null || json.isEmpty()) {
            log("skipped a frame that does not decode");
            return null;
        }
        try {
            return JSON.parseObject(json);
        } catch (JSONException | ClassCastException e) {
            log("skipped a message that is not a JSON object: " + json);
            return null;
        }
    }

    /** Ports a device of the house already listens on for Wi-Fi provisioning broadcasts. */
    private static final Set<Integer> provisioning = ConcurrentHashMap.newKeySet();

    /**
     * A device waiting to be put on the Wi-Fi hears the app's provisioning broadcasts on port (one
     * listener per port for the process; heard decides which home it serves).
     */
    static synchronized void listenForProvisioning(String name, int port, Consumer<JSONObject> heard) {
        if (!provisioning.add(port)) {
            return;
        }
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            log(name + ": " + e.getMessage());
            return;
        }
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    JSONObject broadcast = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    if (broadcast != null) {
                        heard.accept(broadcast);
                    }
                } catch (IOException e) {
                    log(name + ": " + e.getMessage());
                    return;
                }
            }
        }, "stand-in " + name);
        thread.setDaemon(true);
        thread.start();
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, "stand-in " + name);
        thread.setDaemon(true);
        thread.start();
    }
}
