/*
 * Sends two maintenance commands, reset and reverse, to the curtain passed in from the first
 * curtain screen. Each button calls DeviceManageUtils.deviceControl with an empty JSON value. It
 * shows a success toast only when the returned device list starts with this device. A null result
 * shows a data-error toast; failures and parse errors show nothing.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 电动窗帘
 */
public class CurtainCotrolActivity2 extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;

	/**
	 * 窗帘反向
	 */
	@ViewInject(click = "onClick", id = R.id.iv_curtain_return)
	ImageView iv_curtain_return;
	/**
	* 窗帘复位
	 */
	@ViewInject(click = "onClick", id = R.id.iv_curtain_reset)
	ImageView iv_curtain_reset;

	/**
	 * Read from the dev_info_entity extra. When it is null, both commands send nothing and the
	 * title falls back to a fixed text.
	 */
	private DevicesInfoEntity devicesInfoEntity;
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
	private int times;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_control_more);
		devicesInfoEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("dev_info_entity");
		initViews();
		registerListeners();
	}

	/**
	 * Empty because the buttons are bound through their annotations, which name onClick.
	 */
	@Override
	protected void registerListeners() {
	}

	@Override
	protected void initViews() {
		if (devicesInfoEntity != null) {
			textViewTitle.setText(devicesInfoEntity.getDev_name());
		} else {
		    textViewTitle.setText("窗帘控制");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lv_left_tab:
				finish();
				break;
			case R.id.iv_curtain_reset:
				// deviceControl needs the device id, so nothing is sent without an entity.
				if (devicesInfoEntity == null) {
					break;
				}
				// A new helper is built on each click, and the reset command goes with an empty
				// JSONObject as its value.
				DeviceManageUtils	deviceManageUtils = new DeviceManageUtils(context);
				deviceManageUtils.deviceControl(devicesInfoEntity.getDev_id(),"reset", new JSONObject(), new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {
						try {
							if (result == null) {
								ToastUtil.showLong(context,context.getResources().getString(R.string.tips_data_error));
								return;
							}
							// The result is parsed with fastjson. Bad JSON or a missing devices
							// field throws, and the empty catch below swallows it, so no toast
							// appears.
							com.alibaba.fastjson.JSONObject mJSONObject = JSON.parseObject(result.toString());
							JSONArray jsonArry = mJSONObject.getJSONArray("devices");
							List<DevicesInfoEntity> mDevicesInfoEntitys = new ArrayList<DevicesInfoEntity>();

							//解析请求下来的设备列表
							mDevicesInfoEntitys = (ArrayList<DevicesInfoEntity>) JSON.parseArray(jsonArry.toJSONString(), DevicesInfoEntity.class);
							// Success needs at least one entry whose first id equals this
							// device's; an empty list or another device gives no feedback.
							if(mDevicesInfoEntitys.size()>0&&mDevicesInfoEntitys.get(0).getDev_id() ==devicesInfoEntity.getDev_id())
							  {
								    ToastUtil.show(context, R.string.tip_operate_succeed);
							  }
						} catch (Exception e) {
						}
                     }
					@Override
					public void onFailure(String responseCode, Object responseData) {
					}
				});
				// 设备控制接口  code = reset
				break;
			case R.id.iv_curtain_return:
				if (devicesInfoEntity == null) {
					break;
				}
				DeviceManageUtils	deviceManageUtils1 = new DeviceManageUtils(context);
				// Same flow as reset, sending reverse, with an identical success check on the
				// result.
				deviceManageUtils1.deviceControl(devicesInfoEntity.getDev_id(),"reverse", new JSONObject(), new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {
						try {
							if (result == null) {
								ToastUtil.showLong(context,context.getResources().getString(R.string.tips_data_error));
								return;
							}
							com.alibaba.fastjson.JSONObject mJSONObject = JSON.parseObject(result.toString());
							JSONArray jsonArry = mJSONObject.getJSONArray("devices");
							List<DevicesInfoEntity> mDevicesInfoEntitys = new ArrayList<DevicesInfoEntity>();

							//解析请求下来的设备列表
							mDevicesInfoEntitys = (ArrayList<DevicesInfoEntity>) JSON.parseArray(jsonArry.toJSONString(), DevicesInfoEntity.class);
							if(mDevicesInfoEntitys.size()>0&&mDevicesInfoEntitys.get(0).getDev_id() ==devicesInfoEntity.getDev_id())
							{
								ToastUtil.show(context, R.string.tip_operate_succeed);
							}
						} catch (Exception e) {
						}
					}
					@Override
					public void onFailure(String responseCode, Object responseData) {
					}
				});
				break;
			default:
				break;
			}
		}
	}
