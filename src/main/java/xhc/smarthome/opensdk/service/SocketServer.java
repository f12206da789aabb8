/*
 * Keeps two TCP links for the app: a LAN link to a main control module, found by a UDP broadcast
 * search or rebuilt from saved settings, and a link to a remote server. LAN frames are a flag
 * string, a fixed-width decimal length and an AES-encoded JSON text; remote frames are a byte
 * head, four length bytes and an Aes128-encoded payload. Reader threads parse each stream and
 * dispatch to static listeners and app broadcasts, while outgoing messages from onStartCommand are
 * queued and drained by single-thread executors. Almost all state is static and shared across
 * these threads; the service instance sets up the heartbeats in onCreate and closes both links in
 * onDestroy. A TIME_TICK counter drops the LAN link when no heartbeat comes, and a scheduled task
 * pings the remote server and reconnects after two unanswered rounds.
 */
package xhc.smarthome.opensdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import xhc.smarthome.Aes128;
import xhc.smarthome.XHC_Aes;
import xhc.smarthome.opensdk.common.ByteUtil;
import xhc.smarthome.opensdk.common.HostConfigInfoManager;
import xhc.smarthome.opensdk.common.ProtocolData;
import xhc.smarthome.opensdk.common.XHCApplication;
import xhc.smarthome.opensdk.entity.Account;
import xhc.smarthome.opensdk.interfaces.IConnectServerListener;
import xhc.smarthome.opensdk.interfaces.ISearchDeviceListener;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;
import xhc.smarthome.opensdk.interfaces.XhcGetRemoteDataListener;
import xhc.smarthome.opensdk.log.LogUtil;

/**
 * The connection state lives in static fields, so it outlives a single service instance and is
 * reached through the public static methods as well as through start intents.
 */
public class SocketServer extends Service {

    /**
     * Registered only for the roles checked in onCreate; it stays null otherwise, which is why
     * onDestroy checks it before unregistering.
     */
    private TimeReceiver timeReceiver;
    /**
     * Keeps the udpRecv loop alive; cleared by closeTCP, by createLanTcp after login, and when a
     * reply with a saved password starts a connection.
     */
    private static boolean isUdpRunning;
    /**
     * Keeps the tcpRecv loop alive and stops a second reader from starting while one runs;
     * closeTCP clears it so the next createLanTcp can start a fresh reader.
     */
    private static boolean isTcpRunning;
    /**
     * Set while a search loop runs, so a second searchMainControl call returns early; clearing it
     * ends the loop after its current sleep.
     */
    private static boolean isSearchOK;

    private static ISearchDeviceListener iSearchDeviceListener;
    private static IConnectServerListener iConnectServerListener;

    /**
     * Collects LAN text across reads until a whole frame is present; processRecvData removes each
     * frame it consumes and onDestroy empties it.
     */
    private static StringBuffer strBuffer = new StringBuffer();
    // udp
    private static int UDP_PORT = 9100;
    /**
     * Created once in onCreate with broadcast enabled and shared by the search sender and the
     * udpRecv listener, so replies arrive on the same socket the search went out on.
     */
    private static DatagramSocket msSocket;
    private static DatagramPacket dataPacket;
    private static InetAddress broadcastAddr;
    private static String RecvString;
    /**
     * Pause between two search broadcasts, in milliseconds.
     */
    private static int SEARCH_TIME = 10000; // 10s
    // tcp
    private static Socket socket;
    private static InputStream readSocket;
    private static OutputStream writeSocket;
    private static String tcpSendString;
    private static String tcpRecvString;
    private static String serverIp;
    private static int serverPort;
    private static String serverPassword;
    private static String serverDisplayname;
    /**
     * Counts TIME_TICK events since the last heartbeat from the main control; heartbeat() and a
     * failed LAN send reset it to 0.
     */
    private static int hearttimer = 0;

    public static void setSearchDeviceResult(ISearchDeviceListener iSearchDeviceListener) {
        SocketServer.iSearchDeviceListener = iSearchDeviceListener;
    }

