/*
 * Infrared remote screen for an IPTV set-top box. The device entity comes from the intent, and a
 * remote_id is read from its additional JSON. When that id exists, the learned keys for the remote
 * are fetched asynchronously into keys. onClick maps each button to an IPTV Config command and an
 * index into GlobalConstant.iirIptvKeyValueLink. sendCMD transmits through ControlIrDevUtil either
 * unconditionally, when there is no remote, or only for keys whose mapped id is in the learned
 * list.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制 IPTV 机顶盒
 *
 */
public class IPTVControlActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.tv_title)TextView tvTitle;
	@ViewInject(click="onClick", id = R.id.lv_left_tab)View	returnView;
	
	@ViewInject(click="onClick", id = R.id.btn_main_page)Button btn_main_page;
	@ViewInject(click="onClick", id = R.id.btn_menu)Button btn_menu;
	@ViewInject(click="onClick", id = R.id.btn_on_off)Button btn_on_off;
	@ViewInject(click="onClick", id = R.id.btn_return)Button btn_return;
	@ViewInject(click="onClick", id = R.id.btn_tv_down)Button btn_tv_down;
	@ViewInject(click="onClick", id = R.id.btn_tv_left)Button btn_tv_left;
	@ViewInject(click="onClick", id = R.id.btn_tv_ok)Button btn_tv_ok;
	@ViewInject(click="onClick", id = R.id.btn_tv_right)Button btn_tv_right;
	@ViewInject(click="onClick", id = R.id.btn_tv_up)Button btn_tv_up;
	@ViewInject(click="onClick", id = R.id.btn_tv_vol_add)Button btn_tv_vol_add;
	@ViewInject(click="onClick", id = R.id.btn_tv_vol_sub)Button btn_tv_vol_sub;
	
	@ViewInject(click="onClick", id = R.id.iv_top_add)ImageView iv_top_add;
	
	
	private DevicesInfoEntity devEntity;
	/**
	 * -1 marks a device without a learned remote and switches sendCMD to direct sending.
	 */
	private int remote_id = -1;
	/**
	 * Filled only by a successful, matching getAllkey reply; null counts as no learned keys.
	 */
	private ArrayList<KeyItem> keys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_control_tvbox);
		
		this.initViews();
		
		devEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("devEntity");  
		tvTitle.setText(devEntity.getDev_name());
		//获取遥控器ID
		try {
			JSONObject dev_additional = new JSONObject(devEntity.getDev_additional());
			if(dev_additional.has("remote_id")){
				remote_id =  dev_additional.getInt("remote_id");
			}
		} catch (JSONException e) {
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
		// The callback replaces keys only when the reply names this device's dev_id and reports
		// "success"; every other reply leaves the list as it was.
		new DeviceManageUtils(this).getAllKeysByRemoteId(devEntity.getDev_additional(), devEntity.getDev_net_addr(), devEntity.getDev_id(), remote_id, new RecvierCallBack() {
			@Override
			public void onSuccess(Object data) {
				try {
					if(data == null){
						ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
						return;
					}
					JSONObject jsonObject = new JSONObject((String)data);
					// A missing "result" throws here and is swallowed by the catch below, so keys
					// is not updated.
					LogUtil.e("chb11=>", "=jsonArray::=>" + jsonObject.getString("result"));
					if(!jsonObject.has("dev_id")){
						return;
					}
					int devID = jsonObject.getInt("dev_id");
					if(devID == devEntity.getDev_id() && "success".equals(jsonObject.getString("result"))){
						JSONArray keysArray = jsonObject.getJSONArray("keys_id");
						// fastjson turns keys_id into KeyItem objects whose key_id values are
						// compared in isLearned.
						keys =  (ArrayList<KeyItem>)JSON.parseArray(keysArray.toString(), KeyItem.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errormsg, Object errordata2) {
				// Only logged, so keys stays null and each press shows the learn-key prompt.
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
		// Each case pairs an IPTV Config command with the button's index in the IPTV key-value
		// link table, and the two must describe the same button. For example, volume up and down
		// use indices 3 and 4.
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_main_page:
			sendCMD(Config.IPTV_HOME_PAGE, 17);
			break;
		case R.id.btn_on_off:
			sendCMD(Config.IPTV_POWER, 0);
			break;
		case R.id.btn_return:
			sendCMD(Config.IPTV_RETURN, 16);
			break;
		case R.id.btn_tv_vol_add:
			sendCMD(Config.IPTV_VOL_UP, 3);
			break;
		case R.id.btn_tv_vol_sub:
			sendCMD(Config.IPTV_VOL_DOWN, 4);
			break;
		case R.id.btn_tv_ok:
			 sendCMD(Config.IPTV_MENU_OK, 12);
			break;
		case R.id.btn_menu:
			 sendCMD(Config.IPTV_MENU, 15);
			break;
		case R.id.btn_tv_up:
			 sendCMD(Config.IPTV_MENU_UP, 77);
			break;
		case R.id.btn_tv_down:
			 sendCMD(Config.IPTV_MENU_DOWN, 78);
			break;
		case R.id.btn_tv_left:
			 sendCMD(Config.IPTV_MENU_LEFT, 79);
			break;
		case R.id.btn_tv_right:
			 sendCMD(Config.IPTV_MENU_RIGHT, 80);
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
		// With no remote, the command is sent straight away under a one-second dialog.
		if(remote_id == -1){
			showProgressDialog(getString(R.string.realplay_loading), 1000, false);
			ControlIrDevUtil.sendCMD(this, devEntity, keyValue);
		}else{
			// The table maps the index to a key id; the command is sent only if that id was
			// learned, and otherwise the user is asked to learn the key.
			if(isLearned(GlobalConstant.iirIptvKeyValueLink.get(key))){
				ControlIrDevUtil.sendCMD(this, devEntity, keyValue);
				// In this branch the dialog opens after sending and runs two seconds rather than
				// one.
				showProgressDialog(getString(R.string.realplay_loading), 2000, false);
			}else{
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
			// Linear scan that returns at the first matching key_id.
			for(int i=0; i<size; i++){
				if(key_id ==  keys.get(i).getKey_id()){
					return true;
				}
			}
		}
		return false;
	}
	
	
}
