/*
 * Steps the user through candidate air-conditioner remotes so they can find the one their unit
 * answers to. The candidate list, the plug token and the remote type arrive in the fragment
 * arguments. Previous and next move remoteindex through the candidates. Each test button sends its
 * fixed key code with that index and opens a popup that asks whether the unit responded. A
 * "responded" answer shows the confirm button and that button's tip marker. Confirm hides this
 * fragment and adds IRaddRemoteFragment with the current remote id, and while this fragment is
 * attached, back presses from IRDevManageActivity pop the stack.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.IRAirModelsEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.FragmentBackListener;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.view.extendlayout.TipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红外空调匹配
 */
public class IRAirTestFragment extends BaseFragment implements View.OnClickListener, FragmentBackListener {
	/**
	 * 存储型号对应的命令key的集合
	 */
	private List<IRAirModelsEntity> listData;
	private int[] arrKeys;
	/**
	 * Zero-based position in listData. It is sent as "remoteindex" with every test and shown to
	 * the user one-based.
	 */
	private int remoteindex;//控制的是第几个遥控器
	/**
	 * select_remoteid starts as the first candidate's id, follows previous/next, and is handed on
	 * when the user confirms.
	 */
	private String select_plug_token, select_remoteid;
	private int ir_remote_type;
	/**
	 * At most one popup exists at a time, because showMatchTip dismisses and drops any earlier one
	 * before building a new one.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Kept across view recreation so the layout is inflated only once per fragment instance.
	 */
	private View rootView;
	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View lv_return;
	@ViewInject(id = R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id = R.id.tv_add_tip)
	TextView tvDevTip;

	@ViewInject(click = "onClick", id = R.id.btn_air_match_sure)
	Button btnAirMatch;
	@ViewInject(click = "onClick", id = R.id.btn_air_mode)
	Button btnAirMode;
	@ViewInject(click = "onClick", id = R.id.btn_air_next)
	Button btnAirNext;
	@ViewInject(click = "onClick", id = R.id.btn_air_previous)
	Button btnAirPrevious;
	@ViewInject(click = "onClick", id = R.id.btn_air_temp_add)
	Button btnAirTempAdd;
	@ViewInject(click = "onClick", id = R.id.btn_air_temp_sub)
	Button btnAirTempSub;
	@ViewInject(click = "onClick", id = R.id.btn_air_power)
	Button btnPower;
	@ViewInject(id = R.id.view_air_power)
	View tipViewPower;
	@ViewInject(id = R.id.view_air_mode)
	View tipViewMode;
	@ViewInject(id = R.id.view_air_add)
	View tipViewAdd;
	@ViewInject(id = R.id.view_air_sub)
	View tipViewSub;

