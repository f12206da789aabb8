/*
 * Sends JSON commands to LAN devices by UDP broadcast on port 9101 and passes the decrypted
 * replies to one listener. Each command calls sendUDP, which starts a new thread, encrypts the
 * JSON with Aes128, frames it and sends it. All threads share one static socket. The first send
 * that finds isUdpRunning false keeps its thread in the receive loop of responds. Later sends only
 * transmit. The loop stops on any exception, including 10 seconds with no datagram, and the next
 * send starts it again.
 */
package com.syrora.jiatianxia.utils.udpdata;

import com.google.gson.Gson;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.Aes128;

public class SocketUDPUtil {
    private static final int UDP_PORT = 9101;
    public static DatagramSocket msSocket;
    private static InetAddress broadcastAddr;
    private static DatagramPacket dataPacket;
    private static byte[] udpDataLength = new byte[4];
    /**
     * Holds bytes from successive datagrams until a whole frame is present. deleteArray returns a
     * new Vector, so this field is reassigned, not trimmed.
     */
    private static Vector<Byte> udprecveData = new Vector<Byte>();
    private static byte[] udpContentData = null;
    private static String recvString = null;
    private static Gson gson = new Gson();
    /**
     * Only one listener is kept, and while it is null, decoded replies are dropped.
     */
    private static ISearchDeviceListener iSearchDeviceListener = null;

    /**
     * True while a thread is in the receive loop. It is set under the class lock in sendUDP and
     * cleared in responds on failure, so later sends do not start a second loop.
     */
    public static boolean isUdpRunning = false;

