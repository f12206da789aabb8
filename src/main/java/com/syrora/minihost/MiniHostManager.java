/*
 * Lazily created process-wide singleton that owns one MiniHostConnection on port 9100 and acts as
 * its callback. configMinihostWifi builds a wifi_setting/config JSON command with the SSID,
 * password and account, and broadcasts it to 255.255.255.255. Replies with the same msg_type and
 * command become a success flag passed to the registered MiniHostListener. The listener is a
 * single slot, and setting it to null stops delivery.
 */
package com.syrora.minihost;

import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class MiniHostManager  implements  MiniHostConnection.MessageCallback{

	private MiniHostConnection connection;
    private MiniHostListener listener;
    private static MiniHostManager instance;
    

	public MiniHostManager() throws SocketException, UnknownHostException {
		connection = new MiniHostConnection(9100,this);
	}


	/**
	 * Returns null when the connection cannot be created, because the exception is only logged; a
	 * later call tries again.
	 */
	public static synchronized MiniHostManager getInstance() {
		try {
			if (instance == null) {
				instance = new MiniHostManager();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}


	@Override
	public void receiveMsg(JSONObject jmessage,String server_ip) {
		try {
			LogUtil.v("minihost",
					"MiniHostManager  getData:" + jmessage.toString() + ";server_ip = "
							+ server_ip);
			String msg_type = jmessage.has("msg_type")?jmessage.getString("msg_type"):"";
			String command   = jmessage.has("command")?jmessage.getString("command"):"";
			if(msg_type.equals("wifi_setting")&&command.equals("config")){
				// Any result other than the exact string "success", including a missing key,
				// counts as failure.
				boolean success = "success".equals(jmessage.optString("result"));
				if(listener!=null){
					listener.miniHostWifiConfigResult(success);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void configMinihostWifi(String ssid,String password){
		try {
			JSONObject jo = new JSONObject();
			jo.put("msg_type", "wifi_setting");
			jo.put("from_role", "phone");
			jo.put("from_account", XHCApplication.FROM_ACCOUNT);
			jo.put("command", "config");
		    jo.put("ssid", ssid);
		    jo.put("password", password);
			connection.send(jo.toString(), "255.255.255.255");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the receive loop but keeps this instance; the next configMinihostWifi send restarts
	 * it.
	 */
	public void closeMiniHostConnect(){
		connection.closeMiniHostConnect();
	}
	
 
	public void setMiniHostListener(MiniHostListener listen){
		listener = listen;
	}
	
	public interface MiniHostListener {
    public void miniHostWifiConfigResult(boolean success);
   }
	
}
