/*
 * Shows and edits the gateway's Ethernet settings: the address mode as a static-IP checkbox, plus
 * IP, gateway, network and DNS fields. On start NetSetManageUtils.queryEthernet fills the widgets
 * and the cached fields from the reply, and the save button reads the widgets back into the same
 * fields and sends them with ethernetSetting. Saving requires all four text fields to be
 * non-empty.
 */
package com.syrora.jiatianxia.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.NetSetManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

/**
 * 以太网设置 </br>
 */

public class EthernetSettingActivity extends BaseActivity implements OnClickListener {

	@ViewInject(id = R.id.cb_static_ip)
	CheckBox cbStaticIp;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;

	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View lv_return;

	@ViewInject(id = R.id.etv_ip)
	EditText etvIp;
	@ViewInject(id = R.id.etv_gateway)
	EditText etvGateway;
	@ViewInject(id = R.id.etv_network)
	EditText etvNetwork;
	@ViewInject(id = R.id.etv_dns)
	EditText etvDns;
	
	@ViewInject(id = R.id.btn_top_save, click = "onClick")
	Button btnSave;
	
	/**
	 * Hold the last values read from the query reply or from the form; onClick overwrites all five
	 * before sending.
	 */
	private String ip_type;
	private String ip;
	private String gateway;
	private String network;
	private String dns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_net_setting);
		initViews();
	}

	@Override
	protected void initViews() {
		textViewTitle.setText(context.getString(R.string.ethernet_setting));

		cbStaticIp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		NetSetManageUtils netSetManageUtils = new NetSetManageUtils(context);
		
		netSetManageUtils.queryEthernet(new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object data) {
				// The fastjson getString calls return null for missing keys, so a missing field is
				// skipped by the emptiness checks below.
				JSONObject object = JSON.parseObject(data.toString());
					ip_type = object.getString("ip_type");
					ip = object.getString("ip");
					gateway= object.getString("gateway");
					network = object.getString("network");
					dns = object.getString("dns");
					
					if(!StringUtil.isEmpty(ip_type)){
						// "static" checks the box and "dynamic" clears it; any other value leaves
						// the checkbox as it was.
						if(ip_type.equals("static")){
							cbStaticIp.setChecked(true);
						} else if (ip_type.equals("dynamic")){
							cbStaticIp.setChecked(false);
						}
					}
					
					// Empty or missing values do not overwrite what the field already shows.
					if(!StringUtil.isEmpty(ip)){
						etvIp.setText(ip);
					}
					if(!StringUtil.isEmpty(gateway)){
						etvGateway.setText(gateway);
					}
					
					if(!StringUtil.isEmpty(network)){
						etvNetwork.setText(network);
					}
					if(!StringUtil.isEmpty(dns)){
						etvDns.setText(dns);
					}
			}
			
			@Override
			public void onFailure(String msg, Object data) {

				
			}
		}, true);
			
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_top_save:
			ip = etvIp.getText().toString();
			// The mode comes only from the checkbox, so it is always either "static" or "dynamic"
			// and is not part of the empty-field check below.
			if(cbStaticIp.isChecked()){
				ip_type = "static";
			} else {
				ip_type = "dynamic";
			}
			gateway = etvGateway.getText().toString();
			network = etvNetwork.getText().toString();
			dns = etvDns.getText().toString();
			
			// Any one empty field stops the save with a single toast, before any request is built.
			if(StringUtil.isEmpty(ip)|| StringUtil.isEmpty(gateway) || StringUtil.isEmpty(network) || StringUtil.isEmpty(dns) ) {
				ToastUtil.show(context, R.string.tip_same_empty);
				return;
			}
			
			NetSetManageUtils setManageUtils = new NetSetManageUtils(context);
			setManageUtils.ethernetSetting(ip_type, ip, gateway, network, dns, new RecvierCallBack() {

				@Override
				public void onSuccess(Object data) {
				
					// The checkbox is read again when the reply arrives; with static IP the
					// success toast warns that a reboot is needed.
					if(cbStaticIp.isChecked()){
						ToastUtil.show(context, R.string.tip_set_static_ip_reboot);
					} else{
						ToastUtil.show(context, R.string.tip_operate_succeed);
					}
				}

				@Override
				public void onFailure(String msg, Object data) {

					ToastUtil.show(context, R.string.tip_operate_failure);
				}
			}, true);
			break;
		case R.id.lv_left_tab:
			finish();
			break;

		default:
			break;
		}
	}
}