    public static void setIConnectServerResult(IConnectServerListener iConnectServerListener) {
        SocketServer.iConnectServerListener = iConnectServerListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; work arrives through start intents and
        // the public static methods.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The socket is static, so a re-created service reuses the one already open.
            if (msSocket == null) {
                msSocket = new DatagramSocket();
                msSocket.setBroadcast(true);
            }
            /**
             * 远程微模块 主模块工作模式 为 非独立模式
             * 或 模块自身是主模块
             * 才去监听TIME_TICK 广播，以维持心跳包
             */
            if (("remote".equals(XHCApplication.from_role) && HostConfigInfoManager.getWorkMode() == HostConfigInfoManager.HOST_MODE) ||
                    "smarthome".equals(XHCApplication.from_role) || "other".equals(XHCApplication.from_role)) {
                // ACTION_TIME_TICK fires once a minute and only reaches receivers registered in
                // code, so it is registered here and not in the manifest.
                timeReceiver = new TimeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                registerReceiver(timeReceiver, filter);
            }

            //watcher if connect remote server
            if ((("remote".equals(XHCApplication.from_role) || "phone".equals(XHCApplication.from_role)) && HostConfigInfoManager.getWorkMode() != HostConfigInfoManager.SLAVE_MODE)) {
                // The first remote heartbeat runs after HEART_TIMER * 3 = 60000 ms, then every
                // 20000 ms; remoteAccount is created only in this branch.
                remoteHeartbeatFuture = remoteHeartbeatExecutor.scheduleAtFixedRate(heartrRunnable, HEART_TIMER * 3, HEART_TIMER, TimeUnit.MILLISECONDS);
                remoteAccount = new Account();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // connect LAN
    // 创建一个TCP连接
    private static void createLanTcp() {
        // Each call starts a new thread, so the blocking connect and login never run on the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 连接服务器
                    closeTCP();
                    socket = new Socket(InetAddress.getByName(serverIp), serverPort);
                    socket.setTcpNoDelay(true); // 关闭延时
                    // Matches the 65535-byte read buffer used by tcpRecv.
                    socket.setReceiveBufferSize(65535);
                    socket.setReuseAddress(true);
                    // 取得输入、输出流
                    readSocket = socket.getInputStream();
                    writeSocket = socket.getOutputStream();
                    // authentication
                    loginServer();
                    tcpRecv();
                    // Once the link is up, the UDP listener and search loop are stopped.
                    isUdpRunning = false;
                    isSearchOK = false;
                } catch (Exception e) {
                    // A failed connect also sends the disconnect broadcast through closeTCP.
                    closeTCP();
                    (Runtime.getRuntime()).gc();
                    LogUtil.d("create createLanTcp error!!!" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Host and port come from JVM system properties when set, otherwise from the defaults given
     * here.
     */
    private static int remoteserverPort = Integer.getInteger("jiatianxia.cloud.port", 8089);
    private static String remoteserverIp = System.getProperty("jiatianxia.cloud.host", "203.0.113.5");
    /**
     * Set to true before the connect thread runs, so it means "connecting or connected" and also
     * gates sendDataToRemoteServer.
     */
    private static boolean isConnecteRemoteServer = false;
    private static Socket remotesocket;
    private static InputStream remotereadSocket = null;
    private static OutputStream remotewriteSocket = null;

    /**
     * Synchronized on the class together with closeRemoteTCP, so checking and setting the flag
     * cannot interleave with a close.
     */
    private static synchronized void createRemoteTcp() {
        if (isConnecteRemoteServer) {
            LogUtil.d("createRemoteTcp isConnecteRemoteServer==true");
            return;
        }
        LogUtil.d("start to createRemoteTcp 111 ");
        isConnecteRemoteServer = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    remotesocket = new Socket(remoteserverIp, remoteserverPort);
                    remotesocket.setTcpNoDelay(true);
                    remotesocket.setKeepAlive(true);
                    remotesocket.setReceiveBufferSize(65535);
                    remotesocket.setReuseAddress(true);
                    // The 5 s read timeout only wakes the reader; remotetcpRecv swallows the
                    // timeout and reads again until isremoteTcpRunning is cleared.
                    remotesocket.setSoTimeout(5000);

                    // 取得输入、输出流
                    remotereadSocket = remotesocket.getInputStream();
                    remotewriteSocket = remotesocket.getOutputStream();
                    LogUtil.d("createRemoteTcp ok");
                    remotetcpRecv();
                    connectRemoteServerOKBroadcast();
                    // Resetting the counter keeps the heartbeat task from tearing down a link that
                    // has just been made.
                    remotehearttimer = 0;
                } catch (Exception e) {
                    LogUtil.d("createRemoteTcp error:" + e.getMessage());
                    // Clearing the flag lets a later call, or the heartbeat task, try again.
                    isConnecteRemoteServer = false;
                    (Runtime.getRuntime()).gc();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * connect main control online
     *
     * @param remoteip       主模块IP
     * @param remoteport     主模块端口
     * @param remotepassword 主模块登录密码
     * @param remoteusername 用户名
     */
    public static void ConnectServer(String remoteip, int remoteport,
                                     String remotepassword, String remoteusername, String remotelabel) {
        // Invalid input returns silently with no callback. Otherwise the target is stored in the
        // static fields that createLanTcp and loginServer read, and the label is saved as the
        // display name once login succeeds.
        if (remoteip == null || remoteip.length() <= 0 || remoteport <= 0
                || remoteusername == null || remoteusername.length() <= 0) {
            return;
        }
        serverPort = remoteport;
        serverPassword = remotepassword;
        serverIp = remoteip;
        serverDisplayname = remotelabel;
        createLanTcp();
    }

    /**
     * 连接主模块
     *
     * @param remoteip
     * @param remoteport
     * @param remotepassword
     */
    public static void ConnectServer(String remoteip, int remoteport,
                                     String remotepassword) {
        if (remoteip == null || remoteip.length() <= 0 || remoteport <= 0) {
            return;
        }
        // This overload leaves serverDisplayname as it was.
        serverPort = remoteport;
        serverPassword = remotepassword;
        serverIp = remoteip;
        createLanTcp();
    }

    /**
     * 连接远程服务器
     */
    public static void ConnectRemoteServer() {
        createRemoteTcp();
    }

    // connect
    public static void searchMainControl() {
        /**
         *  如果计数本身是纯远程计数，则不进行搜索操作
         *
         */
        if (isSearchOK || ("remote".equals(XHCApplication.from_role) && HostConfigInfoManager.getWorkMode()==HostConfigInfoManager.SLAVE_MODE)) {
            return;
        }
        // Set before any thread starts, so a repeated call returns at once; udpRecv starts before
        // the first broadcast so that early replies are caught.
        isSearchOK = true;
        isUdpRunning = true;
        udpRecv();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends one search datagram every SEARCH_TIME, 10 s, until a reply, closeTCP,
                // createLanTcp or an error here clears isSearchOK.
                while (isSearchOK) {
                    try {
                        // Role and work mode are read again on every pass, so a mode change takes
                        // effect at the next broadcast.
                        if ("smarthome".equals(XHCApplication.from_role)) {
                            if (HostConfigInfoManager.getWorkMode() == HostConfigInfoManager.HOST_MODE || HostConfigInfoManager.getWorkMode() == HostConfigInfoManager.COMMON_MODE) {
                                broadcastAddr = InetAddress.getByName("127.0.0.0");
                            } else {
                                broadcastAddr = InetAddress.getByName("255.255.255.255");
                            }
                        } else if ("remote".equals(XHCApplication.from_role)) {
                            broadcastAddr = InetAddress.getByName("127.0.0.1");
                        } else {
                            broadcastAddr = InetAddress.getByName("255.255.255.255");
                        }
                        // discover main control
                        JSONObject jsondata = new JSONObject();
                        jsondata.put("msg_type", "search");
                        jsondata.put("from_role", XHCApplication.from_role);
                        jsondata.put("from_account", XHCApplication.from_account);
                        LogUtil.d("search msg:"
                                + jsondata.toString());
                        // The length is the byte count of the same encoded text, so the whole
                        // payload goes out to UDP_PORT at the chosen address.
                        dataPacket = new DatagramPacket(XHC_Aes.setEncode(
                                jsondata.toString()).getBytes(),
                                XHC_Aes.setEncode(jsondata.toString())
                                        .getBytes().length, broadcastAddr,
                                UDP_PORT);
                        msSocket.send(dataPacket);
                        Thread.sleep(SEARCH_TIME);
                    } catch (Exception e) {
                        LogUtil.d("search error:" + e.getMessage());
                        // Any error ends the loop; searching resumes only on a later call.
                        isSearchOK = false;
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private static void udpRecv() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isUdpRunning) {
                    try {
                        // A datagram longer than 2048 bytes is cut to the buffer size by receive.
                        byte[] data = new byte[2048];
                        DatagramPacket dataPacket = new DatagramPacket(data,
                                data.length);
                        // The 10 s timeout throws, the catch below logs it and the loop goes on,
                        // so the isUdpRunning check is made at least that often.
                        msSocket.setSoTimeout(10000);
                        msSocket.receive(dataPacket);
                        RecvString = new String(dataPacket.getData(),
                                dataPacket.getOffset(), dataPacket.getLength());
                        RecvString = XHC_Aes.getDecode(RecvString);
                        LogUtil.d("udp receive:"
                                + RecvString);
                        // A reply that cannot be decoded is skipped.
                        if (RecvString == null) {
                            continue;
                        }
                        JSONObject obj = new JSONObject(RecvString);
                        // Only search replies count. Their flag and data_length set the LAN
                        // framing used by processRecvData and the send paths, so they are stored
                        // before createLanTcp runs.
                        if ("search".equals(obj.getString("msg_type"))) {
                            isSearchOK = false;
                            if ("smarthome".equals(XHCApplication.from_role)
                                    || "remote".equals(XHCApplication.from_role)
									|| "other".equals(XHCApplication.from_role)) {
                                ProtocolData.Protocal_Data_Flag = obj
                                        .getString("flag");
                                ProtocolData.Packet_Data_Length = obj
                                        .getInt("data_length");
                                serverIp = obj.getString("server_ip");
                                serverPort = obj.getInt("server_port");
                                createLanTcp();
                            }
                            // The listener gets the raw reply for every role, whether or not a
                            // connection follows.
                            if (iSearchDeviceListener != null) {
                                iSearchDeviceListener.ISearchDeviceBack(obj);
                            }
                            // 已经连接不再处理、没有登录密码也不登录
                            if (!isConnection && serverPassword == null) {
                                serverPassword = XHCApplication.mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("meguan_password", null);
                                if (serverPassword == null) {
                                    isConnection = false;
                                    continue;
                                }
                                if (serverPassword != null) {
                                    ProtocolData.Protocal_Data_Flag = obj
                                            .getString("flag");
                                    ProtocolData.Packet_Data_Length = obj
                                            .getInt("data_length");
                                    serverIp = obj.getString("server_ip");
                                    serverPort = obj.getInt("server_port");
                                    isUdpRunning = false;
                                    createLanTcp();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Only one reader runs at a time. It waits one second, then reads until isTcpRunning is
     * cleared.
     */
    private static void tcpRecv() {
        if (isTcpRunning) {
            return;
        } else {
            isTcpRunning = true;
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        sleep(1000);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    byte[] data = new byte[65535];
                    while (isTcpRunning) {
                        try {
                            // At end of stream read returns -1, and new String with count -1
                            // throws, so a closed peer goes to the general catch below like any
                            // other failure.
                            int count = readSocket.read(data);
                            String recvString = new String(data, 0, count);
                            strBuffer.append(recvString);
                            // Parsing waits until at least a full flag could be present.
                            if (strBuffer.length() >= ProtocolData.Protocal_Data_Flag
                                    .length()) {
                                processRecvData();
                            }
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other error marks the link down and closes it; device roles then
                            // start a new search, and other roles wait for the TIME_TICK check or
                            // an explicit connect.
                            isTcpRunning = false;
                            isConnection = false;
                            LogUtil.d("tcpRecv error:" + e.getMessage());
                            closeTCP();
                            if ("smarthome".equals(XHCApplication.from_role)
                                    || "remote".equals(XHCApplication.from_role)
									|| "other".equals(XHCApplication.from_role)) {
                                searchMainControl();
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    //远程数据流处理接收
    private static boolean isremoteTcpRunning = false;
    private static String remotetcpRecvString = null;
    /**
     * Raw bytes of the remote stream, kept until processRemoteRecvData has a whole frame;
     * dataLength and contentData are scratch space for that parse.
     */
    private static ArrayList<Byte> remoterecveData = new ArrayList<Byte>();
    private static byte[] sendData = null;
    private static byte[] dataLength = new byte[4];
    private static byte[] contentData = null;

    /**
     * Only one remote reader runs at a time; the byte buffer is emptied so that a new connection
     * starts clean.
     */
    private static void remotetcpRecv() {
        if (isremoteTcpRunning) {
            return;
        } else {
            isremoteTcpRunning = true;
            LogUtil.d("start to recv remote data");
        }
        remoterecveData.clear();
        new Thread() {
            public void run() {
                super.run();
                try {
                    // createRemoteTcp sets remotesocket before calling this, so on that path the
                    // loop does not wait.
                    while (remotesocket == null) {
                        sleep(2000);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                byte[] data = new byte[65535];
                while (isremoteTcpRunning) {
                    try {
                        int count = remotereadSocket.read(data);
                        ByteUtil.addDataToByteArray(remoterecveData, data, count);
                        // Parsing starts only once a full frame header could be present.
                        if (remoterecveData.size() >= ProtocolData.SERVER_DATA_HEAD_LEN) {
                            processRemoteRecvData();
                        }
                    } catch (SocketTimeoutException e) {
                    } catch (Exception e) {
                        LogUtil.d("recv remote data error:" + e.getMessage());
                        // On failure the link closes, queued remote commands are dropped, and the
                        // counter is set to OUT_OF_HEARTBEAT_ANSWER, so the next heartbeat run
                        // reconnects; closing clears isremoteTcpRunning, which ends this loop.
                        closeRemoteTCP("recv");
                        commands.clear();
                        remotehearttimer = OUT_OF_HEARTBEAT_ANSWER;
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 读取到的数据先不做转换处理
     */
    private static void processRecvData() {
        // A frame is the flag at position 0, then Packet_Data_Length decimal digits, then that
        // many payload bytes. With a 4-char flag and a 6-digit field, "…000012" followed by 12
        // bytes yields one frame. When the flag is not found (-1), the buffer is kept as is until
        // more data arrives.
        int head_index = strBuffer.indexOf(ProtocolData.Protocal_Data_Flag); // 标识头在缓冲区的位置
        try {
            if (head_index == 0) {
                // Strictly greater, so at least one payload character must follow the length
                // field.
                if (strBuffer.length() > ProtocolData.Protocal_Data_Flag
                        .length() + ProtocolData.Packet_Data_Length) {
                    String str_length = strBuffer.substring(
                            ProtocolData.Protocal_Data_Flag.length(),
                            ProtocolData.Protocal_Data_Flag.length()
                                    + ProtocolData.Packet_Data_Length);
                    if (ProtocolData.isNumer(str_length)) {
                        int length = Integer.parseInt(str_length, 10);
                        // The length counts bytes, as the sender uses getBytes().length, so the
                        // buffer is compared by its encoded byte length and not by its character
                        // count.
                        if (strBuffer.toString().getBytes().length >= (ProtocolData.Protocal_Data_Flag
                                .length() + ProtocolData.Packet_Data_Length + length)) {
                            int start = ProtocolData.Protocal_Data_Flag.length()
                                    + ProtocolData.Packet_Data_Length;
                            byte[] byteData = new byte[length];
                            byte[] byteString = strBuffer.toString().getBytes();
                            for (int i = 0; i < length; i++) {
                                byteData[i] = byteString[start + i];
                            }
                            String command = new String(byteData, 0, length);
                            // Removes the header plus the payload's character count from the
                            // front, leaving any following frame at position 0 for the recursive
                            // call.
                            strBuffer.delete(0, start + command.length());
                            tcpRecvString = XHC_Aes.getDecode(command);
                            LogUtil.d("tcp recv:" + tcpRecvString);
                            JSONObject obj = new JSONObject(tcpRecvString);
                            String msg_type = obj.getString("msg_type");
                            if (msg_type != null) {
                                // A heartbeat is echoed back with result success, which also
                                // resets hearttimer.
                                if (msg_type.equals("heartbeat")) {
                                    heartbeat(tcpRecvString);
                                } else if (msg_type.equals("login_server")) {
                                    // auth success or failure
                                    if ("success".equals(obj.getString("result"))) {
                                        // 登录成功后保存密码到本地
                                        XHCApplication.mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                                                .putString("meguan_ip", serverIp)
                                                .putInt("meguan_port",serverPort)
                                                .putString("meguan_password", serverPassword)
                                                .putString("meguan_displayname", serverDisplayname)
                                                .putBoolean("auto_connect", true).commit();
                                        connectServerOKBroadcast();
                                        isConnection = true;
                                        isRemoteOrLanControl = false;
                                    } else {
                                        // A failed login only broadcasts the error; the listener
                                        // below gets the reply in both cases.
                                        XHCApplication.mContext.sendBroadcast(new Intent(XHCApplication.XHC_SMARTHOME_PASSWORD_ERROR));
                                    }
                                    if (iConnectServerListener != null) {
                                        iConnectServerListener
                                                .IDataBackConnectServerResult(obj);
                                    }
                                }
                            }
                            //解析服务端的命令回包 local
                            processLocalCommand(msg_type, obj.getString("command"), obj, tcpRecvString);
                            // Each call consumes one frame, so recursing handles several frames
                            // that arrived in one read.
                            processRecvData();
                        }
                    } else {
                        strBuffer.delete(0, (ProtocolData.Protocal_Data_Flag
                                .length() + ProtocolData.Packet_Data_Length));
                    }
                }
            } else if (head_index > 0) {
                // Bytes before the flag are dropped; the frame itself is parsed on the next read,
                // because there is no recursion here.
                strBuffer.delete(0, head_index);
            }
        } catch (Exception e) {
            LogUtil.d("tcp process data error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 处理远程数据
     */
    private static void processRemoteRecvData() {
        try {
            // A buffer that does not start with the head flag is cleared entirely below, with no
            // search for a later head.
            byte[] headData = ByteUtil.getByteArray(remoterecveData, 0, ProtocolData.SERVER_DATA_HEAD_FLAG.length());
            String headString = "";
            if (headData != null) {
                headString = new String(headData);
            }
            if (ProtocolData.SERVER_DATA_HEAD_FLAG.equals(headString)) {
                // The 4 bytes after SERVER_DATA_HEAD hold the payload length; bytes2Int must match
                // the int2Bytes used by sendDataToRemoteServer.
                dataLength = ByteUtil.getByteArray(remoterecveData, ProtocolData.SERVER_DATA_HEAD.length, 4);
                int contentLength = ByteUtil.bytes2Int(dataLength);
                // If the payload is not complete yet, nothing is consumed. For example, a 100-byte
                // payload waits until the buffer holds SERVER_DATA_HEAD_LEN + 100 bytes.
                if ((remoterecveData.size() - ProtocolData.SERVER_DATA_HEAD_LEN) >= contentLength) {
                    contentData = ByteUtil.getByteArray(remoterecveData, ProtocolData.SERVER_DATA_HEAD_LEN, contentLength);
                    remotetcpRecvString = new String(Aes128.getDataDecode(contentData));
                    // deleteArray returns the list without the consumed frame, so the field is
                    // reassigned.
                    remoterecveData = ByteUtil.deleteArray(remoterecveData, ProtocolData.SERVER_DATA_HEAD_LEN + contentLength);

                    JSONObject object = new JSONObject(remotetcpRecvString);
                    // A message with no cmd counts as 0.
                    remoteCommand = object.has("cmd")?object.getInt("cmd"):0;
                    LogUtil.d("data content:" + remotetcpRecvString);
                    if (remoteCommand == 1037) {//heartbeat
                        remotehearttimer = 0;
                    }
                    if ("phone".equals(XHCApplication.from_role)) {
                        if (remoteCommand == 1100 || remoteCommand == 1101 || remoteCommand == 1038) { // 1100:response data 1101:remote push data
                            if ("remote".equals(XHCApplication.from_role)) {
                                XHCApplication.mContext.sendBroadcast(new Intent(XHCApplication.XHC_SMARTHOME_UP_REMOTE_DATA_BROADCAST).putExtra("data", remotetcpRecvString));
                            }
                            /**
                             *  不用显示给界面就开始处理
                             */
                            String fromusername = object.has("fromusername")?object.getString("fromusername"):"";
                            // A 1100 reply from the currently selected device has its "msg" JSON
                            // unwrapped and passed through processLocalCommand, so remote replies
                            // reach the same data callback as LAN ones.
                            if (remoteCommand == 1100 && remoteAccount.getToUserName() != null
                                    && remoteAccount.getToUserName().equals(fromusername)
                                    && xhcGetDataBackListener != null
                                    && isConnecteRemoteServer) {
                                String msg = object.has("msg")?object.getString("msg"):null;
                                if (msg != null) {
                                    JSONObject dataobject = new JSONObject(msg);
                                    String msg_type =  dataobject.has("msg_type")?dataobject.getString("msg_type"):null;
                                    String command =  dataobject.has("command")?dataobject.getString("command"):null;
                                    if (msg_type != null && command != null) {
                                        processLocalCommand(msg_type, command, dataobject, msg);
                                    }
                                }else {
                                    LogUtil.d("recv data has no msg to json");
                                }
                            }
                            // The remote listener also gets every raw message in this branch, with
                            // both codes set to 0.
                            if (xhcGetRemoteDataListener != null) {
                                xhcGetRemoteDataListener.IDataBackSuccess(0, 0, remotetcpRecvString);
                            }
                        } else {
                            if (xhcGetRemoteDataListener != null) {
                                xhcGetRemoteDataListener.IDataBackSuccess(0, 0, remotetcpRecvString);
                            }
                        }
                    } else if ("remote".equals(XHCApplication.from_role)) {
                        if (xhcGetRemoteDataListener != null) {
                            // The remote role forwards everything except heartbeat replies.
                            if (remoteCommand!= 1037) {//remote client ignore this
                                xhcGetRemoteDataListener.IDataBackSuccess(0, 0, remotetcpRecvString);
                            }
                        }
                    }
                    // Handles any further frame already in the buffer.
                    processRemoteRecvData();
                }
            } else {
                remoterecveData.clear();
            }
        } catch (Exception e) {
            LogUtil.d("process remote data error:" + e.getMessage());
            // After a parse error all buffered remote bytes are dropped.
            remoterecveData.clear();
            e.printStackTrace();
        }
    }

    /**
     * 本地命令进行的回调监听
     *
     * @param msg_type
     * @param command_type
     * @param data
     * @param commandString
     */
    private static void processLocalCommand(String msg_type, String command_type, JSONObject data, String commandString) {
        // Heartbeat, login and connect messages get no data callback. A result of "success" calls
        // IDataBackSuccess, any other result calls IDataBackError with that result, and a message
        // without result gets no callback.
        if (data != null && commandString != null) {
            try {
                if (!"heartbeat".equals(msg_type)
                        && !"login_server".equals(msg_type)
                        && !"connect".equals(msg_type)) {
                    if (null != xhcGetDataBackListener) {
                        if (data.has("result") && "success".equals(data.getString("result"))) {
                            xhcGetDataBackListener.IDataBackSuccess(msg_type, command_type, commandString);
                        } else if (data.has("result")) {
                            xhcGetDataBackListener.IDataBackError(data.getString("result"), commandString);
                        }
                    }
                }
                // The remote role broadcasts only sensor alarms. Other roles broadcast the listed
                // update types, and new_device_manager only when its command is "up".
                if ("remote".equals(XHCApplication.from_role)) {
                    if ("sensor_alarm".equals(msg_type)) {
                        XHCApplication.mContext.sendBroadcast(new Intent("xhc.smarthome.alarm.updata").putExtra("data", commandString));
                    }
                } else {
                    //如果是局域网控制中控 广播通知以update
                    if ((msg_type.equals("new_device_manager") && "up".equals(data.getString("command")))
                            || msg_type.equals("sensor_alarm") || msg_type.equals("sensor_new_device_manager")
                            || msg_type.equals("security_mode_change") || msg_type.equals("sensor_data_info_up")
                            || msg_type.equals("telecontroller_control") || msg_type.equals("system_update")
                            || msg_type.equals("host_work_mode_config") || msg_type.equals("ir_manager")) {
                        XHCApplication.mContext.sendBroadcast(new Intent(XHCApplication.XHC_SMARTHOME_UPDATA_BROADCAST).putExtra("data", commandString));
                    }
                }
            } catch (Exception e) {
                LogUtil.d("processLocalCommand error:"+ e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // for local tcp communication
    private static Vector<String> msgs = new Vector<String>();
    private static ExecutorService sendMsgThreadExecutor = Executors.newSingleThreadExecutor();
    private static boolean issendMsg = false;
    private static boolean isConnection = false;

    /**
     * Empty data and sends before login are dropped. Only one drain task runs at a time, guarded
     * by issendMsg; a message added while it runs is picked up by its loop, and with no stream the
     * message stays queued.
     */
    private static void sendDataToMainControl(String data) {
        if (data != null && data.length() > 0) {
            if (!isConnection) {
                LogUtil.d("isConnection==false");
                return;
            }
            msgs.add(data);
            if (!issendMsg && msgs.size() > 0 && writeSocket != null) {
                issendMsg = true;
                sendMsgThreadExecutor.execute(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (msgs.size() > 0) {
                            try {
                                // Same framing that processRecvData parses: flag, then the byte
                                // length padded to Packet_Data_Length, then the encoded text.
                                String encode = XHC_Aes
                                        .setEncode(msgs.get(0));
                                tcpSendString = ProtocolData.Protocal_Data_Flag
                                        + ProtocolData.getDataLength(
                                        ProtocolData.Packet_Data_Length,
                                        encode.getBytes().length)
                                        + encode;
                                writeSocket.write(tcpSendString
                                        .getBytes("UTF-8"));
                                writeSocket.flush();
                                LogUtil.d("send msg:"
                                        + msgs.get(0));
                            } catch (Exception e) {
                                // A send failure resets hearttimer and reconnects: device roles
                                // close and search again, other roles reconnect with the stored
                                // target. The cleared queue drops the failed message and any
                                // pending ones.
                                hearttimer = 0;
                                if ("smarthome"
                                        .equals(XHCApplication.from_role)
										|| "remote".equals(XHCApplication.from_role)
										|| "other".equals(XHCApplication.from_role)) {
                                    closeTCP();
                                    searchMainControl();
                                } else {
                                    createLanTcp();
                                }
                                msgs.clear();
                                LogUtil.d("send msg error:" + e.getMessage());
                                e.printStackTrace();
                            }
                            // After a successful write this removes the sent message; after a
                            // failure the queue is already empty.
                            if (msgs.size() > 0) {
                                msgs.remove(0);
                            }
                        }
                        // Cleared only once the queue is empty, so the next add starts a new drain
                        // task.
                        issendMsg = false;
                    }
                }));
            } else {
                LogUtil.d("msgs size:"
                        + msgs.size());
            }
        } else {
            LogUtil.d("isConnection==false");
        }
    }

    // for remote tcp communication
    private static ExecutorService sendRemoteMsgThreadExecutor = Executors.newSingleThreadExecutor();
    private static boolean issendData = false;
    /**
     * Unanswered heartbeat rounds that force a remote reconnect; errors set the counter straight
     * to it.
     */
    private static final int OUT_OF_HEARTBEAT_ANSWER = 2;

    /**
     * Queues into commands, which the heartbeat shares. Data is accepted while a connect is still
     * in progress, because isConnecteRemoteServer is set before the socket exists.
     */
    private static void sendDataToRemoteServer(String data) {
        //raw data   heartbeat:1037
        if (data != null && data.length() > 0) {
            if (!isConnecteRemoteServer) {
                return;
            }
            commands.add(data);
            if (!issendData && commands.size() > 0) {
                issendData = true;
                sendRemoteMsgThreadExecutor.execute(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (commands.size() > 0) {
                            try {
                                byte[] encodeData = Aes128.setDataEncode(commands.get(0).getBytes());
                                int dataLength = ProtocolData.SERVER_DATA_HEAD_LEN + encodeData.length;
                                // The frame goes out in 1024-byte chunks. For dataLength 2500,
                                // group is 3: bytes 0–1023 leave send_temp 1476, bytes 1024–2047
                                // leave 452, and bytes 2048–2499 finish it.
                                int group = dataLength % 1024 == 0 ? dataLength / 1024 : dataLength / 1024 + 1;
                                // Frame layout: SERVER_DATA_HEAD, 4 length bytes of the encoded
                                // payload, then the payload; processRemoteRecvData reads it back
                                // in the same order.
                                byte[] temp = ByteUtil.covert(ProtocolData.SERVER_DATA_HEAD, ByteUtil.int2Bytes(encodeData.length), encodeData);

                                int send_temp = 0;
                                for (int i = 0; i < group; i++) {
                                    if (i == 0) {
                                        if (dataLength > 1024) {
                                            sendData = Arrays.copyOf(temp, 1024);
                                            send_temp = dataLength - 1024;
                                        } else {
                                            sendData = temp;
                                            send_temp = 0;
                                        }
                                    } else {
                                        if (send_temp >= 1024) {
                                            sendData = Arrays.copyOfRange(temp, i * 1024, (i + 1) * 1024);
                                            send_temp = dataLength - (i + 1) * 1024;
                                        } else {
                                            sendData = Arrays.copyOfRange(temp, i * 1024, dataLength);
                                            send_temp = 0;
                                        }
                                    }
                                    // Each chunk is written only while the link is marked up; a
                                    // close in between skips the remaining chunks without an
                                    // error.
                                    if (remotewriteSocket != null && isConnecteRemoteServer) {
                                        remotewriteSocket.write(sendData);
                                        remotewriteSocket.flush();
                                    }
                                }
                                LogUtil.d("send remote msg:" + commands.get(0));
                            } catch (Exception e) {
                                LogUtil.d("send remote msg error:" + e.getMessage());
                                // Closing and setting the counter to OUT_OF_HEARTBEAT_ANSWER makes
                                // the next heartbeat run reconnect.
                                closeRemoteTCP("send");
                                remotehearttimer = OUT_OF_HEARTBEAT_ANSWER;
                                commands.remove(0);
                                e.printStackTrace();
                            }
                            if (commands.size() > 0) {
                                commands.remove(0);
                            }
                        }
                        issendData = false;
                    }
                }));
            } else {
                LogUtil.d("send remote data fail");
                LogUtil.d("isSendData:"+issendData);
                LogUtil.d("command size:"+commands.size());
            }
        }
    }

    /**
     * 远程命令
     *
     * @param data
     */
    private static void sendCommandToRemoteServer(String data) {
        try {
            // The target user comes from memory or else from the "Account" preferences; with
            // neither, a no-device broadcast is sent and the data is dropped.
            if (remoteAccount.getToUserName() == null) {
                String toname = XHCApplication.mContext.getSharedPreferences("Account", Context.MODE_PRIVATE).getString("to_username", null);
                if (toname == null) {
                    XHCApplication.mContext.sendBroadcast(new Intent(XHCApplication.XHC_SMARTHOME_NO_SELECT_REMOTE_DEVICE));
                    return;
                } else {
                    remoteAccount.setToUserName(toname);
                }
            }
            /**
             * reformat data to remote server json style
             */
            JSONObject object = new JSONObject();
            // The LAN JSON is wrapped as the "msg" string of a cmd 1038 message; the device's
            // reply returns as cmd 1100 and is unwrapped in processRemoteRecvData.
            object.put("cmd", 1038);
            object.put("fromusername", (remoteAccount.getFromUserName() == null ? "" : remoteAccount.getFromUserName()));
            object.put("tousername", remoteAccount.getToUserName());
            object.put("savetype", 1);
            object.put("msg", data);

            sendDataToRemoteServer(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录服务器
    public static void loginServer() {
        // Runs on the createLanTcp thread just after the streams open, and writes with the same
        // framing as sendDataToMainControl.
        try {
            JSONObject obj = new JSONObject();
            obj.put("msg_type", "login_server");
            obj.put("command", "request");
            obj.put("from_role", XHCApplication.from_role);
            obj.put("from_account", XHCApplication.from_account);
            // Device roles send their control type and a hash of a fixed value; other roles send
            // the MD5 of serverPassword.
            if ("smarthome".equals(XHCApplication.from_role)
                    || "remote".equals(XHCApplication.from_role)
					|| "other".equals(XHCApplication.from_role)){
                obj.put("control_dev_type", HostConfigInfoManager.getDeviceControlType());
                obj.put("password", XHCApplication.Md5("<DEVICE_PASSWORD>"));
            } else {
                obj.put("password",
                        XHCApplication.Md5(serverPassword));
            }
            String encode = XHC_Aes.setEncode(obj.toString());
            tcpSendString = ProtocolData.Protocal_Data_Flag
                    + ProtocolData.getDataLength(
                    ProtocolData.Packet_Data_Length, encode
                            .getBytes().length) + encode;
            writeSocket.write(tcpSendString.getBytes("UTF-8"));
            writeSocket.flush();
            LogUtil.d("send msg:" + tcpRecvString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears every LAN flag, including the search and UDP ones, so a running search loop and UDP
     * listener stop too. Every createLanTcp begins here, so each reconnect also broadcasts a
     * disconnect.
     */
    private static void closeTCP() {
        try {
            isSearchOK = false;
            isUdpRunning = false;
            isTcpRunning = false;
            isConnection = false;
            if (readSocket != null){
                readSocket.close();
            }
            if (writeSocket != null) {
                writeSocket.close();
            }
            if (socket != null) {
                socket.close();
            }
            socket = null;
            readSocket = null;
            writeSocket = null;
            disConnectBroadcast();
            (Runtime.getRuntime()).gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument is only logged as the reason. Clearing both flags stops the reader loop and the
     * send paths; isLogOK is reset as well.
     */
    private static synchronized void closeRemoteTCP(String data) {
        try {
            isConnecteRemoteServer = false;
            isremoteTcpRunning = false;

            if (remotereadSocket != null){
                remotereadSocket.close();
            }
            if (remotewriteSocket != null) {
                remotewriteSocket.close();
            }
            if (remotesocket != null) {
                remotesocket.close();
            }
            remotesocket = null;
            remotereadSocket = null;
            remotewriteSocket = null;

            isConnecteRemoteServer = false;
            isremoteTcpRunning = false;
            isLogOK = false;
            disConnectRemoteServerBroadcast();
            (Runtime.getRuntime()).gc();
            LogUtil.d("==============================close socket:"+data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //主模块断开连接
    public static void disConnectServer() {
        // The disconnect message is queued on the send executor, and then the link is closed at
        // once.
        try {
            // from App to SmartHome
            JSONObject obj = new JSONObject();
            obj.put("msg_type", "disconnect");
            obj.put("command", "delete");
            obj.put("from_role", XHCApplication.from_role);
            obj.put("from_account", XHCApplication.from_account);
            sendDataToMainControl(obj.toString());
            disConnectBroadcast();
            closeTCP();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //远程服务器断开连接
    public static void disConnectRemoteServer() {

        closeRemoteTCP("disconnect");
    }

    /**
     * Goes through the send queue, so the echo is sent only while isConnection is true.
     */
    private static void heartbeat(String data) {
        hearttimer = 0;
        try {
            JSONObject obj = new JSONObject(data);
            obj.put("result", "success");
            sendDataToMainControl(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // add remote server heartbeat
    private static int remoteCommand = 0;
    /**
     * Period of the remote heartbeat, and the wait limit in exit().
     */
    private static final int HEART_TIMER = 20000;
    private static Vector<String> commands = new Vector<String>();
    /**
     * Set from outside by setLoginRemoteServerState and cleared by closeRemoteTCP.
     */
    public static boolean isLogOK = false;//是否成功登录远程服务器

    /**
     * Heartbeat rounds sent since the last 1037 reply; heartrRunnable compares it with
     * OUT_OF_HEARTBEAT_ANSWER.
     */
    private static int remotehearttimer = 0;
    /**
     * Set by setToUsername when a target user is named and cleared by a LAN login; onStartCommand
     * uses it to route "local" messages.
     */
    private static boolean isRemoteOrLanControl = false; //true: 远程控制for remote device control

    /**
     * No heartbeat is sent without a from user, when neither logged in nor connected, or while a
     * send is in progress; heartrRunnable still counts the round in every case.
     */
    private static void remoteheartbeat() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", 1037);

            if (remoteAccount.getFromUserName() == null || remoteAccount.getFromUserName().length() < 1) {
                return;
            }
            if (!isLogOK && !isConnecteRemoteServer) {
                return;
            }
            if (issendData) {
                return;
            }
            obj.put("username", remoteAccount.getFromUserName());
            sendDataToRemoteServer(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the from and to user names for the remote envelope and heartbeat.
     */
    private static Account remoteAccount;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "data" extra selects the action: search, auto, local, remote or maincontrol; the
        // payload is in "msg".
        if (intent != null) {
            String send_role = intent.getStringExtra("data");
            if (send_role != null && "search".equals(send_role)) {
                if (!"phone".equals(XHCApplication.from_role)) {
                    searchMainControl();
                }
                if (XHCApplication.from_role.equals("remote")) {
                    //delay 30s
                    final Handler handler = new Handler();
                    // The Handler is made on the thread running onStartCommand, the main thread,
                    // so the remote connect starts 30 s later from there.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createRemoteTcp();
                        }
                    }, 30000);
                }
            } else if (send_role != null && "auto".equals(send_role)) {
                autoConnectMainControl();
            } else if (send_role != null && "local".equals(send_role)) {
                if (intent != null) {
                    String data = intent.getStringExtra("msg");
                    if (data != null) {
                        // Routing example: with the LAN up, the remote link down and
                        // isRemoteOrLanControl true, the first test fails, the next fails and the
                        // remote test fails, so the data goes to the LAN. When neither link is up,
                        // it reaches sendDataToMainControl, which drops it.
                        if (isConnecteRemoteServer && isConnection) {
                            if (!isRemoteOrLanControl) {
                                sendDataToMainControl(data);
                            } else {
                                sendCommandToRemoteServer(data);
                            }
                        } else {
                            if ((isConnection && !isRemoteOrLanControl)) {
                                sendDataToMainControl(data);
                            } else {
                                if ((isConnecteRemoteServer
                                        && isRemoteOrLanControl)
                                        || (!isConnection && isConnecteRemoteServer)) {
                                    sendCommandToRemoteServer(data);
                                } else {
                                    sendDataToMainControl(data);
                                }
                            }
                        }
                    }
                }
            } else if (send_role != null && "remote".equals(send_role)) {
                if (intent != null) {
                    String data = intent.getStringExtra("msg");
                    if (data != null) {
                        sendDataToRemoteServer(data);
                    }
                }
            } else if (send_role != null && "maincontrol".equals(send_role)) {
                if (intent != null) {
                    String data = intent.getStringExtra("msg");
                    if (data != null) {
                        sendDataToMainControl(data);
                    }
                }
            }
        }
        // The default result lets the platform restart the service with a null intent, which the
        // check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reconnects with the target saved at the last successful login; port 9101 is used when none
     * is stored, and nothing happens unless both ip and password are non-empty.
     */
    public static void autoConnectMainControl() {
        if (XHCApplication.mContext == null) {
            return;
        }
        final SharedPreferences sp = XHCApplication.mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (sp != null) {
            serverIp = sp.getString("meguan_ip","");
            serverPort = sp.getInt("meguan_port",9101);
            serverPassword = sp.getString("meguan_password","");
        }

        if (serverIp.length() > 0 && serverPassword.length() > 0){
            createLanTcp();
        }
    }

    /**
     * Returns the saved ip, or the in-memory one if none is saved, and "" while not logged in.
     */
    public static String getConnectServerIP() {
        if (isConnection) {
            return XHCApplication.mContext.getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getString("meguan_ip", serverIp);
        }
        return "";
    }

    public static String getDisplayName() {
        if (isConnection) {
            return XHCApplication.mContext.getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getString("meguan_displayname", serverDisplayname);
        }
        return "";
    }

    /**
     * Called from the reader threads, so callbacks run off the main thread.
     */
    private static XhcGetDataBackListener xhcGetDataBackListener;

    public static void setOnDataDataBackListener(XhcGetDataBackListener xhcGetDataBackListener) {
        SocketServer.xhcGetDataBackListener = xhcGetDataBackListener;
    }

    public static void removeDataBackListener() {
        SocketServer.xhcGetDataBackListener = null;
    }

    /**
     * Gets raw remote JSON strings with both codes set to 0.
     */
    private static XhcGetRemoteDataListener xhcGetRemoteDataListener;

    public static void setOnRemoteDataDataBackListener(XhcGetRemoteDataListener xhcGetRemoteDataListener) {
        SocketServer.xhcGetRemoteDataListener = xhcGetRemoteDataListener;
    }

    public static void removeRemoteDataBackListener() {
        SocketServer.xhcGetRemoteDataListener = null;
    }

    /**
     * Closes both links, unregisters the tick receiver and cancels the heartbeat without
     * interrupting a run in progress; the static executors themselves keep running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeTCP();
        closeRemoteTCP("destroy");
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
        if (remoteHeartbeatFuture != null) {
            remoteHeartbeatFuture.cancel(false);
            remoteHeartbeatFuture = null;
        }
        remoterecveData.clear();
        strBuffer.setLength(0);
        if (contentData != null) {
            contentData = null;
        }
        (Runtime.getRuntime()).gc();
    }

    /**
     * A single thread runs heartrRunnable, so runs never overlap.
     */
    private static ScheduledExecutorService remoteHeartbeatExecutor = Executors.newScheduledThreadPool(1);
    private static ScheduledFuture<?> remoteHeartbeatFuture;
    private static Runnable heartrRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace: counter 0 sends and becomes 1, then 1 sends and becomes 2; with no 1037 reply
            // the next run closes, waits 2 s and reconnects. A reply resets the counter to 0 at
            // any point.
            if (remotehearttimer >= OUT_OF_HEARTBEAT_ANSWER) {
                remotehearttimer = 0;
                closeRemoteTCP("heartbeat");
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                createRemoteTcp();
            } else {
                remoteheartbeat();
                remotehearttimer++;
            }
        }
    };

    /**
     * Lets a running heartbeat finish, waits up to HEART_TIMER, then forces the shutdown.
     */
    public static void exit() {
        try {
            remoteHeartbeatExecutor.shutdown();
            if (!remoteHeartbeatExecutor.awaitTermination(HEART_TIMER, TimeUnit.MILLISECONDS)) {
                remoteHeartbeatExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            remoteHeartbeatExecutor.shutdownNow();
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts through the application context, so they can be sent from any thread.
     */
    private static void connectServerOKBroadcast() {

        final Intent intent = new Intent(XHCApplication.XHC_SMARTHOME_CONNECT_SERVER_BROADCAST);
        XHCApplication.mContext.sendBroadcast(intent);
    }

    private static void connectRemoteServerOKBroadcast() {
        final Intent intent = new Intent(XHCApplication.XHC_SMARTHOME_CONNECT_REMOTE_SERVER_BROADCAST);
        XHCApplication.mContext.sendBroadcast(intent);
    }

    private static void disConnectBroadcast() {

        final Intent intent = new Intent(XHCApplication.XHC_SMARTHOME_DISCONNECT_SERVER_BROADCAST);
        XHCApplication.mContext.sendBroadcast(intent);
    }

    private static void disConnectRemoteServerBroadcast() {

        final Intent intent = new Intent(XHCApplication.XHC_SMARTHOME_DISCONNECT_REMOTE_SERVER_BROADCAST);
        XHCApplication.mContext.sendBroadcast(intent);
    }

    /**
     * An inner class, so it is tied to this service instance and is registered only in onCreate.
     */
    class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // Trace: the first tick gives 1, and the second tick with no heartbeat in between
                // gives 2, which closes the LAN link and reconnects. The main control must
                // therefore send a heartbeat about once a minute.
                hearttimer++;
                if (hearttimer > 1) {
                    LogUtil.d("hearttimer>2 close");
                    closeTCP();
                    hearttimer = 0;
                    if ("smarthome".equals(XHCApplication.from_role)
                            || "remote".equals(XHCApplication.from_role)
							|| "other".equals(XHCApplication.from_role)) {
                        searchMainControl();
                    } else {
                        autoConnectMainControl();
                    }
                }
            }
        }

    }

    public static void setFromUsername(String fromusername) {
        // Null or empty names are ignored; remoteheartbeat sends nothing until a name is set.
        if (fromusername != null && fromusername.length() >= 1) {
            remoteAccount.setFromUserName(fromusername);
        }
    }

    public static void setToUsername(String tousername) {
        // Null, empty and the text "null" all mean no target and route "local" messages to the
        // LAN. The value is still stored and saved in the "Account" preferences that
        // sendCommandToRemoteServer reads.
        if (tousername != null && !"".equals(tousername) && !"null".equals(tousername)) {
            isRemoteOrLanControl = true;
        } else {
            isRemoteOrLanControl = false;
        }
        remoteAccount.setToUserName(tousername);
        XHCApplication.mContext.getSharedPreferences("Account", Context.MODE_PRIVATE).edit().putString("to_username", tousername).commit();
    }

    /**
     * 设置远程登录状态
     *
     * @param state boolean 登录状态
     */
    public static void setLoginRemoteServerState(boolean state){
        isLogOK = state;
    }

    /**
     * Judge is the local main use connection
     *
     * @return
     */
    public static boolean isConnectMainControlServer(){
        // True only between a successful LAN login and the next close.
        return isConnection;
    }

    /**
     * Judge is the remote server with main use connection
     *
     * @return
     */
    public static boolean isConnectRemoteServer(){
        // Also true while a remote connect is still in progress.
        return isConnecteRemoteServer;
    }
}