	@ViewInject(id = R.id.iv_air_mode)
	ImageView ivAirMode;
	@ViewInject(id = R.id.iv_air_wind_speed)
	ImageView ivAirWindSpeed;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d("fbw",this.getClass().getSimpleName());
		//这段代码防止重复加载碎片备份
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ir_air_test,container, false);
		}
		BaseActivity.initInjectedView(this, rootView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (listData==null){
				listData=new ArrayList<>();
			}else{
				listData.clear();
			}
			// The list from the arguments replaces the one just created or cleared. Reading get(0)
			// requires that it hold at least one candidate.
			listData = (List<IRAirModelsEntity>) bundle.getSerializable("ir_air_test_list");
			select_plug_token = bundle.getString("plug_token");
			select_remoteid = listData.get(0).getRemoteid();
			ir_remote_type = bundle.getInt("ir_remote_type");
		}
		initViews();
		return rootView;
	}

	private void initViews() {
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_matchair));

		if (listData!=null){
			// With remoteindex 0 and five candidates the tip reads "(1/5)".
			int count=remoteindex+1;
			tvDevTip.setText(XHCApplication.getContext().getString(R.string.str_matchaircontrol)+"("+count+"/"+listData.size()+")");
		}else{
			tvDevTip.setText(XHCApplication.getContext().getString(R.string.str_matchaircontrol));
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_air_power:
				// Each test button sends its key first and then asks for the result. The callback
				// gets true for "responded" and false for "no response", and only true shows the
				// tip marker.
				sendCMD(800);
				showMatchTip(context,800, view, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow mPopupWindow, Object obj) {
						btnAirMatch.setVisibility(View.VISIBLE);
						boolean isPop= (boolean) obj;
						if (isPop){
							tipViewPower.setVisibility(View.VISIBLE);
						}else{
							tipViewPower.setVisibility(View.GONE);
						}
					}
				});
				break;
			case R.id.btn_air_mode:
				sendCMD(832);
				showMatchTip(context,832, view, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow mPopupWindow, Object obj) {
						btnAirMatch.setVisibility(View.VISIBLE);
						boolean isPop= (boolean) obj;
						if (isPop){
							tipViewMode.setVisibility(View.VISIBLE);
						}else{
							tipViewMode.setVisibility(View.GONE);
						}
					}
				});
				break;
			//温度加
			case R.id.btn_air_temp_add:
				sendCMD(811);
				showMatchTip(context,811, view, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow mPopupWindow, Object obj) {
						btnAirMatch.setVisibility(View.VISIBLE);
						boolean isPop= (boolean) obj;
						if (isPop){
							tipViewAdd.setVisibility(View.VISIBLE);
						}else{
							tipViewAdd.setVisibility(View.GONE);
						}
					}
				});
				break;
			case R.id.btn_air_temp_sub:
				sendCMD(812);
				showMatchTip(context,812, view, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow mPopupWindow, Object obj) {
						btnAirMatch.setVisibility(View.VISIBLE);
						boolean isPop= (boolean) obj;
						if (isPop){
							tipViewSub.setVisibility(View.VISIBLE);
						}else{
							tipViewSub.setVisibility(View.GONE);
						}
					}
				});
				break;
			//遥控器切换
			case R.id.btn_air_previous:
				// Previous stops at index 0 and next stops at size-1; with three candidates, next
				// at index 2 does nothing. A switch hides the confirm button and every tip marker,
				// since those results belonged to the other remote.
				if(remoteindex>0){
					remoteindex--;
					arrKeys = listData.get(remoteindex).getKeys();
					select_remoteid = listData.get(remoteindex).getRemoteid();
					tvDevTip.setText(XHCApplication.getContext().getString(R.string.str_matchaircontrol)+"("+(remoteindex+1)+"/"+listData.size()+")");
					btnAirMatch.setVisibility(View.INVISIBLE);
					tipViewPower.setVisibility(View.GONE);
					tipViewMode.setVisibility(View.GONE);
					tipViewAdd.setVisibility(View.GONE);
					tipViewSub.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_air_next:
				if(remoteindex<listData.size()-1){
					remoteindex++;
					arrKeys = listData.get(remoteindex).getKeys();
					select_remoteid = listData.get(remoteindex).getRemoteid();
					tvDevTip.setText(XHCApplication.getContext().getString(R.string.str_matchaircontrol)+"("+(remoteindex+1)+"/"+listData.size()+")");
					btnAirMatch.setVisibility(View.INVISIBLE);
					tipViewPower.setVisibility(View.GONE);
					tipViewMode.setVisibility(View.GONE);
					tipViewAdd.setVisibility(View.GONE);
					tipViewSub.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_air_match_sure:
				btnAirMatch.setVisibility(View.INVISIBLE);
				Bundle bundle=new Bundle();
				bundle.putString("remoteid", select_remoteid);//选择的遥控器ID
				bundle.putString("select_plug_token", select_plug_token);//选择的设备token
				bundle.putInt("ir_remote_type",ir_remote_type);
				bundle.putBoolean("ir_match", false);
				IRaddRemoteFragment dev = new IRaddRemoteFragment();
				FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
				// This fragment is hidden rather than replaced, so popping the back stack brings
				// it back with its index and markers intact.
				transaction.hide(this);
				transaction.add(R.id.layout_fragment_common,dev,"IRaddRemoteActivity");
				transaction.addToBackStack("fragment");
				dev.setArguments(bundle);
				transaction.commit();
				break;
			case R.id.lv_left_tab:
				context.getSupportFragmentManager().popBackStack();
				break;
		}

	}
	@Override
	protected void lazyLoad() {

	}
	//发送空调按键测试命令
	private void sendCMD(int key) {
		// The candidate is sent by its position (remoteindex), not by its remote id, together with
		// the plug token.
		HashMap<String, Object> sendData = new HashMap<>();
		sendData.put("msg_type", "air_brand_manager");
		sendData.put("command", "air_test");
		sendData.put("from_role", "phone");
		sendData.put("from_account", XHCApplication.FROM_ACCOUNT);
		sendData.put("key", key);
		sendData.put("remoteindex",remoteindex);
		sendData.put("plug_token",select_plug_token);
		sendData.put("brand","tiqiaa");
		// A 100 ms vibration confirms the tap.
		TipHelper.Vibrate(context, 100);
		DeviceControlUtils controlUtils = new DeviceControlUtils(context);
		controlUtils.sendDataToServer(sendData, new RecvierCallBack() {

			// Both callbacks are empty, so the reply is ignored and the user judges the result by
			// watching the unit.
			@Override
			public void onSuccess(Object obj) {
			}

			@Override
			public void onFailure(String arg0, Object obj) {
			}
		},true,200);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers as the back listener and turns on interception only when the host is
		// IRDevManageActivity. onDetach clears both, so the activity no longer calls this fragment
		// once it is gone.
		if(activity instanceof IRDevManageActivity){
			((IRDevManageActivity)activity).setBackListener(this);
			((IRDevManageActivity)activity).setInterception(true);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() instanceof IRDevManageActivity){
			((IRDevManageActivity)getActivity()).setBackListener(null);
			((IRDevManageActivity)getActivity()).setInterception(false);
		}
	}
	@Override
	public void onbackForward() {
		// A back press from the activity pops the stack, just like the left tab.
		context.getSupportFragmentManager().popBackStack();
	}

	@SuppressLint("InflateParams")
	public void showMatchTip(Activity activity, final int value, View view, final DialogPopupCallBack dialogCallBack) {
		// Any earlier popup is dismissed and dropped before a new one is built.
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
		View showView= LayoutInflater.from(activity).inflate(R.layout.dialog_custom_ir_air_tip, null);
		TextView tvTitle =showView.findViewById(R.id.tv_dialog_title);
		tvTitle.setText(XHCApplication.getContext().getString(R.string.str_airisworking));
		Button btnResponse=showView.findViewById(R.id.btn_tv_test_response);//回应
		Button btnReTry= showView.findViewById(R.id.btn_tv_retry);//无响应,重试
		Button btnUnResponse= showView.findViewById(R.id.btn_tv_test_unresponse);//无响应
		btnResponse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the popup is dismissed. Retry resends the same key and
				// leaves the popup open.
				dialogCallBack.onClick(mPopupWindow, true);
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		btnReTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCMD(value);
			}
		});
		btnUnResponse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCallBack.onClick(mPopupWindow, false);
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		// 获取屏幕宽高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The last argument makes the popup focusable.
		mPopupWindow = new PopupWindow(showView, (int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
