/*
 * Shows the first waiting screen of an infrared remote copy-learn flow inside a
 * DevIirLearnDoingActivity host. On creation it inflates the layout, fills the title and first
 * prompt line, and registers itself with the host through FragmentBackInterface. Tapping the
 * button sends a learn request carrying the server IP and remote id while a progress dialog shows.
 * A successful reply for the host's remote id opens a dialog: its OK side asks the change callback
 * to add the next fragment, chosen by the host's dev_id_three, and its cancel side sends a
 * test-learn-key request. The back tab either finishes the host or, when learned keys exist, asks
 * first, deletes them and then finishes.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.fragment.interfac.FragmentBackInterface;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.DialogTool;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.ui.CommomDialog;

import org.json.JSONObject;

/**
 * 红外转发器-复制学习第一个等待界面
 */
public class DevIirCopeWaitingFragment extends BaseFragment implements OnClickListener {

	private View inflaterView;
	private TextView tvTitle;// 界面标题
	private TextView dev_iir_link_waiting_tv_one;// 第一行标题
	private TextView dev_iir_link_waiting_tv_two;// 第二行标题
	private PercentLinearLayout lv_left_tab;// 左边返回界面布局（包括图片和文字）
	private PercentLinearLayout dev_iir_copy_wait_pl;// 按钮
	/**
	 * Host set in init; later code reads its learned-key list, remote id, device info and
	 * dev_id_three.
	 */
	private DevIirLearnDoingActivity activity;
	/**
	 * Filled from the host in initData; passed to the delete and test-learn-key requests.
	 */
	private DevicesInfoEntity devInfo;
	private int learnDevId;// 复制学习的设备ID
	private int devId;// 设备ID
	private DeviceManageUtils util;
    /**
     * Replaced on every showReturnDialog call; the button listeners read this field, so they stop
     * the most recently built dialog.
     */
    private DialogTool dialogToolLoad;// 显示正在加载更多等提示语
    /**
     * Set in initEvent from the host activity.
     */
    private  FragmentBackInterface fragmentBackInterface;
	/**
	 * Stores the callback that showDialog's OK handler uses to add the next fragment; iCallback is
	 * an inherited field.
	 */
	public DevIirCopeWaitingFragment(FragmentChangeCallback iCallBack){
		super();
		this.iCallback = iCallBack;
	}

