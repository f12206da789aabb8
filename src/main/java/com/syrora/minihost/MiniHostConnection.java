/*
 * Runs a background UDP receiver on a broadcast-enabled DatagramSocket. The constructor opens the
 * socket and immediately starts this thread. Its loop decodes each datagram with XHC_Aes, parses
 * it as JSON and forwards objects holding a "result" key to the MessageCallback with the sender's
 * address. send encodes a message and transmits it from a new short-lived thread to the given host
 * on the stored port. If closeMiniHostConnect had stopped the loop, send first restarts it, on a
 * new socket when the old one is closed.
 */
package com.syrora.minihost;

import com.syrora.jiatianxia.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONObject;

import xhc.smarthome.XHC_Aes;

public class MiniHostConnection   extends Thread {
	
	private MessageCallback msgCallback;
	/**
	 * volatile because send may swap in a new socket while the receiver thread is reading this
	 * field.
	 */
	private volatile DatagramSocket datagramSocket;
	private int serverPort;
	public  volatile Boolean IsThreadEnabled=false;
	
	public MiniHostConnection(int serverport,MessageCallback callback) throws SocketException{
		serverPort=serverport;
		datagramSocket =new DatagramSocket();
		datagramSocket.setBroadcast(true);
		msgCallback=callback;
		IsThreadEnabled=true;
		start();
		
	}
	
	 
	public void run() {
		// A datagram longer than 1024 bytes is truncated to the buffer size.
		byte[] inb = new byte[1024];
		DatagramPacket udpReceivePacket = new DatagramPacket(inb, inb.length);
		while (IsThreadEnabled) {

			try {
				// Blocks until a datagram arrives. After closeMiniHostConnect this throws, the
				// catch logs it, and the loop ends because the flag is already false.
				datagramSocket.receive(udpReceivePacket);
				String data = new String(udpReceivePacket.getData(),
						udpReceivePacket.getOffset(), udpReceivePacket.getLength());
				
				LogUtil.v("minihost",
						"MiniHostConnection getData from minihost data = " + data);
				// Uses the broadcast address as the sender when the packet reports no address.
				handleMessage(XHC_Aes.getDecode(data), (udpReceivePacket.getAddress() != null) ? udpReceivePacket
						.getAddress().getHostAddress() : "255.255.255.255");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	public void closeMiniHostConnect() {
		IsThreadEnabled=false;
		datagramSocket.close();
	}
	
	
	public void send(final String message, final String server_ip)
			throws IOException {
		if (!IsThreadEnabled) {
			// An open socket is kept; only a closed one is replaced before the loop restarts.
			if (datagramSocket.isClosed()) {
				DatagramSocket socket = new DatagramSocket();
				socket.setBroadcast(true);
				datagramSocket = socket;
			}
			IsThreadEnabled = true;
			new Thread(this).start();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InetAddress inetAddress = InetAddress.getByName(server_ip);
					// The port is the one given to the constructor, e.g. 9100 when created by
					// MiniHostManager.
					DatagramPacket dp = new DatagramPacket(XHC_Aes.setEncode(message).getBytes(),
							XHC_Aes.setEncode(message).getBytes().length, inetAddress,
							serverPort);
					LogUtil.v("minihost",
							"MiniHostConnection send  to minihost start: data :"+new String(dp.getData())+";length = "+XHC_Aes.setEncode(message).getBytes().length);

					datagramSocket.send(dp);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	
	private void handleMessage(String msg, String server_ip) {
		if (msg != null) {
			try {
				LogUtil.v("minihost",
						"MiniHostConnection getData from minihost data " + msg + ";server_ip = "
								+ server_ip);
				JSONObject jmessage = new JSONObject(msg);
				// Messages without a "result" key are dropped without notice.
				if(msgCallback!=null&&jmessage.has("result")){
					msgCallback.receiveMsg(jmessage, server_ip);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	 
	public interface MessageCallback {
		
		public void receiveMsg(JSONObject jmessage,String server_ip);
		
    }
}
