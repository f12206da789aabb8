/*
 * Asks the IR device to match a physical remote, waits for the match, and turns it into candidate
 * code-library entries. linkWithIir calls irDevLink under a 16000 ms progress popup. The match
 * arrives either in that call's success callback or as an "iir_auto_link" broadcast naming this
 * device. Both paths decode the "maths" array through Rf.newMatching and AutoLinkIirDataTool.getID
 * into id, then turnWithTelecontroller shows a dialog for one id or, through the handler, switches
 * to the list layout and loads the entries for several ids. onPause closes the popup and drops
 * queued handler messages, and onDestroy unregisters the receiver.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.SQLiteAetDataBaseManager;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.DevBrandFileIirEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.fragment.DevIirLinkWaitFragment;
import com.syrora.jiatianxia.tool.AutoLinkIirDataTool;
import com.syrora.jiatianxia.tool.DialogTool;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.phone.Rf;

/**
 * 正在尝试与匹配遥控版接通
 *
 */
public class DevIirLinkWaitingFragment extends BaseFragment implements OnClickListener{
	private ListView dev_iir_lv;
	private CommonAdapter<DevBrandFileIirEntity> adapter;
	private ArrayList<DevBrandFileIirEntity> data;
	private TextView tvTitle;

	private View inflaterView;
	private PercentLinearLayout lv_left_tab;
	/**
	 * Retry view: message 100 shows it, and clicking it hides it again and restarts linkWithIir.
	 */
	private PercentLinearLayout dev_iir_copy_wait_pl;
	/**
	 * 与遥控板连接的对接再次对接
	 */
	private TextView tv_again;

	/**
	 * Device record of the host DevIirLinkActivity, whose addresses and id every link request
	 * uses.
	 */
	private DevicesInfoEntity devInfo;
	private int dev_id;
	private LinearLayout linearLayout1,linearLayout2;
	/**
	 * Values from the "mode" argument, passed to getID together with dev_id and the matching
	 * string.
	 */
	private String[] modeArray;
	/**
	 * Candidate ids from the last match. Their count picks the outcome in turnWithTelecontroller,
	 * and message 300 queries the database with them.
	 */
	private int[] id;
	/**
	 * Compared with a broadcast's "deviceid", so broadcasts for other devices are ignored.
	 */
	private int devIdTelecontroller;
	/**
	 * Set by showDialog, and closed by either of that dialog's buttons through onClick.
	 */
	private DialogTool dialogToolLoad;
	
	private int[] proDrawId=new int[]{
			R.drawable.dev_icon_aircondition,
			R.drawable.dev_icon_tv,
			R.drawable.dev_icon_stb,
			R.drawable.dev_icon_dvd,
			R.drawable.dev_icon_iptv,
			R.drawable.dev_icon_iptv,
			R.drawable.dev_icon_iptv,
			R.drawable.dev_icon_amplifier,
			R.drawable.dev_icon_amplifier,
			R.drawable.dev_icon_amplifier
	};

	
	public DevIirLinkWaitingFragment(FragmentChangeCallback iCallback) {
		this.iCallback=iCallback;
	}
	
	public  DevIirLinkWaitingFragment() {
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before linkWithIir, because a match result reaches the receiver and
		// handler, which rely on modeArray, devIdTelecontroller and the adapter set up there.
		inflaterView = inflater.inflate(R.layout.dev_iir_link_wait_todo, null);
		initView();
		initEvent();
		initData();
		linkWithIir();
		return inflaterView;
	}

