/*
 * Collects a name and a room for an infrared remote and registers it as a device in that room. The
 * remote id, plug token, remote type and a matched flag come from the fragment arguments when the
 * view is created. The room list is fetched in onResume and backs the room drop-down. Saving
 * either adds the device at once, or first sends a download request to the server and adds the
 * device only when that succeeds. While attached, the fragment takes over the host activity's back
 * handling so leaving always asks for confirmation.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.FragmentBackListener;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;

/**
 * Clicks on the injected buttons are routed to onClick through the click attribute of each
 * ViewInject annotation.
 */
public class IRaddRemoteFragment extends BaseFragment implements View.OnClickListener, FragmentBackListener{
	  
	@ViewInject(click="onClick", id=R.id.lv_left_tab)
	View  lv_return ;
	@ViewInject(click="onClick", id=R.id.btn_cancel)
	Button btn_cancel;
	@ViewInject(click="onClick",id=R.id.btn_room_name)
	Button btn_room_name;
	@ViewInject(click="onClick",id=R.id.btn_save)
	Button btn_save;
	
	@ViewInject(id=R.id.tv_room_name)
	TextView tvRoomName;
	@ViewInject(id=R.id.etv_ir_remote_name)
	EditText etvRemoteName;
	
	/**
	 * Holds the room drop-down while it is open; it is reset to null once an item is picked.
	 */
	private PopupWindow roomPopupWindow;
	private CommonAdapter<RoomInfoEntity> adapter;
	@ViewInject(id=R.id.relayout_dev_room)
	PercentRelativeLayout relayoutRoom;
	private List<RoomInfoEntity> listData = new ArrayList<RoomInfoEntity>();
	String[] roomTypeName = null;
	int[] roomTypeId = null;
	MyPopupwindow myPopupwindow = new MyPopupwindow();
	@ViewInject(id=R.id.tv_title)
	TextView textViewTitle;
	/**
	 * Replaced as a whole by each successful getRooms reply, so it can briefly be empty until the
	 * first reply arrives.
	 */
	private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
	/**
	 * These stay null, 0 and false when the fragment has no arguments, and saving then stops at
	 * the str_toast100 toast.
	 */
	private String remoteid;
	private String plug_token;
	private int ir_remote_type;
	private boolean ir_match;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("fbw",getClass().getSimpleName());
		View contentView = inflater.inflate(R.layout.fragment_ir_add_to_room, container, false);
		// Must run before initViews, which writes to the injected title view.
		BaseActivity.initInjectedView(this,contentView);
		initViews();
		Bundle arguments = getArguments();
		if(arguments != null){
			remoteid = arguments.getString("remoteid");
			plug_token = arguments.getString("select_plug_token");
			ir_remote_type = arguments.getInt("ir_remote_type");
			ir_match = arguments.getBoolean("ir_match");
		}
		return contentView;
	}
	protected void initViews() {
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_addremote));
	}

	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rooms on each resume, so rooms changed on another screen show up when
		// returning here.
		getRooms(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
		case R.id.btn_cancel:
			// Cancel and the left tab share one path: a confirmation popup anchored on the tapped
			// view that closes the whole host activity when confirmed.
			myPopupwindow.showDefineDialog(context,XHCApplication.getContext().getString(R.string.str_tips), XHCApplication.getContext().getString(R.string.str_sure5),v,new DialogPopupCallBack() {
				
				@Override
				public void onClick(PopupWindow window, Object obj) {
					getActivity().finish();
				}
			});
			break;
		case R.id.btn_room_name:
			List<String> listTemp = new ArrayList<>();
			// With no rooms loaded yet, a fetch is started and the tap ends without a popup, so
			// the user must tap again once the reply has arrived.
			if (roomList != null) {
				if(roomList.size()>0){
					for (int i = 0; i < roomList.size(); i++) {
						listTemp.add(roomList.get(i).getRoom_name());
			    	}
				}else{
					getRooms(1);
					return;
				}
			}else{
				getRooms(1);
				return;
			}
			initDropPopupWindow(relayoutRoom,tvRoomName,listTemp);
			break;
		case R.id.btn_save:
			// Checks run in this order: nickname, then room, then remote id and plug token; the
			// first empty value shows its toast and stops the save.
			final String nickname = etvRemoteName.getText().toString();
			final String roomname = tvRoomName.getText().toString();
			if (StringUtil.isEmpty(nickname)) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast99));
				return;
			}
			if (StringUtil.isEmpty(tvRoomName.getText().toString())) {
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast40));
				return;
			}
			if(!StringUtil.isEmpty(remoteid) && !StringUtil.isEmpty(plug_token)){
				// Already matched remote: add it to the room directly
				if(ir_match){
					JSONObject ob = new JSONObject();
					try {
						ob.put("remoteid", remoteid);
						ob.put("plug_token", plug_token);
						DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
						String  dev_class_type = "";
						// Only type 1 maps to "tv" and type 2 to "aircondition"; any other value
						// leaves the method without a message or request.
						if(ir_remote_type == 1){
							dev_class_type = "tv";
						}else if(ir_remote_type ==2){
							dev_class_type = "aircondition";
						}else {
							return;
						}
						ob.put("dev_class_type",dev_class_type);
						// The remote id is passed twice, the room id is -1 and the room is chosen
						// by its name; the JSON repeats the remote id, token and class type for
						// the request.
						deviceManageUtils.addDeviceToRoom(roomname, -1,dev_class_type, nickname, remoteid, remoteid, 0, "tiqiaa", "", ob,"", new RecvierCallBack() {
							
							@Override
							public void onSuccess(Object obj) {
								ToastUtil.show(context, context.getString(R.string.tip_add_success));
								// The host activity is closed only on success; on failure the form
								// stays filled so the user can retry.
								getActivity().finish();
							}
							
							@Override
							public void onFailure(String errcode, Object obj) {
								ToastUtil.show(context, context.getString(R.string.tip_add_failure));
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				// Download the remote's codes first, then add it to the room
				HashMap<String, Object> data = new HashMap<>();
				data.put("msg_type", "air_brand_manager");
				data.put("command", "air_download");
				data.put("from_role", "phone");
				data.put("from_account", XHCApplication.FROM_ACCOUNT);
				data.put("remoteid", remoteid);
				data.put("plug_token", plug_token);
				data.put("brand", "tiqiaa");
				// The trailing arguments pass true, the downloading message and 10 * 1000L, which
				// equals 10000.
				new DeviceControlUtils(context).sendDataToServer(data, new RecvierCallBack() {
					@Override
					public void onSuccess(Object obj) {
						// Repeats the direct add path, so the device is created only after the
						// server has accepted the download.
						JSONObject ob = new JSONObject();
						try {
							ob.put("remoteid", remoteid);
							ob.put("plug_token", plug_token);
							DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
							String  dev_class_type = "";
							if(ir_remote_type == 1){
								dev_class_type = "tv";
							}else if(ir_remote_type ==2){
								dev_class_type = "aircondition";
							}else {
								return;
							}
							ob.put("dev_class_type",dev_class_type);
							deviceManageUtils.addDeviceToRoom(roomname, -1,dev_class_type, nickname, remoteid, remoteid, 0, "tiqiaa", "", ob,"", new RecvierCallBack() {
								
								@Override
								public void onSuccess(Object obj) {
									ToastUtil.show(context, context.getString(R.string.tip_add_success));
									getActivity().finish();
								}
								
								@Override
								public void onFailure(String errcode, Object obj) {
									ToastUtil.show(context, context.getString(R.string.tip_add_failure));
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errCode, Object obj) {
						// Detaches the data listener on failure, and no toast is shown here.
						XhcSendData.removeDataBackListener();
					}
				},true,XHCApplication.getContext().getString(R.string.str_downing),10 * 1000L);
				
			}else{
				ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast100));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a list of names under parent, writes the tapped name into view, which must be a
	 * TextView, and then closes itself.
	 */
	private void initDropPopupWindow(final View parent,final View view,final List<String> listTemp) {
		LayoutInflater inflater = this.context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_select_dev, null);
		ListView listview = (ListView) layout.findViewById(R.id.lv_dev_select);
		listview.setAdapter(new CommonAdapter<String>(context,listTemp,R.layout.item_select_dev_listview) {
			
			@Override
			public void convert(ViewHolder helper, String model,int pos) {
				TextView tv = (TextView) helper.getView(R.id.tv_content);
				tv.setText(model);
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				((TextView) view).setText(listTemp.get(position));
				// Dismissing and clearing the field keeps a later tap from reusing a closed popup.
				if (roomPopupWindow != null && roomPopupWindow.isShowing()) {
					roomPopupWindow.dismiss();
					roomPopupWindow = null;
				}
			}
		});
		this.context.getWindowManager().getDefaultDisplay().getWidth();
		
		int height = this.context.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1920-pixel-high display gives a cap of 768 pixels.
		height = (int) (height * 0.4);
		int mheight;
		// Up to five entries use -2, the wrap-content size, so the popup fits its rows; longer
		// lists are held to 40 percent of the screen height and scroll.
		if (listTemp.size() <= 5) {
			mheight = -2;
		}else{
			mheight = height;
		}
		// The popup is as wide as the anchor row and focusable, so it takes touch and key input
		// while open.
		roomPopupWindow = new PopupWindow(layout,parent.getWidth(),mheight,true);
		roomPopupWindow.setOutsideTouchable(false);
		BitmapDrawable bitmapDrawable =new BitmapDrawable();
		roomPopupWindow.setBackgroundDrawable(bitmapDrawable);
		roomPopupWindow.showAsDropDown(parent,0,-5);
	}

	/**
	 * The fetch runs asynchronously; callers cannot rely on roomList being updated when this
	 * returns.
	 */
	private void getRooms(final int i) {
		RoomManageUtils roomManageUtils = new RoomManageUtils(context);
		roomManageUtils.getAllRooms(new RecvierCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				if(obj!=null){
					// The old list is cleared and then replaced by the reply; a null reply or a
					// failure keeps the previous rooms.
					roomList.clear();
					roomList = (List<RoomInfoEntity>) obj;
				}
			}
			
			@Override
			public void onFailure(String errCode, Object obj) {
				
			}
		});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers this fragment as the back handler and turns on interception, so the activity
		// sends back presses to onbackForward.
		if (activity instanceof IRDevManageActivity) {
			IRDevManageActivity mainActivity = (IRDevManageActivity) activity;
			mainActivity.setBackListener(this);
			mainActivity.setInterception(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the registration from onAttach so the activity no longer calls into a detached
		// fragment.
		if(getActivity()instanceof IRDevManageActivity){
			((IRDevManageActivity)getActivity()).setBackListener(null);
			((IRDevManageActivity)getActivity()).setInterception(false);
		}
	}
	@Override
	public void onbackForward() {
		// A back press gives the same confirmation as the cancel button, anchored on the room
		// label, and closes the host activity when confirmed.
		myPopupwindow.showDefineDialog(context,XHCApplication.getContext().getString(R.string.str_tips), XHCApplication.getContext().getString(R.string.str_sure5),tvRoomName,new DialogPopupCallBack() {
			
			@Override
			public void onClick(PopupWindow window, Object obj) {
				getActivity().finish();
			}
		});
		
	}
}