	/**
	 * With this constructor iCallback is not assigned here.
	 */
	public DevIirCopeWaitingFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_todo, null);
		
		// Order matters: init sets activity and util, initView finds the views that initEvent
		// attaches listeners to, and initData reads the host's device info.
		init();
		initView();
		initEvent();
		initData();
		
		return inflaterView;
	}
	
	private void init() {
		// The cast throws ClassCastException when the host is not a DevIirLearnDoingActivity.
		activity = (DevIirLearnDoingActivity) getActivity();
		util = new DeviceManageUtils(context);
	}
	
	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_copy));
		
		dev_iir_link_waiting_tv_one = (TextView) inflaterView.findViewById(R.id.dev_iir_link_waiting_tv_one);
		dev_iir_link_waiting_tv_one.setText(XHCApplication.getStringResources(R.string.dev_iir_copy_wait_word_one));
		
		dev_iir_link_waiting_tv_two = (TextView) inflaterView.findViewById(R.id.dev_iir_link_waiting_tv_two);
		// INVISIBLE rather than GONE keeps the line's space in the layout, so the rest of the
		// screen does not shift.
		dev_iir_link_waiting_tv_two.setVisibility(View.INVISIBLE);// 隐藏
		
		dev_iir_copy_wait_pl = (PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_copy_wait_pl);
		dev_iir_copy_wait_pl.setVisibility(View.VISIBLE);// 显示
	}
	
	private void initEvent() {
		
		lv_left_tab.setOnClickListener(this);
		dev_iir_copy_wait_pl.setOnClickListener(this);
		// A host that does not implement FragmentBackInterface makes onCreateView throw here, so
		// no view is returned.
		if (!(getActivity() instanceof FragmentBackInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			this.fragmentBackInterface = (FragmentBackInterface) getActivity();
		}
		// Tells the host which fragment is current by passing this instance.
		this.fragmentBackInterface.setSelectedFragment(this);
	}
	
	/**
	 * 显示返回的弹出窗
	 */
	public void showReturnDialog(){
		// initDialog wires the buttons once the dialog exists; showDialog below supplies the
		// layout that holds these ids.
		dialogToolLoad = new DialogTool() {
			
			@Override
			public void initDialog(Context cont, Dialog dialog) {
				TextView dev_iir_lookfor_dialog_load_ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
				TextView dev_iir_lookfor_dialog_load_no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
				TextView textView = (TextView) dialog.findViewById(R.id.textView);
				textView.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_return_alert));
				
				//确定
				dev_iir_lookfor_dialog_load_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogToolLoad.stopDialog();
						// Sends a delete for the host's whole learned-key list under its remote
						// id; both callbacks only log the outcome.
						util.deleteLearnKey(devInfo, ((DevIirLearnDoingActivity)getActivity()).learnKeyAndKeepArray, ((DevIirLearnDoingActivity)getActivity()).getRemoteId(), new RecvierCallBack() {
							@Override
							public void onSuccess(Object data) {
								LogUtil.e("chb112=>", "=删除学习按键=onSuccess=>"+data);
							}

							@Override
							public void onFailure(String error, Object data) {
								LogUtil.e("chb112=>", "=删除学习按键onFailure=>"+data);
							}
						},false);
						// The host is finished right after the request is sent, without waiting
						// for either callback.
						getActivity().finish();
					}
				});
				
				//返回
				dev_iir_lookfor_dialog_load_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogToolLoad.stopDialog();
					}
				});
			}
		};
		dialogToolLoad.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lv_left_tab) {
			// With no learned keys there is nothing to discard, so the host finishes without
			// asking.
			if(!activity.learnKeyAndKeepArray.isEmpty()){
				showReturnDialog();
			}else{
				getActivity().finish();
			}
		} else if (v.getId() == R.id.dev_iir_copy_wait_pl) {
			// Set before the request so that only the first matching success after this tap opens
			// the dialog.
			isShow = true;
			startLearnOrder();
		}
	}
	
	 private void startLearnOrder() {
		 try {
			 LogUtil.e("chb112=>", "=复制学习遥控按键=startLearnOrder=>");
			 JSONObject json = new JSONObject();
			 // The server IP is derived from the host device's address and network address.
			 json.put("server_ip",XHCApplication.getInstance().getIirIp(activity.getDevInfo().getDev_addr(),activity.getDevInfo().getDev_net_addr()));
			 // Shows the waiting dialog with 31000 as its time argument; its callback shows the
			 // learn-overtime toast.
			 context.showProgressDialog(context.getString(R.string.ir_read_remote_rec_sig), 31000, false, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow mPopupWindow, Object data) {
						ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_learn_overtime));
					}
			 });
			 util.irLearnKeyWithWaitting(activity.getDevInfo().getDev_id(), json.toString(), activity.getRemoteId(), new RecvierCallBack() {
				 @Override
				 public void onSuccess(Object data) {
					 try {
						 // The progress dialog is stopped first on every success reply, including
						 // a null one.
						 context.stopProgressDialog();
						 if (data == null) {
							 ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
							 return;
						 }
						 JSONObject dataJ = new JSONObject(data.toString());
						 LogUtil.e("chb112=>", "=复制学习遥控按键=dataJ=>"+dataJ);
						 // Needs result "success" and the ir_manager/study tag as checked by
						 // GetDataTool; any other success payload shows the operation-failed
						 // toast.
						 if("success".equals(dataJ.getString("result")) && GetDataTool.judgeDataTag(dataJ, "ir_manager", "study")){
							 // A reply for another remote is ignored; a missing remote_id makes
							 // getInt throw, which the catch below only prints.
							 if(isShow && dataJ.getInt("remote_id") == activity.getRemoteId()){
								 isShow = false;
								 showDialog();
							 }
							 
						 }else{
							 ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.ptz_operation_failed));
						 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }

				 }
				 
				 @Override
				 public void onFailure(String error, Object data) {
					 LogUtil.e("chb112=>", "=复制学习遥控按键=onFailure=>"+data);
					 try {
						 context.stopProgressDialog();
						 // A "time_out" error gets the overtime toast without looking at the data.
						 if("time_out".equals(error)){
							 ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_learn_overtime));
							 return;
						 }
						 if (data == null) {
							 ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
							 return;
						 }
						 JSONObject dataJ = new JSONObject(data.toString());
						 LogUtil.e("chb112=>", "=复制学习遥控按键=dataJ=>"+dataJ);
						 // Only an explicit "fail" result produces a toast; other failure payloads
						 // are only logged.
						 if(dataJ.has("result") && "fail".equals(dataJ.getString("result"))){
							 ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_learn_fail));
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
	 
	 
	 private void initData() {
		 // Kept so the return dialog and the cancel action can send the host's device info.
		 devInfo = ((DevIirLearnDoingActivity)getActivity()).getDevInfo();
	 }
	 
	 
	 /**
	  * Armed by a button tap and cleared when the dialog is shown; see startLearnOrder.
	  */
	 private boolean isShow  = false;;
	 
	 private void showDialog() {
			CommomDialog dialog = new CommomDialog(context, R.style.Dialog, XHCApplication.getStringResources(R.string.dev_iir_learn_to_key_dialog_word), new CommomDialog.OnDialogClickListener() {

				@Override
				public void onOk(Dialog dialog) {
					Bundle data = new Bundle();
					// The next fragment receives the remote id under the key "learn_dev_id".
					data.putInt("learn_dev_id",activity.getRemoteId());//遥控Id
					Class<? extends android.support.v4.app.Fragment> forName = null;
					try {
						// Default target, kept when dev_id_three matches none of the branches
						// below; in that case "learn_dev_type" is not put.
						forName = DevIirCopyToLearnFragment.class;
						LogUtil.e("chb114=>", "==>"+activity.dev_id_three);
						// Value 1 selects DevIirCopyToLearnAirFragment; values 2, 3, 4, 7 and 9
						// select DevIirCopyToLearnFragment. In both cases "learn_dev_type" is set
						// to the same value, so for example 7 puts learn_dev_type 7.
						if (activity.dev_id_three == 2) {
							forName = DevIirCopyToLearnFragment.class;
							data.putInt("learn_dev_type", 2);
						} else if (activity.dev_id_three == 1) {
							forName = DevIirCopyToLearnAirFragment.class;
							data.putInt("learn_dev_type", 1);
						} else if (activity.dev_id_three == 7) {
							forName = DevIirCopyToLearnFragment.class;
							data.putInt("learn_dev_type", 7);
						} else if(activity.dev_id_three == 4){
							forName = DevIirCopyToLearnFragment.class;
							data.putInt("learn_dev_type", 4);
						} else if(activity.dev_id_three == 3){
							forName = DevIirCopyToLearnFragment.class;
							data.putInt("learn_dev_type", 3);
						} else if (activity.dev_id_three == 9) {
							forName = DevIirCopyToLearnFragment.class;
							data.putInt("learn_dev_type", 9);
						}
						// The dialog is dismissed only after the fragment change returns; if it
						// throws, the dialog stays open and the exception is printed.
						iCallback.addFragmentChange(DevIirCopeWaitingFragment.this, forName,data, "DevIirCopyToLearnFragment");
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel(Dialog dialog) {
					try {
						LogUtil.e("chb11=>", "=onCancel=>");
						//测试学习按键
						DeviceManageUtils utils = new DeviceManageUtils(getContext());
						utils.testLearnKey(devInfo, new RecvierCallBack() {
							@Override
							public void onSuccess(Object data) {
								LogUtil.e("chb11=>", "=data=>"+data);
							}
							
							@Override
							public void onFailure(String error, Object data) {
							}
						},false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			dialog.setPositiveButton(XHCApplication.getStringResources(R.string.dev_iir_learn_to_key_dialog_do));
			dialog.setNegativeButton(XHCApplication.getStringResources(R.string.dev_iir_learn_to_key_dialog_tt));
			dialog.setOnClickShowWithTag(false);
			dialog.show();
		}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v("chb112=>","===界面不可见===");
		// Closes any progress dialog still showing when the fragment stops being visible; a late
		// reply calls stopProgressDialog again.
		context.stopProgressDialog();
	}

	/**
	 * Nothing is loaded lazily; all setup runs in onCreateView.
	 */
	@Override
	protected void lazyLoad() {

	}
}