	private void initView() {
		linearLayout1 = (LinearLayout) inflaterView.findViewById(R.id.ll_1);
		linearLayout2 = (LinearLayout) inflaterView.findViewById(R.id.ll_2);
		dev_iir_lv=(ListView) inflaterView.findViewById(R.id.dev_iir_lv);
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		dev_iir_copy_wait_pl = (PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_copy_wait_pl);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tv_again = (TextView) inflaterView.findViewById(R.id.tv_again);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_ykq_title));
		lv_left_tab.setOnClickListener(this);
		dev_iir_copy_wait_pl.setOnClickListener(this);
	}
	
	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
	}

	private void initData() {
		
		// Requires the host activity to be a DevIirLinkActivity.
		devInfo = ((DevIirLinkActivity)getActivity()).getDevInfo();
		devIdTelecontroller = devInfo.getDev_id();
		Bundle bundle = getArguments();
		dev_id=bundle.getInt("dev_pro");
		modeArray = bundle.getStringArray("mode");
		/**
		 * 注册匹配成功的广播
		 */
		IntentFilter intentFilter=new IntentFilter();
		// Broadcasts with this action carry an "auto_link_ok" JSON string, handled by receiver and
		// unregistered in onDestroy.
		intentFilter.addAction("iir_auto_link");
		context.registerReceiver(receiver, intentFilter);
		
		data=new ArrayList<DevBrandFileIirEntity>();
		adapter = new CommonAdapter<DevBrandFileIirEntity>(context,data,R.layout.dev_iir_search_lv_widght) {

			@Override
			public void convert(ViewHolder holder, final DevBrandFileIirEntity item, int position) {
				TextView proTv= (TextView) holder.getView(R.id.dev_iir_search_tv_pro);
				TextView naTv= (TextView) holder.getView(R.id.dev_iir_search_tv_na);
				ImageView iconIv = (ImageView) holder.getView(R.id.dev_iir_search_ig_pro);
				TextView tipTv = (TextView) holder.getView(R.id.iir_pro_tet);
				tipTv.setVisibility(View.VISIBLE);
				proTv.setText(item.getDevProduct());
				// The name is followed by the entry's label, or by its code when the label is
				// empty, or by nothing. For example, an empty label and code "X1" give name + "
				// X1", and both empty give name + " ".
				naTv.setText(item.getDevNa()+" "+(TextUtils.isEmpty(item.getM_label())?(TextUtils.isEmpty(item.getM_code())?"":item.getM_code()):item.getM_label()));
				if(item.getDevice_id()<=proDrawId.length){
					iconIv.setBackgroundResource(proDrawId[item.getDevice_id()-1]);
				}
				tipTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						DevIirLinkActivity devIirLinkActivity = (DevIirLinkActivity) getActivity();
						DevicesInfoEntity devInfo = devIirLinkActivity.getDevInfo();
						JSONObject buildJson=new JSONObject();
						try {
							buildJson.put("server_ip", XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr()));
							// A 3000 ms progress popup, closed by either test callback.
							context.showProgressDialog(context.getString(R.string.str_logining3),3 * 1000, true);
							devUtil.irLearnKeyWithTest(devInfo.getDev_id(), buildJson.toString(), 0, item.getFormat_string(), new RecvierCallBack() {
								
								@Override
								public void onSuccess(Object result) {
									LogUtil.v("chb112=>", "math test onSuccess");
									context.stopProgressDialog();
								}
								
								@Override
								public void onFailure(String errno, Object result) {
									LogUtil.v("chb112=>", "math test onFailure");
									context.stopProgressDialog();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		dev_iir_lv.setAdapter(adapter);
		
		
		dev_iir_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View paramView,
					int position, long paramLong) {
				try {
					Bundle bundle = new Bundle();
					bundle.putSerializable("file_iir", data.get(position));
					// Same hand-off as a row pick elsewhere, plus "tag" set to 2.
					bundle.putString("dev_na", DevIirLinkWaitFragment.igProNa[dev_id]);
					bundle.putInt("view_tag", 2);
					bundle.putInt("tag", 2);
					iCallback.addFragmentChange(DevIirLinkWaitingFragment.this, DevIirLearnAddFragment.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

	/**
	 * Replaces data with the query result and gives the same list to the adapter, so row positions
	 * still index data. Only message 300 calls this.
	 */
	private void getData(int[] id,int devId) {
		SQLiteAetDataBaseManager sqLiteAetDataBaseManager = new SQLiteAetDataBaseManager(IRRemoteSocketActivity.nativeSqliteNa);
		data = sqLiteAetDataBaseManager.getLinkTelecontrollerWithId(id,devId);
		adapter.setmDatas(data);
		adapter.notifyDataSetChanged();
	}
	
	
	private void linkWithIir() {
		JSONObject buildJson=new JSONObject();
		try {
			buildJson.put("server_ip", XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr()));
			// The popup's callback shows the timeout toast and posts message 100 to reveal the
			// retry view.
			context.showProgressDialog(context.getString(R.string.str_logining3),16000L, false, new 
					DialogPopupCallBack() {
						
						@Override
						public void onClick(PopupWindow pw, Object obj) {
							ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_control_overtime));
							handler.sendEmptyMessage(100);
						}
					});
			devUtil.irDevLink(devInfo.getDev_id(), 1, buildJson.toString(), new RecvierCallBack() {
				
				@Override
				public void onSuccess(Object result) {
					try {
						// A null result only shows a toast, and the progress popup is not stopped
						// on this path.
						if(result ==null){
							ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
							return ;
						}
						context.stopProgressDialog();
						JSONObject jsonObject = new JSONObject(result.toString());
						// Only replies that GetDataTool.judgeDataTag accepts for "ir_manager" and
						// "math" are decoded. Any other reply just closes the popup.
						boolean judgeDataTag = GetDataTool.judgeDataTag(jsonObject, "ir_manager", "math");
						if(judgeDataTag){
							AutoLinkIirDataTool autoLinkIirDataTool = new AutoLinkIirDataTool();
							String linkValue = jsonObject.getString("maths");
							LogUtil.v("chb112=>", "=linkValue=>"+linkValue);
							// "maths" holds a JSON array string of integers, so "[3,7]" becomes
							// tmpInt {3, 7}. An element that is not an Integer fails the cast, and
							// the outer catch swallows that error.
							JSONArray jsonArray = new JSONArray(linkValue);
							int[] tmpInt = new int[jsonArray.length()];
							for(int a = 0;a<jsonArray.length();a++){
								tmpInt[a] = (int)jsonArray.get(a);
							}
							String tmp = Rf.newMatching(tmpInt);
							// getID combines modeArray, dev_id and the string from Rf.newMatching
							// into the candidate ids.
							id = autoLinkIirDataTool.getID(modeArray, dev_id,tmp);
							LogUtil.v("chb112=>", "native tmp = "+tmp);
							for(int a = 0;a<id.length;a++){
								LogUtil.v("chb112=>", "=id{"+a+"}=>"+id[a]);
							}
							turnWithTelecontroller();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String errno, Object result) {
					// On failure the popup is closed, errno is toasted (or a generic data-error
					// text when errno is empty), and the retry view is shown.
					context.stopProgressDialog();
					ToastUtil.showLong(getContext(), TextUtils.isEmpty(errno) ? XHCApplication.getStringResources(R.string.tips_data_error) : errno);
					handler.sendEmptyMessage(100);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message 100 shows the retry view with its "again" text. Message 300 hides the waiting
	 * layout, shows the list layout, retitles the screen and loads the entries for id. onPause
	 * removes both messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dev_iir_copy_wait_pl.setVisibility(View.VISIBLE);
				tv_again.setText(R.string.dev_iir_again_once);
				break;
			case 300:
				linearLayout1.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.VISIBLE);
				tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title_one));
				getData(id,dev_id);
				break;
			default:
				break;
			}
		};
	};

	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// Null intents, other actions, a missing "auto_link_ok" extra, a reply without
			// "deviceid" and other device ids all return without effect.
			if(paramIntent==null){
				return;
			}
			String action = paramIntent.getAction();
			if("iir_auto_link".equals(action)){
				try {
				String content = paramIntent.getStringExtra("auto_link_ok");
				if(content!=null){
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.has("deviceid")){
						int deviceid = jsonObject.getInt("deviceid");
						if(deviceid == devIdTelecontroller){
							context.stopProgressDialog();
							
							AutoLinkIirDataTool autoLinkIirDataTool = new AutoLinkIirDataTool();
							// Same decoding as the irDevLink success path, so both sources of a
							// match end in turnWithTelecontroller.
							String linkValue = jsonObject.getString("maths");
							JSONArray jsonArray = new JSONArray(linkValue);
							int[] tmpInt = new int[jsonArray.length()];
							for(int a = 0;a<jsonArray.length();a++){
								tmpInt[a] = (int)jsonArray.get(a);
							}
							id = autoLinkIirDataTool.getID(modeArray, dev_id,Rf.newMatching(tmpInt));
							Log.i("happy", "------------------------------ir link = "+Rf.newMatching(tmpInt));
							// A failure in turnWithTelecontroller is printed here, separately from
							// decoding errors.
							try {
								turnWithTelecontroller();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * 显示查找结果的dialog
	 */
	private void showDialog(){
		// Both dialog buttons route to this fragment's onClick, which only closes the dialog.
		dialogToolLoad= new DialogTool() {
			@Override
			public void initDialog(Context context,Dialog dialog) {
				TextView tv_dialog_ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
				TextView tv_dialog_no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
				tv_dialog_ok.setOnClickListener(DevIirLinkWaitingFragment.this);
				tv_dialog_no.setOnClickListener(DevIirLinkWaitingFragment.this);
			}
		};
		dialogToolLoad.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
	}
	
	// 根据与碰碰遥控获取的id进行对应的选择
	private void turnWithTelecontroller() throws Exception{
		// Zero ids leave the screen as it is, one id such as {12} opens the result dialog, and two
		// or more such as {12, 40} post message 300 to list them.
		if(id.length==0){ //没有找到
		} else if(id.length == 1){ // 显示对话框
			showDialog();
		}else if(id.length>1){ // 选择性的进行操作
			handler.sendEmptyMessage(300);
		}
	}
	
	@Override
	public void onDestroy() {// 去除广播的监听
		// Unregisters the receiver registered in initData.
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View paramView) {
		switch(paramView.getId()){
			case R.id.lv_left_tab:
				// 退回到上一界面
				context.popFragmentChange(getActivity().getSupportFragmentManager());
				break;
			case R.id.dev_iir_copy_wait_pl:
				// 重新进行一次操作
				dev_iir_copy_wait_pl.setVisibility(View.INVISIBLE);
				linkWithIir();
				break;
			// Both dialog buttons only close the dialog.
			case R.id.dev_iir_lookfor_dialog_load_ok: // 匹配成功的界面			
				dialogToolLoad.stopDialog();
				break;
			case R.id.dev_iir_lookfor_dialog_load_no: //匹配失败的界面 
				dialogToolLoad.stopDialog();
		        break;
		}
	}
	
	
	@Override
	public void onPause() {
		// Closes any open popup and drops pending 100 and 300 messages, so a paused screen does
		// not switch layouts. A later broadcast can still post again.
		context.stopProgressDialog();
		handler.removeMessages(100);
		handler.removeMessages(300);
		super.onPause();
	}
	
	@Override
	protected void lazyLoad() {
		
	}
}
