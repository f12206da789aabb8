/*
 * Lists the devices of one room in a pull-to-refresh list, and offers edit, delete and open
 * actions for each device. The room comes from the "ROOM_POSITION" index into the "ROOM_NAME_LIST"
 * argument each time onRefresh runs. The device query fills alldevList and the adapter
 * asynchronously, and a Handler stops the refresh animation or triggers a reload. A tap stores the
 * device's index in the position field. The popup, the edit result in onActivityResult and the
 * delete dialog all use that stored index later, so they rely on alldevList still matching what
 * was tapped.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmetra.entity.IxmeTraEntity;
import com.syrora.jiatianxia.activity.IxmeTraPlayActivity;
import com.syrora.jiatianxia.activity.device.LockActivity;
import com.syrora.jiatianxia.activity.device.PanelCotrolActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ModifyDevInfoActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.shizhefei.fragment.LazyFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间下的所有设备
 */
public class DeviceMangerRoomDevFragment extends LazyFragment implements
		SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

	private SwipeMenuListView listView; // 节点列表
	private DeviceManageUtils utils;
	private List<DevicesInfoEntity>alldevList ;
	private  List<String> roomNameList;
	private CommonAdapter adapter;
	private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	private String roomName;
	private int position ;
	private ArrayList irDevices;
	/**
	 * Message 4128 ends the pull-refresh animation through onLoad; message 100 reloads the room's
	 * devices through onRefresh.
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 4128){
				onLoad();
			}else if(msg.what == 100){
				onRefresh();
			}
		}
	};


	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// initView must run first because initData attaches the adapter to listView.
		setContentView(R.layout.fragment_room_device_item);
		initView();
		initData();
	}


	private void initData() {
		utils = new DeviceManageUtils(getActivity());
		alldevList = new ArrayList<DevicesInfoEntity>();
		roomNameList= new ArrayList<String>();
		onRefresh();
		adapter = new CommonAdapter<DevicesInfoEntity>(getContext(),alldevList,R.layout.list_room_device_item) {

			@Override
			public void convert(ViewHolder holder, DevicesInfoEntity item, int position) {
				TextView textName= (TextView) holder.getView(R.id.tv_device_name);
				TextView textVersion = (TextView) holder.getView(R.id.tv_device_versions);
				ImageView moveImage= (ImageView) holder.getView(R.id.img_icon);
				textName.setText(XHCApplication.getStringResources(R.string.name_colon)+item.getDev_name());
				String version =item.getDev_version();
				// A missing version can arrive as the text "null", so it is shown blank along with
				// an empty one.
				if(TextUtils.isEmpty(version)||version.equals("null")){
					version ="";
				}
				textVersion.setText(XHCApplication.getStringResources(R.string.name_version)+version);
				try {
					// The icon name is built from the class type, so type "lock" looks up
					// "dev_icon_lock". A result of 0 means no such icon, and the one-light icon is
					// used instead.
					int drawable_id = IconList.getIconId( "dev_icon_"+item.getDev_class_type() );
					if(drawable_id != 0) {
						moveImage.setBackgroundResource(drawable_id );
					}else
					{
						moveImage.setBackgroundResource(R.drawable.dev_icon_light_one);
					}
				} catch (Exception e) {

				}
			}
		};
		listView.setAdapter(adapter);
	}

	private void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.lv_device_list);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}


	/**
	 * 获取房间内所有信息
	 */
	private void getRoomDevice(String room){

		try{
			// On success the server result replaces alldevList as a whole, so an index stored
			// before a reload can point at a different device afterwards.
			utils.queryDevices(room, "", "device_list",new RecvierCallBack() {
				@Override
				public void onSuccess(Object result) {
					// A null result shows a data-error toast and leaves the current list as it is.
					if(result ==null){
						ToastUtil.showLong(getContext(),XHCApplication.getStringResources(R.string.tips_data_error));
						return;
					}
					alldevList =(List<DevicesInfoEntity>) result;
					LogUtil.e("chb111==>","===alldevList==>"+alldevList.size());
					handler.sendEmptyMessage(4128);
					adapter.setmDatas(alldevList);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String errorMsg, Object error) {
					LogUtil.e("chb111==>","==errormsg"+errorMsg+"= data == > "+error);
					// A failure still sends 4128, so the refresh indicator stops.
					handler.sendEmptyMessage(4128);
					ToastUtil.show(getContext(), R.string.tip_operate_failure);
				}
			});
		}catch(Exception e){
			LogUtil.e("chb111==>","==Exception"+e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("chb11=>","==requestCode=>"+requestCode +"==resultCode=>"+resultCode);
		// 100/100 is the pair used for the ModifyDevInfoActivity launch below; the edited device
		// returns as "device_msg".
		if(requestCode==100&&resultCode==100){
			if(data!=null){
				DevicesInfoEntity devInfo= (DevicesInfoEntity) data.getSerializableExtra("device_msg");
				// If the device still belongs to this room only its name is updated in place; if
				// it moved to another room it is removed from this room's list.
				if(roomName.equals(devInfo.getRoom_name())){
					alldevList.get(position).setDev_name(devInfo.getDev_name());
				}else {
					alldevList.remove(position);
				}
				adapter.setmDatas(alldevList);
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of alldevList, so position 0 is ignored and a tap at
		// position 3 maps to index 2.
		if(position >0){
			this.position = position-1;
			LogUtil.e("chb11=>","=getDev_class_type=>"+alldevList.get(this.position).getDev_class_type());
			DevicesInfoEntity devInfo = alldevList.get(this.position);
			final  int showType;
			irDevices = new ArrayList();
			// For an IR hub the siblings are collected: entries at the same address in the same
			// room with a different name. They are handed to the IR controller screen.
			if(	"ir_remote".equals(devInfo.getDev_class_type()) || "ir_socket".equals(devInfo.getDev_class_type())){
				for (DevicesInfoEntity dev :alldevList){
					if(devInfo.getDev_addr().equals(dev.getDev_addr()) && devInfo.getRoom_name().equals(dev.getRoom_name())&&
							!devInfo.getDev_name().equals(dev.getDev_name())){

						irDevices.add(dev);
					}
				}
				// showType 1 offers the third, open action; it is used for IR hubs and for devices
				// with a screen of their own, and 0 is used otherwise.
				showType = 1;
			}else {
				showType = hasOwnScreen(devInfo) ? 1 : 0;
			}
			mMyPopupwindow.showDeviceOptDialog(getActivity(),view,showType, new DialogPopupCallBack() {
				@Override
				public void onClick(PopupWindow window, Object obj) {
					// Status 1 edits, 2 deletes, and 3 opens the device's own screen (the IR
					// controller, a lock, an IxmeTra camera, a scene panel). All of them use the
					// stored this.position, not the click argument.
					mMyPopupwindow.popupWindowDismiss();
					int status = (Integer) obj;
					if(status ==1){

						// The room list goes along so the edit screen can move the device; the
						// result comes back through onActivityResult with request code 100.
						final  Intent intent =new Intent(getContext(), ModifyDevInfoActivity.class);
						intent.putExtra("device_msg", (Serializable)alldevList.get(DeviceMangerRoomDevFragment.this.position));
						intent.putStringArrayListExtra("room_list", (ArrayList<String>) roomNameList);
						startActivityForResult(intent, 100);

					}else if(status ==2){
						deleteDevice(DeviceMangerRoomDevFragment.this.position);

					}else if(status ==3 && hasOwnScreen(devInfo)){
						openOwnScreen(devInfo);
					}else if(status ==3){
						// Reached only for IR hubs, because other devices get showType 0, or take
						// the branch above when they have a screen of their own.
						final  Intent intent =new Intent(getContext(), IRRemoteSocketActivity.class);
						intent.putExtra("ir_telecontroller_Array",irDevices);
						intent.putExtra("dev_iir_info",(Serializable) alldevList.get(DeviceMangerRoomDevFragment.this.position));
						startActivity(intent);
					}

				}
			});
		}
	}



	/** A lock, an IxmeTra camera and a scene panel each have a screen of their own. */
	private boolean hasOwnScreen(DevicesInfoEntity devInfo) {
		String type = devInfo.getDev_class_type();
		// A camera counts only when its brand logo is "ixmetra"; other cameras get no open action.
		return "lock".equals(type) || "panel".equals(type)
				|| ("camera".equals(type) && "ixmetra".equals(devInfo.getBrand_logo()));
	}

	private void openOwnScreen(final DevicesInfoEntity devInfo) {
		if ("lock".equals(devInfo.getDev_class_type())) {
			startActivity(new Intent(getContext(), LockActivity.class).putExtra("dev_info_entity", devInfo));
		} else if ("camera".equals(devInfo.getDev_class_type())) {
			// the camera's login, as IRAddDeviceActivity stored it in dev_additional
			JSONObject login = JSON.parseObject(devInfo.getDev_additional());
			IxmeTraEntity camera = new IxmeTraEntity();
			camera.setUid(login.getString("deviceSerial"));
			camera.setUser(login.getString("user"));
			camera.setPwd(login.getString("pwd"));
			startActivity(new Intent(getContext(), IxmeTraPlayActivity.class)
					.putExtra("camera_param", camera).putExtra("device", devInfo));
		} else {
			// the panel's keys, from the panels of its room
			utils.queryScenePanel(devInfo.getRoom_name(), new RecvierCallBack() {
				@Override
				public void onSuccess(Object result) {
					// Every panel whose address matches starts its own control screen; if none
					// matches, nothing opens.
					for (ScenePanelEntity panel : (List<ScenePanelEntity>) result) {
						if (devInfo.getDev_addr().equals(panel.getDev_addr())) {
							startActivity(new Intent(getContext(), PanelCotrolActivity.class)
									.putExtra("dev_info_entity", devInfo).putExtra("scene_entity", panel));
						}
					}
				}

				@Override
				public void onFailure(String errorMsg, Object error) {
					ToastUtil.show(getContext(), R.string.tip_operate_failure);
				}
			});
		}
	}

	@Override
	public void onRefresh() {

		Bundle args =getArguments();
		// For example, with ROOM_NAME_LIST of three names and ROOM_POSITION 2, the third name is
		// queried; with ROOM_POSITION 3 the guard below skips the query.
		int rooms = args.getInt("ROOM_POSITION");
		roomNameList = args.getStringArrayList("ROOM_NAME_LIST");
		if(roomNameList.size()> rooms){
			LogUtil.e("chb11==>","===roomName==>"+roomNameList.get(rooms));
			roomName = roomNameList.get(rooms);
			getRoomDevice(roomName);
		}
	}


	@Override
	public void onLoadMore() {



	}


	private void onLoad() {
		// Both the refresh and the load-more states are stopped. The refresh time is recorded and
		// then shown in the header.
		listView.resetHeaderHeight();
		listView.stopRefresh();
		listView.stopLoadMore();
		DateFormatUtil.setRefreshTime();
		listView.setRefreshTime(DateFormatUtil.getRefreshTime());
	}



	/**
	 * 删除设备
	 * @param position
	 */
	private void deleteDevice(final int position){

		// The entity is captured now, so the delete request targets the device that was tapped
		// even if the list changes while the dialog is open.
		final DevicesInfoEntity entity = alldevList.get(position);
		mMyPopupwindow.showDefineDialog(getActivity(), getString(R.string.tip_dialog_info), getString(R.string.tip_delete_device), listView, new DialogPopupCallBack() {
			@Override
			public void onClick(PopupWindow window, Object obj) {
				utils.deleteDevice(entity.getDev_id(), new RecvierCallBack() {
					@Override
					public void onSuccess(Object result) {
						// The global QUICK_CHANGE flag is raised after any successful delete.
						GlobalConstant.QUICK_CHANGE = true;
						ToastUtil.show(getActivity(), R.string.tip_operate_succeed);
						mMyPopupwindow.popupWindowDismiss();
						// For an IR hub the list is reloaded from the server with message 100
						// instead of removing one entry. deleteIrSocket also gets the device's
						// extra data, both addresses and its id.
						if( "ir_socket".equals(entity.getDev_class_type()) || "ir_remote".equals(entity.getDev_class_type()) ){
							handler.sendEmptyMessage(100);
							utils.deleteIrSocket(entity.getDev_additional(), entity.getDev_net_addr(),entity.getDev_addr(),entity.getDev_id());
						}else {
							// Remote-controlled appliance types also have their IR record removed
							// through deleteIrDevice before the entry is dropped from the list.
							if("stb".equals(entity.getDev_class_type())||"audio".equals(entity.getDev_class_type()) ||"tv".equals(entity.getDev_class_type()) ||
									//添加IPTV类型需删除
									"iptv".equals(entity.getDev_class_type())|| "aircondition".equals(entity.getDev_class_type())||"dvd".equals(entity.getDev_class_type())  ){

								utils.deleteIrDevice(entity.getDev_additional(), entity.getDev_net_addr(),entity.getDev_id());
							}
							// The list may have been replaced or shortened since the dialog
							// opened, so the entry itself is removed, or the list is reloaded
							// if it is no longer there.
							if (alldevList.remove(entity)){
								adapter.setmDatas(alldevList);
								adapter.notifyDataSetChanged();
							}else {
								handler.sendEmptyMessage(100);
							}
						}
					}
					@Override
					public void onFailure(String errorMsg, Object error) {
						// Only the success path dismisses the popup; a failure just shows a toast.
						ToastUtil.show(getActivity(), R.string.tip_operate_failure);
					}
				});
			}
		});
	}
}
