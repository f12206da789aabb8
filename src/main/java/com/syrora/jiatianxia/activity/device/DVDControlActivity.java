/*
 * Remote-control screen for an infrared DVD device. It reads the device entity from the launching
 * intent and pulls a remote_id out of the device's additional JSON; when one is present, it asks
 * DeviceManageUtils for the keys learned on that remote. Each button press goes through onClick,
 * which pairs a Config command value with an index into GlobalConstant.iirDvdKeyValueLink, and
 * sendCMD then decides whether to transmit through ControlIrDevUtil. The keys list filled by the
 * asynchronous reply is the shared state: until it arrives, presses on a remote-backed device are
 * refused.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.ir.remoteui.KeyItem;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.Config;
import com.syrora.jiatianxia.utils.ControlIrDevUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DVDControlActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.tv_title)TextView tvTitle;
	@ViewInject(click="onClick", id = R.id.lv_left_tab)View	returnView;
	
	@ViewInject(click="onClick", id = R.id.btn_back)Button btn_back;
	@ViewInject(click="onClick", id = R.id.btn_eject)Button btn_eject;
	@ViewInject(click="onClick", id = R.id.btn_forward)Button btn_forward;
	@ViewInject(click="onClick", id = R.id.btn_menu)Button btn_menu;
	@ViewInject(click="onClick", id = R.id.btn_mute)Button btn_mute;
	@ViewInject(click="onClick", id = R.id.btn_next)Button btn_next;
	@ViewInject(click="onClick", id = R.id.btn_on_off)Button btn_on_off;
	@ViewInject(click="onClick", id = R.id.btn_pause)Button btn_pause;
	@ViewInject(click="onClick", id = R.id.btn_play)Button btn_play;
	@ViewInject(click="onClick", id = R.id.btn_previous)Button btn_previous;
	@ViewInject(click="onClick", id = R.id.btn_replay)Button btn_replay;
	@ViewInject(click="onClick", id = R.id.btn_tv_down)Button btn_tv_down;
	@ViewInject(click="onClick", id = R.id.btn_tv_left)Button btn_tv_left;
	@ViewInject(click="onClick", id = R.id.btn_tv_ok)Button btn_tv_ok;
	@ViewInject(click="onClick", id = R.id.btn_tv_right)Button btn_tv_right;
	@ViewInject(click="onClick", id = R.id.btn_tv_up)Button btn_tv_up;
	
	@ViewInject(click="onClick", id = R.id.iv_top_add)ImageView iv_top_add;
	
	
	private DevicesInfoEntity devEntity;
	/**
	 * Stays -1 when dev_additional lacks remote_id or fails to parse; -1 means commands are sent
	 * without any learned-key check.
	 */
	private int remote_id = -1;
	/**
	 * Null until getAllkey's reply succeeds; isLearned treats null as nothing learned.
	 */
	private ArrayList<KeyItem> keys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_control_dvd);
		
		this.initViews();
		
		// Must arrive as the "devEntity" extra; the title, the key request and every send
		// dereference it.
		devEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("devEntity");  
		tvTitle.setText(devEntity.getDev_name());
		//获取遥控器ID
		try {
			JSONObject dev_additional = new JSONObject(devEntity.getDev_additional());
			if(dev_additional.has("remote_id")){
				remote_id =  dev_additional.getInt("remote_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(remote_id != -1){
			//获取该遥控器中所有学习的控制按键键值
			getAllkey();
		}
	}

	/**
	 * 获取指定遥控器中所有学习的键
	 */
	public void getAllkey() {
		// Asynchronous. The reply is matched by dev_id and result before keys is replaced, so a
		// reply for another device or a failed one leaves the previous list in place.
		new DeviceManageUtils(this).getAllKeysByRemoteId(devEntity.getDev_additional(), devEntity.getDev_net_addr(), devEntity.getDev_id(), remote_id, new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				try {
					if(data == null){
						ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
						return;
					}
					JSONObject jsonObject = new JSONObject((String)data);
					// getString throws if "result" is absent; that drops to the catch and leaves
					// keys unchanged.
					LogUtil.e("chb11=>", "=jsonArray::=>" + jsonObject.getString("result"));
					if(!jsonObject.has("dev_id")){
						return;
					}
					int devID = jsonObject.getInt("dev_id");
					if(devID == devEntity.getDev_id() && "success".equals(jsonObject.getString("result"))){
						JSONArray keysArray = jsonObject.getJSONArray("keys_id");
						// keys_id is converted by fastjson into KeyItem objects, whose key_id
						// values isLearned compares against.
						keys =  (ArrayList<KeyItem>)JSON.parseArray(keysArray.toString(), KeyItem.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errormsg, Object errordata2) {
				// Failure only logs; keys stays null, so each later press on this remote shows the
				// learn-key toast.
				LogUtil.e("chb11=>", "=errormsg::data2=>" + errordata2);
			}
		});
		
	}

	@Override
	protected void registerListeners() {
		
	}

	@Override
	protected void initViews() {
		iv_top_add.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each case passes the Config command value plus the key's index in the DVD key-value link
		// table; both must refer to the same button.
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_on_off:
			sendCMD(Config.POWER, 0);
			break;
		case R.id.btn_eject:
			sendCMD(Config.IN_OUT, 13);
			break;
		case R.id.btn_next:
			sendCMD(Config.NAXT, 6);
			break;
		case R.id.btn_previous:
			sendCMD(Config.PREV, 5);
			break;
		case R.id.btn_forward:
			sendCMD(Config.FORWARD, 7);
			break;
		case R.id.btn_back:
			sendCMD(Config.BACK, 8);
			break;
		case R.id.btn_replay:
			sendCMD(Config.STOP, 9);
			break;
		case R.id.btn_play:
			sendCMD(Config.PLAY, 10);
			break;
		case R.id.btn_pause:
			sendCMD(Config.PAUSE, 11);
			break;
		case R.id.btn_tv_ok:
			sendCMD(Config.MENU_OK, 12);
			break;
		case R.id.btn_menu:
			sendCMD(Config.MENU, 15);
			break;
		case R.id.btn_tv_up:
			sendCMD(Config.MENU_UP, 77);
			break;
		case R.id.btn_tv_down:
			sendCMD(Config.MENU_DOWN, 78);
			break;
		case R.id.btn_tv_left:
			sendCMD(Config.MENU_LEFT, 79);
			break;
		case R.id.btn_tv_right:
			sendCMD(Config.MENU_RIGHT, 80);
			break;
		case R.id.btn_mute:
			sendCMD(Config.MUTE, 14);
			break;
		default:
			break;
		}
	}

	/**
	 * @param keyValue 发送的控制命令值
	 * @param key 按键在键值映射表中的序号
	 */
	private void sendCMD(int keyValue, int key){
		// With no remote, the command is sent immediately behind a one-second progress dialog.
		if(remote_id == -1){
			showProgressDialog(getString(R.string.realplay_loading), 1000, false);
			ControlIrDevUtil.sendCMD(this, devEntity, keyValue);
		}else{
			// With a remote, the index is translated through iirDvdKeyValueLink into a key id, and
			// the command is sent only if that id is among the learned keys. For example, the
			// power button looks up index 0.
			if(isLearned(GlobalConstant.iirDvdKeyValueLink.get(key))){
				ControlIrDevUtil.sendCMD(this, devEntity, keyValue);
				showProgressDialog(getString(R.string.realplay_loading), 2000, false);
			}else{
				//提示用户学习该键
				ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
			}
		}
	}
	
	/**
	 * 判断按键是否被学习
	 * @param key_id 需要判断的按键键值
	 * @return	true 已经学习    false 未学习
	 */
	private boolean isLearned(int key_id){
		if(keys != null){
			int size = keys.size();
			// Linear scan where the first match wins, so duplicate learned entries make no
			// difference.
			for(int i=0; i<size; i++){
				if(key_id ==  keys.get(i).getKey_id()){
					return true;
				}
			}
		}
		return false;
	}
	
	
}
