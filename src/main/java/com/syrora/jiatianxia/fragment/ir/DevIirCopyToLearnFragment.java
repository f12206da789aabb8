/*
 * Shows a grid of infrared remote keys for one remote being learned, lets the user pick one key,
 * and sends a learn-and-save command for it. The grid is rebuilt from positionInArray on every
 * resume, and keys already in the host activity's learnKeyAndKeepArray are marked as learned. The
 * selected index IPosition is shared by the grid click handler, the OK button, the save broadcast
 * receiver and the command callback. A success reply or a matching broadcast adds the key to the
 * activity's kept list, and command replies then open the keep or waiting fragment through
 * iCallback.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.IirLearnAdapter;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.DevIirCopyToLearnUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：红外设备复制到学习模式
 * 
 */
public class DevIirCopyToLearnFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView goes through it.
	 */
	protected View inflaterView;
	protected GridView dev_iir_learn_key_gv;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	private Button btn_top_save;
	private IirLearnAdapter adapter;
	/**
	 * Grid rows, one per entry of positionInArray; getData clears and refills this same list, so
	 * the adapter keeps its reference.
	 */
	protected ArrayList<DevIirLearnKeyEntity> data;
	private TextView dev_iir_learn_key_ok;	// 已选中的OK
	/**
	 * Remote id from the arguments; replies and broadcasts are acted on only when their deviceid
	 * or remote_id equals it.
	 */
	private int learnDevId;
	private DevicesInfoEntity devInfo;
	/**
	 * Selects the key-value map in keepLearnKey: only 2, 3, 4, 7 and 9 have maps.
	 */
	private int learType = 0; 		// 当前学习类型
	/**
	 * Key ids in grid order, with -1 marking a placeholder cell; a subclass may fill it in
	 * onCreate, which runs before init.
	 */
	protected int[] positionInArray;
	private DeviceManageUtils util;
	/**
	 * Grid index of the selected key, -1 while nothing is selected; the OK button and both save
	 * paths read it.
	 */
	private int IPosition = -1;
	private Handler handler = new Handler();

	/**
	 * Keeps the callback used for going back and for opening the next fragment.
	 */
	public DevIirCopyToLearnFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	/**
	 * Lets the framework re-create the fragment; iCallback is not assigned here.
	 */
	public DevIirCopyToLearnFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_learn, null);
		// Order matters: init reads the arguments and registers the receiver, initView creates the
		// list and adapter, and initEvent attaches listeners to those views.
		init();
		initView();
		initEvent();
		return inflaterView;
	}

	private void init() {
		// 获取数据
		Bundle bundle = getArguments();
		// 设备id
		this.learnDevId = bundle.getInt("learn_dev_id");
		this.learType = bundle.getInt("learn_dev_type");
		LogUtil.e("chb114=>", "=learType222=>" + learType);
		// 从复制界面到学习界面
		if (positionInArray == null) {
			// Reached only when no subclass set the array first.
			positionInArray = DevIirCopyToLearnUtil.getLearn(learType);
		}
		// The host must be a DevIirLearnDoingActivity, or this cast throws.
		devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
		// 学习完成
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("iir_learn_keep");
		// Registered here and unregistered in onDestroy.
		context.registerReceiver(receiver, ifilter);
		util = new DeviceManageUtils(context);
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.learn_key_title));
		btn_top_save = (Button) inflaterView.findViewById(R.id.btn_top_save);
		// INVISIBLE rather than GONE, so the button still takes its layout space.
		btn_top_save.setVisibility(View.INVISIBLE);
		dev_iir_learn_key_ok = (TextView) inflaterView.findViewById(R.id.dev_iir_learn_key_ok);
		dev_iir_learn_key_gv = (GridView) inflaterView.findViewById(R.id.dev_iir_learn_key_gv);
		data = new ArrayList<DevIirLearnKeyEntity>();
		adapter = new IirLearnAdapter(context, data, dev_iir_learn_key_gv);
		dev_iir_learn_key_gv.setAdapter(adapter);
	}

	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_learn_key_ok.setOnClickListener(this);
		dev_iir_learn_key_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("happy", "----------------dvd");
				try {
					// Ignores positions beyond the current list.
					if (position >= data.size()) {
						return;
					}
					DevIirLearnKeyEntity entity = data.get(position);

					// keyHow 0 marks the current selection and 1 a key already kept; tapping
					// either does nothing.
					if (entity.getKeyHow() == 0 || entity.getKeyHow() == 1) {
						return;
					}
					// The previous selection goes back to state 2 unless it was kept meanwhile,
					// e.g. tapping index 3 then index 5 leaves index 3 at 2 and index 5 at 0.
					if (IPosition != -1) {
						if (data.get(IPosition).getKeyHow() != 1) {
							data.get(IPosition).setKeyHow(2);
						}
					}
					// 设置当前选中图标
					entity.setKeyHow(0);
					adapter.notifyDataSetChanged();
					IPosition = position;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 接收学习完后的保存广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context gContext, android.content.Intent i) {
			if ("iir_learn_keep".equals(i.getAction())) {
				// 设备端学习完成后点击保存返回命令
				try {
					// Expects a JSON string with an int deviceid; parse errors are caught and
					// logged.
					String dataInfo = i.getStringExtra("learn_key_keep");
					JSONObject dataJ = new JSONObject(dataInfo);
					int deviceid = dataJ.getInt("deviceid");
					if (learnDevId == deviceid && IPosition != -1) {
						// Records the selected key as kept (keyHow 1) in the activity's shared
						// list, so the next getData marks it learned.
						final DevIirLearnKeyEntity entity = new DevIirLearnKeyEntity();
						entity.setKeyId(data.get(IPosition).getKeyId());
						entity.setKeyHow(1);
						entity.setRightShow(1);
						boolean isExit = false;
						ArrayList<DevIirLearnKeyEntity> array = ((DevIirLearnDoingActivity) gContext).learnKeyAndKeepArray;
						// Locks the shared list and adds the key only if no entry already has its
						// key id.
						synchronized (array) {
							// 查看集合中是否已经存在,如果存在,遍历
							for (DevIirLearnKeyEntity entityh : array) {
								if (entityh.getKeyId() == entity.getKeyId()) {
									isExit = true;
								}
							}
							if (!isExit) {
								array.add(entity);
							}
						}
						Bundle bundle = new Bundle();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the grid on each resume so keys saved in the meantime show as learned.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v("chb112=>", "===界面不可见===");
		// Dismisses any progress dialog left open by keepLearnKey when the screen is paused.
		context.stopProgressDialog();
	}

	private void initData() {
		getData();
		upgradeData(data);
		adapter.setData(data);
	}

	protected void getData() {
		// Clears in place; a null list would make the add calls below throw, so initView must have
		// run first.
		if (data != null) {
			data.clear();
		}
		for (int i = 0; i < positionInArray.length; i++) {
			DevIirLearnKeyEntity entity = new DevIirLearnKeyEntity();
			if (positionInArray[i] == -1) {
				// Placeholder cell: uiTag 1 and no key id.
				entity.setUiTag(1);
				data.add(entity);
			} else {
				entity.setKeyId(positionInArray[i]);
				// Marks the key learned when the activity's kept list already holds its id.
				for (DevIirLearnKeyEntity ent : ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray) {
					if (ent.getKeyId() == positionInArray[i]) {
						entity.setKeyHow(1);
					}
				}
				data.add(entity);
			}
		}
	}

	/**
	 * Hook for subclasses to adjust the rebuilt list before it reaches the adapter; empty here.
	 */
	protected void upgradeData(ArrayList<DevIirLearnKeyEntity> data2) {
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lv_left_tab) {
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
		} else if (view.getId() == R.id.dev_iir_learn_key_ok) {
			try {
				// OK does nothing until a key is selected.
				if (IPosition == -1) {
					return;
				}
				LogUtil.e("chb112=>", "=红外设备=keepLearnKey=>");
				keepLearnKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void keepLearnKey() {
		if (devInfo == null) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			// The device's two addresses resolve the IR server ip sent in the request params.
			String serverIp = XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr());
			params.put("server_ip", serverIp);
			int code = 0x0000;
			HashMap<Integer, Integer> array = new HashMap<Integer, Integer>();
			// 电视条码表
			if (this.learType == 2) {
				array = GlobalConstant.irTvKeyValueLink;
				// DVD
			} else if (this.learType == 4) {
				array = GlobalConstant.iirDvdKeyValueLink;
				// 机顶盒
			} else if (this.learType == 3) {
				array = GlobalConstant.iirJingdingheKeyValueLink;
			} else if (this.learType == 9) {
				array = GlobalConstant.iirAudKeyValueLink;
				// IPTV
			} else if (this.learType == 7) {
				array = GlobalConstant.iirIptvKeyValueLink;
			}
			// Any other learType leaves the map empty.
			LogUtil.e("chb114=>", "=learType222-11=>" + learType);
			// Progress dialog with a 6000 ms limit; each callback stops it.
			context.showProgressDialog(context.getString(R.string.str_logining3), 6000L,
					false);
			// Translates the selected grid key id into the device code; if the map has no entry,
			// the null cannot unbox into code and the outer catch takes it.
			code = array.get(data.get(IPosition).getKeyId());
			// Sends the learn-and-save request for this remote; the reply arrives on one of the
			// two callbacks below.
			util.irLearnKeyWithKeep(devInfo.getDev_id(), params.toString(), this.learnDevId, code, new RecvierCallBack() {
				@Override
				public void onSuccess(Object result) {
					try {
						context.stopProgressDialog();
						// A null reply counts as a data error.
						if (result == null) {
							ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
							return;
						}
						JSONObject dataJ = new JSONObject(result.toString());
						LogUtil.e("chb114=>", "=红外设备=dataJ=>" + dataJ);
						// Only a success result that passes the ir_manager/save_code tag check and
						// has a remote_id matching this remote is acted on; anything else is
						// dropped without a message.
						if (dataJ.has("result")) {
							if ("success".equals(dataJ.getString("result"))) {
								if (GetDataTool.judgeDataTag(dataJ, "ir_manager", "save_code")) {
									if (dataJ.has("remote_id")) {
										int deviceid = dataJ.getInt("remote_id");
										if (learnDevId == deviceid) {
											final DevIirLearnKeyEntity entity = new DevIirLearnKeyEntity();
											entity.setKeyId(data.get(IPosition).getKeyId());
											entity.setKeyHow(1);
											entity.setRightShow(1);
											boolean isExit = false;
											ArrayList<DevIirLearnKeyEntity> array = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
											if (array != null) {
												synchronized (array) {
													// 查看集合中是否已经存在,如果存在,遍历
													for (DevIirLearnKeyEntity enti : array) {
														if (enti.getKeyId() == entity.getKeyId()) {
															isExit = true;
														}
													}
													if (!isExit) {
														array.add(entity);
													}
												}
											}
											Bundle bundle = new Bundle();
											// Passes the learn type on to the keep fragment.
											bundle.putInt("learn_dev_type", learType);
											iCallback.addFragmentChange(DevIirCopyToLearnFragment.this, DevIirLearnkeyKeepFragment.class, bundle);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String eMsg, Object errMsg) {
					LogUtil.e("chb112=>", "=红外设备=onFailure=>" + errMsg);
					try {
						context.stopProgressDialog();
						// Without an error body, no toast or navigation happens.
						if (errMsg == null) {
							return;
						}
						JSONObject dataJ = new JSONObject(errMsg.toString());
						if (dataJ.has("result")) {
							// no_mem still moves on to the keep fragment after the memory toast,
							// none_hw_code opens the waiting fragment instead, and other results
							// only stop the dialog.
							if ("no_mem".equals(dataJ.getString("result"))) {
								ToastUtil.showLong(getContext(),
										XHCApplication.getStringResources(R.string.dev_iir_insufficient_memory));
								// 跳转到保存界面
								Bundle bundle = new Bundle();
								bundle.putInt("learn_dev_type", learType);
								LogUtil.e("chb114=>", "=learType222-33=>" + learType);
								iCallback.addFragmentChange(DevIirCopyToLearnFragment.this, DevIirLearnkeyKeepFragment.class, bundle);
							} else if ("none_hw_code".equals(dataJ.getString("result"))) {
								ToastUtil.showLong(getContext(),
										XHCApplication.getStringResources(R.string.dev_iir_failure));
								Bundle bundle = new Bundle();
								iCallback.addFragmentChange(DevIirCopyToLearnFragment.this, DevIirCopeWaitingFragment.class, bundle);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in init.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

}
