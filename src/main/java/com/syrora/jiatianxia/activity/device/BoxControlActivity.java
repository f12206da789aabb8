/*
 * Builds a remote-control screen for a TV box. Each key tap builds a control message naming one
 * key and passes it to XhcSendData.sendMessage. The back tab closes the screen. The direction pad
 * also reacts to touch: on press it swaps the pad container's background to a highlight for that
 * direction, and on release it clears it. The touch is not consumed, so the same tap still reaches
 * onClick. The two handlers share nothing beyond the injected views.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.HashMap;

import xhc.smarthome.opensdk.communication.XhcSendData;

public class BoxControlActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Each annotation binds a field to a layout id and names onClick as its click handler, so
	 * every such id needs a case in onClick's switch.
	 */
	@ViewInject(click = "onClick", id = R.id.btn_tv_vol_add)
	Button btn_tv_vol_add;
	@ViewInject(click = "onClick", id = R.id.btn_tv_vol_sub)
	Button btn_tv_vol_sub;
	@ViewInject(click = "onClick", id = R.id.btn_tv_up)
	Button btn_tv_up;
	@ViewInject(click = "onClick", id = R.id.btn_tv_left)
	Button btn_tv_left;
	@ViewInject(click = "onClick", id = R.id.btn_tv_ok)
	Button btn_tv_ok;
	@ViewInject(click = "onClick", id = R.id.btn_tv_right)
	Button btn_tv_right;
	@ViewInject(click = "onClick", id = R.id.btn_tv_down)
	Button btn_tv_down;
	/**
	 * Not clickable; it is only the backdrop whose image onTouch swaps while a direction key is
	 * held.
	 */
	@ViewInject(id = R.id.rl_direction)
	PercentRelativeLayout rl_direction;
	@ViewInject(click = "onClick", id = R.id.ly_tv_mute)
	PercentLinearLayout ly_tv_mute; //静音键
	@ViewInject(click = "onClick",id = R.id.ly_tv_return)
	PercentLinearLayout ly_tv_return;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnView;
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_control_box);
		// Runs after setContentView because initViews reads the views from the layout;
		// registerListeners is empty and is not called.
		initViews();
	}

	@Override
	protected void registerListeners() {
	}

	@Override
	protected void initViews() {
		
		tvTitle.setText(context.getString(R.string.box_remote_control));
		
		// Only these five keys get the touch listener, matching the five highlight drawables in
		// onTouch; volume, mute and return show no pad highlight.
		btn_tv_up.setOnTouchListener(this);
		btn_tv_left.setOnTouchListener(this);
		btn_tv_down.setOnTouchListener(this);
		btn_tv_right.setOnTouchListener(this);
		btn_tv_ok.setOnTouchListener(this);

	}

	//用于控制电视盒子
	private HashMap<String, Object> sendControlBox(String key) {

		// A fresh map is built per call and the caller sends it. For the up arrow it holds
		// msg_type=telecontroller_control, command=control, from_account, from_role=phone, key=up.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("msg_type", "telecontroller_control");
		map.put("command", "control");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("key", key);

		return map;
	}
	
	public void onClick(View view) {
		// Maps the clicked id to the key string sent to the box; the back tab is the only case
		// that sends nothing and closes the activity instead.
		switch (view.getId()) {
		case R.id.btn_tv_vol_add:
			XhcSendData.sendMessage(sendControlBox("volume+"));
			break;
		case R.id.btn_tv_vol_sub:
			XhcSendData.sendMessage(sendControlBox("volume-"));
			break;
		case R.id.btn_tv_up:
			XhcSendData.sendMessage(sendControlBox("up"));
			break;
		case R.id.ly_tv_mute:
			XhcSendData.sendMessage(sendControlBox("mute"));
			break;
		case R.id.btn_tv_left:
			XhcSendData.sendMessage(sendControlBox("left"));
			break;
		case R.id.btn_tv_ok:
			XhcSendData.sendMessage(sendControlBox("ok"));
			break;
		case R.id.btn_tv_right:
			XhcSendData.sendMessage(sendControlBox("right"));
			break;
		case R.id.btn_tv_down:
			XhcSendData.sendMessage(sendControlBox("down"));
			break;
		case R.id.ly_tv_return:
			XhcSendData.sendMessage(sendControlBox("back"));
			break;

		case R.id.lv_left_tab:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (view.equals(btn_tv_up)) {
				rl_direction.setBackgroundResource(R.drawable.tv_direction_up);
			} else if (view.equals(btn_tv_left)) {
				rl_direction.setBackgroundResource(R.drawable.tv_direction_left);
			} else if (view.equals(btn_tv_down)) {
				rl_direction.setBackgroundResource(R.drawable.tv_direction_down);
			} else if (view.equals(btn_tv_right)) {
				rl_direction.setBackgroundResource(R.drawable.tv_direction_right);
			} else if (view.equals(btn_tv_ok)) {
				rl_direction.setBackgroundResource(R.drawable.tv_direction_0);
			}
			break;
		// Every key resets the pad to the same transparent color on release, so these branches
		// differ only in which view they match.
		case MotionEvent.ACTION_UP:
			if (view.equals(btn_tv_up)) {
				rl_direction.setBackgroundResource(R.color.bg_transparency);
			} else if (view.equals(btn_tv_left)) {
				rl_direction.setBackgroundResource(R.color.bg_transparency);				
			} else if (view.equals(btn_tv_down)) {
				rl_direction.setBackgroundResource(R.color.bg_transparency);				
			} else if (view.equals(btn_tv_right)) {
				rl_direction.setBackgroundResource(R.color.bg_transparency);				
			} else if (view.equals(btn_tv_ok)) {
				rl_direction.setBackgroundResource(R.color.bg_transparency);
			}
			break;

		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs and a finished tap still produces the click.
		return false;
	}
}