    /**
     * 搜索局域网主机
     */
    public static void searchMainControl() {
        try {
            // Any reply comes later on the receive-loop thread through the listener, not from this
            // call.
            JSONObject json = new JSONObject();
            json.put("msg_type", "search");
            json.put("from_role", "phone");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            sendUDP(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 连接路由器的wifi指令
     */
    public static void connectHostWifi(String wifiName, String PWD) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", "wifi_manager");
            json.put("command", "setting");
            json.put("from_role", "phone");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            json.put("ssid", wifiName);
            // The password is sent only inside the payload that sendUDP passes through
            // Aes128.setDataEncode.
            json.put("password", PWD);
            LogUtil.e("responds:=>", "--wifiName->" + wifiName);
            LogUtil.e("responds:=>", "--pwd->******");

            sendUDP(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求主机IP不一致指令
     */
    public static void deviceIpUnlikeliness() {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_type", "gateway_manager");
            json.put("command", "setting");
            json.put("from_role", "phone");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            json.put("client", 1);
            LogUtil.e("deviceIpUnlikeliness:=>", "--deviceIpUnlikeliness->" + json.toString());
            sendUDP(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 搜索数据返回
     *
     * @param result
     */
    private static void respondsData(String result) {
        // Runs on the receive-loop thread, not on the thread that issued the command.
        if (null != iSearchDeviceListener) {
            iSearchDeviceListener.ISearchDeviceBack(result);
        }
    }


    /**
     * 发送UDP报文
     *
     * @param msg
     */
    private static void sendUDP(final JSONObject msg) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Socket creation, the send and the check-and-set of isUdpRunning share one
                    // lock, so two sends cannot both create the socket or both claim the loop.
                    // responds runs after the lock is released.
                    synchronized (SocketUDPUtil.class) {
                    if (msSocket == null || null == msSocket) {
                        // The socket is created unbound so setReuseAddress is applied before bind,
                        // where its effect is defined.
                        msSocket = new DatagramSocket(null);
                        msSocket.setReuseAddress(true);
                        msSocket.bind(new InetSocketAddress(UDP_PORT));
                    }
                    broadcastAddr = InetAddress.getByName("255.255.255.255");
                    // 只记录消息类型，报文中可能含有wifi密码
                    LogUtil.e("sendUDP:=>", "--发送->" + msg.optString("msg_type"));
                    byte[] sendData = msg.toString().getBytes("UTF-8");
                    sendData = Aes128.setDataEncode(sendData);
                    // The frame is the 14-byte Data_Head, then the ciphertext length with its low
                    // byte first, then the ciphertext. A 32-byte ciphertext makes a 50-byte
                    // datagram with length bytes 20 00 00 00.
                    sendData = MiniByteUtil.covert(MiniProtocolData.Data_Head, MiniByteUtil.int2Bytes(sendData.length), sendData);
                    dataPacket = new DatagramPacket(sendData, sendData.length, broadcastAddr, UDP_PORT);
                    msSocket.send(dataPacket);
                    // Only the first thread to find the flag false goes on to run responds; the
                    // others end here.
                    if (isUdpRunning) {
                        return;
                    }
                    isUdpRunning = true;
                    }
                    responds();
                } catch (Exception e) {
                    LogUtil.d("sendUDP search error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 响应报文
     */
    private static void responds() {

        while (isUdpRunning) {
            try {
                // Datagrams longer than 2048 bytes are cut to fit; getLength gives the number of
                // bytes kept.
                byte[] message = new byte[2 * 1024];
                String headData = null;
                Thread.sleep(200);
                DatagramPacket datapPacket = new DatagramPacket(message, message.length);
                datapPacket.setPort(UDP_PORT);
                // If no datagram arrives within 10 seconds, receive throws SocketTimeoutException,
                // which ends the loop.
                msSocket.setSoTimeout(10000);
                msSocket.receive(datapPacket);
                MiniByteUtil.addDataToByteArray(udprecveData, message, datapPacket.getLength());
                // Reads the first DATA_HEAD_FLAG.length() bytes without removing them. If the
                // buffer is shorter, this is null, the check below fails and the buffer is
                // cleared.
                byte[] udpHeadBytes = MiniByteUtil.getByteArray(udprecveData, 0, MiniProtocolData.DATA_HEAD_FLAG.length());
                // 判断包头是否合法
                if (null != udpHeadBytes) {
                    headData = new String(udpHeadBytes);
                }
                LogUtil.e("sendUDP responds:=>", "--headData->" + headData);
                if (MiniProtocolData.DATA_HEAD_FLAG.equals(headData)) {
                    // 长度字段紧跟在14字节的报文头之后
                    if (udprecveData.size() < 14 + 4) {
                        // A header without a full length field is dropped, not kept for the next
                        // datagram.
                        udprecveData = MiniByteUtil.deleteArray(udprecveData, udprecveData.size());
                        continue;
                    }
                    udpDataLength = MiniByteUtil.getByteArray(udprecveData, 14, 4);
                    // Reads the length low byte first, which matches int2Bytes on the sending
                    // side.
                    int contentLength = MiniByteUtil.bytes2Int(udpDataLength);
                    // 判断一个数据结构的有效性
                    if (udprecveData.size() - MiniProtocolData.DATA_HEAD_LEN >= contentLength) {
                        // With a length of 32, 50 buffered bytes pass 50 - 18 >= 32, and bytes 18
                        // to 49 are decrypted. If the frame is shorter, its bytes stay buffered
                        // and the next datagram is appended.
                        udpContentData = MiniByteUtil.getByteArray(udprecveData, MiniProtocolData.DATA_HEAD_LEN,
                                contentLength);
                        recvString = new String(Aes128.getDataDecode(udpContentData), "UTF-8");
                        // 取有效的数据结构
                        udprecveData = MiniByteUtil.deleteArray(udprecveData, MiniProtocolData.DATA_HEAD_LEN + contentLength);
                        // One frame is handled per datagram received; any bytes after it wait for
                        // the next receive.
                        LogUtil.e("sendUDP responds:=>", "--返回数据->" + recvString);
                        respondsData(recvString);
                    }
                } else {
                    // A buffer that does not start with the header is dropped whole; it is not
                    // searched for a later header.
                    udprecveData = MiniByteUtil.deleteArray(udprecveData, udprecveData.size());
                }

            } catch (Exception e) {
                LogUtil.e("sendUDP responds:=>", "-Exception->");
                // The flag is cleared under the lock sendUDP uses, so the next send can start a
                // new loop.
                synchronized (SocketUDPUtil.class) {
                    isUdpRunning = false;
                }
                e.printStackTrace();
                break;
            }
        }

    }

    /**
     * 监听搜索的数据
     *
     * @param iSearchResult
     */
    public static void setSearchDeviceResult(ISearchDeviceListener iSearchResult) {
        // Replaces any earlier listener.
        SocketUDPUtil.iSearchDeviceListener = iSearchResult;
    }
}
