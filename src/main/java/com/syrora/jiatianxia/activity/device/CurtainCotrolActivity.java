/*
 * Controls an electric curtain and animates a curtain view to follow it. A button click sends an
 * on, off or stop command. The reply listener keeps only state reports for this device and passes
 * their power value to a Handler created with the activity. That Handler starts the opening or
 * closing animation, or cancels both. Two Runnables share the step counter times and the running
 * marker, moving the view every 20 ms for up to 100 steps. The curtain moves only when a reply
 * arrives while isScroll is true.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.CutainMeshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * 电动窗帘
 */
public class CurtainCotrolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used twice: the view width is divided by it to get the pixel step, and the animations end
     * after this many steps. A 1000-pixel view therefore steps 10 pixels per tick.
     */
    private int common_value =100;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;

	/**
	 * 窗帘顶部加号
	 */
	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView ivAddDev;
	@ViewInject(click = "onClick", id = R.id.curtainview)
	CutainMeshView curtainview;
	/**
	 * 打开功能
	 */
	@ViewInject(click = "onClick", id = R.id.iv_curtain_open)
	ImageView iv_curtain_open;

	/**
	 * 暂停按钮
	 */
	@ViewInject(click = "onClick", id = R.id.iv_curtain_pause)
	ImageView iv_curtain_pause;

	/**
	 *关闭按钮
	 */
	@ViewInject(click = "onClick", id = R.id.iv_curtain_close)
	ImageView iv_curtain_close;
	/**
	 * 动画托盘在屏幕中的位置
	 */
	private int x;
	/**
	 *窗帘控件宽度
	 */
	private int width;
	/**
	 *每次变化长度
	 */
	private int counts;
	/**
	 * 窗帘状态
	 */
	private String state="off";
	/**
	 * 窗帘是否滚动
	 */
	private boolean isScroll =false;
	private DevicesInfoEntity devicesInfoEntity;
	/**
	 * Shared by every controllCurtain call, which clears it first. It was created as a HashMap, so
	 * the later cast to HashMap holds.
	 */
	private Map map = new HashMap();
	DeviceManageUtils utils = new DeviceManageUtils(context);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_control);
		devicesInfoEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("dev_info_entity");
		initViews();
		registerListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (devicesInfoEntity != null) {
			// The 200 ms delay gives the view time to be laid out; before layout getWidth returns
			// 0, which would make width and counts 0.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						int location[] = new int[2];
						curtainview.getLocationOnScreen(location);
						x = location[0];
						int y = location[1];
						width = curtainview.getWidth();
						// Integer division: a view narrower than 100 pixels gives a step of 0, and
						// the animations would then not move it.
						counts = width / common_value; //每次变化长度
						JSONObject jsonobject = new JSONObject(devicesInfoEntity.getDev_state());
						state = jsonobject.getString("power");
						// Uses the same end positions the animations finish on. With x = 40 and
						// width 1000, open draws at counts*10 = 100 and closed at x+width = 1040.
						if("on".equals(state)){
							curtainview.change(counts*10+0, 0);
						}else{
							curtainview.change(x+width, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},200);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (curtainview != null) {
			curtainview.removeView();
		}
	}

	@Override
	protected void registerListeners() {
		// setOnClickListener replaces any listener already on these views, so their clicks reach
		// CurtainListener, not the activity's onClick.
		CurtainListener mListener = new CurtainListener();
		iv_curtain_open.setOnClickListener(mListener);
		iv_curtain_pause.setOnClickListener(mListener);
		iv_curtain_close.setOnClickListener(mListener);
	}

	private class CurtainListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (devicesInfoEntity == null) return;
			// Position, width and step are measured again on each press, so the animation uses the
			// current layout.
			int location[] = new int[2];
			curtainview.getLocationOnScreen(location);
			x = location[0];
			int y = location[1];
			width = curtainview.getWidth();
			counts = curtainview.getWidth()/ common_value;  //每次变化长度
			switch (view.getId()) {

				case R.id.iv_curtain_open:  //打开
					// handleMessage animates only while isScroll is true. After pause it is false,
					// so any report that follows lands in the stop branch.
					isScroll =true;
					showProgressDialog(null, 2000, false);
					controllCurtain("on");
					break;
				case R.id.iv_curtain_pause:  //停止
					isScroll = false;
					showProgressDialog(null, 2000, false);
					controllCurtain("stop");
					break;
				case R.id.iv_curtain_close:  //关闭
					isScroll = true;
					showProgressDialog(null, 2000, false);
					controllCurtain("off");
					break;
			}
		}
	}
	/**
	 * 窗帘状态回调
	 */

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					stopProgressDialog();
					String ison = (String) msg.obj;
					Log.d("chb11=>", "-------" + ison);
					Log.d("chb11=>", "-----isScroll-3-" + isScroll);
					if (!TextUtils.isEmpty(ison)) {
						if (isScroll == true && "off".equals(ison)) {
							animate(closeRunnable, openRunnable);
						} else if (isScroll == true && "on".equals(ison)) {
							animate(openRunnable, closeRunnable);
						} else {
							// Both chains are cancelled but times is kept. A later run started
							// while times is below 50 continues from that step; at 50 or above,
							// animate resets it to 0 instead of starting.
							state = "stop";
							ToastUtil.show(context, R.string.tip_operate_succeed);
							handler.removeCallbacks(closeRunnable);
							handler.removeCallbacks(openRunnable);
							running = null;
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Starts animation, after cancelling the other direction's if that one runs. No new animation
	 * starts once times has reached 50. The counter is reset instead, unless that animation is
	 * still running, so the next reply can start one.
	 */
	private void animate(Runnable animation, Runnable other) {
		// Reversing direction removes the other chain and restarts times at 0, so the new run
		// covers all 100 steps.
		if (running == other) {
			handler.removeCallbacks(other);
			running = null;
			times = 0;
		}
		// Comparing with running keeps a repeated report from posting a second chain of the same
		// Runnable, which would step the view twice per tick.
		if (running != animation && times < 50) {
			running = animation;
			handler.postDelayed(animation, 40);
		} else if (running != animation) {
			times = 0;
		}
	}
	/**
	 * Step counter shared by animate and both Runnables; each finished run sets it back to 0.
	 */
	private int times;
	/**
	 * The animation currently posted, or null when none is running.
	 */
	private Runnable running;
	XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
		@Override
		public void IDataBackSuccess(String errNo, String errStr, String data) {
			if(data==null) return;
			try {
				JSONObject jsonObject = new JSONObject(data);
				// A missing result, msg_type, devices or power field, or an empty devices array,
				// throws, and the catch below drops the reply without a trace.
				String mResult = jsonObject.getString("result");
				if ("failure".equals(mResult)) {
					return;
				}
				Log.d("chb11=>", "-----json--" + jsonObject.toString());
				if ("device_state_info".equals(jsonObject.getString("msg_type"))&&
						("query".equals(jsonObject.getString("command")) ||
								"up".equals(jsonObject.getString("command")))
						) {
					JSONObject jso = jsonObject.getJSONArray("devices").getJSONObject(0);
					// Only the first listed device is checked; a report whose first entry is
					// another device is ignored.
					if(jso.getInt("dev_id") != devicesInfoEntity.getDev_id()) return;
					JSONObject jsonObject2 = new JSONObject(jso.getString("dev_state"));
					String ison = jsonObject2.getString("power");
					Log.d("chb11=>", "-----ison--" + ison);
					Log.d("chb11=>", "-----isScroll-2-" + isScroll);

					// The view work is handed to handler, which was created on the main thread
					// with the activity, whatever thread delivers this callback.
					Message msg = Message.obtain();
					msg.what = 10;
					msg.obj = ison;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void IDataBackError(String errNo, String errStr) {
		}
	};
	/**
	 * 关闭
	 */
	Runnable closeRunnable = new Runnable() {
		@Override
		public  void run() {
			times++;
			Log.d("curtain", "times = "+times);
			if(times >= common_value){
				state = "off";
				handler.removeCallbacks(closeRunnable);
				curtainview.change(x+width,0);
				times = 0;
				isScroll = false;
				running = null;
			}else {
				// Closing moves right from x, one step per tick: with x = 40 and counts 10, tick
				// 30 draws at 340.
				curtainview.change(x+times*counts,0);
				handler.postDelayed(closeRunnable,20);
			}
		}
	};

	/**
	 *打开
	 */
	Runnable openRunnable = new Runnable() {
		@Override
		public  void run() {
			times = times+ 1;
			Log.d("curtain", "times = "+times);
			if(times>= common_value)
			{
				state = "on";
				handler.removeCallbacks(openRunnable);
				curtainview.change((counts*10)+0,0);
				times = 0;
				isScroll =false;
				running = null;
			}else{
				// Opening counts down from width instead: with width 1000 and counts 10, tick 30
				// draws at 700, and tick 100 snaps to counts*10.
				curtainview.change(width-times*counts,0);
				handler.postDelayed(openRunnable,20);
			}
		}
	};



	@Override
	protected void initViews() {
		if (devicesInfoEntity != null) {
			textViewTitle.setText(devicesInfoEntity.getDev_name());
			// A curtain-class device hides the add icon, so the second screen cannot be opened
			// from it here.
			if(devicesInfoEntity.getDev_class_type().equals("curtain")) {
				ivAddDev.setVisibility(View.GONE);
			}
		} else {
		    textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_curtaincontrol));
		}
		
		ivAddDev.setImageResource(R.drawable.right_add_menu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lv_left_tab:
				finish();
				break;
			case R.id.iv_top_add:
				// Passes the entity under dev_info_entity, the key CurtainCotrolActivity2 reads in
				// onCreate.
				if (devicesInfoEntity != null) {
					Intent intent = new Intent();
					intent.putExtra("dev_info_entity",devicesInfoEntity);
					intent.setClass(context, CurtainCotrolActivity2.class);
					startNewActivity(intent, 1);
				}
				break;
			default:
				break;
			}
		}

	private void controllCurtain(String value) {
		map.clear();
		map.put("msg_type","device_control");
		map.put("command", "control");
		map.put("from_account", XHCApplication.FROM_ACCOUNT);
		map.put("from_role", "phone");
		map.put("func_command", value);//on,off,stop
		map.put("dev_id", devicesInfoEntity.getDev_id());
		JSONObject jsonObject = new JSONObject();
		try {
			// Only on sends power on with value 100. Both off and stop send power off with value
			// 0, so only func_command tells them apart.
			if(value.equals("on")){
				jsonObject.put("power",  value);
				jsonObject.put("value",  100);
			}
			else{
				jsonObject.put("power",  "off");
				jsonObject.put("value",  0);
			}

			map.put("func_value", jsonObject);
			Log.d("chb11=>", "-----func_value--" + jsonObject.toString());
			Log.d("chb11=>", "-----isScroll--" + isScroll);
			XhcSendData.sendMessage((HashMap<String, Object>) map,xhcGetDataBackListener);
		} catch (Exception e) {
		}
	}
}
