package com.syrora.jiatianxia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.MainActivity;
import com.syrora.jiatianxia.activity.MessageManageActivity;
import com.syrora.jiatianxia.activity.MyFriendManageActivity;
import com.syrora.jiatianxia.activity.ResidentialManageAcitivity;
import com.syrora.jiatianxia.activity.TalkActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Service tab: a grid of three fixed entries whose click position picks the screen to open, with
 * new-message badges on some cells.
 */
public class ServerFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	@ViewInject(id = R.id.tv_title)
	TextView tv_title;
	@ViewInject(id = R.id.lv_left_tab)
	PercentLinearLayout lv_left_tab;
	
	@ViewInject(id = R.id.lv_device_list)
	GridView listView;
	private View rootView;
	private CommonAdapter adapter;
	private List<String> listdata = new ArrayList<>();
	/**
	 * Indexed by adapter position in convert(), so it needs at least as many entries as listdata
	 * holds (three).
	 */
	private int[] imgs = new int[]{
			R.drawable.main_icon_friends,
			R.drawable.main_icon_residential,
			R.drawable.main_icon_residential
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and is only inflated the first time.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_server, container, false);
		}
		initViews();
		initData();
		rigisterfilter();
		setAdapterDate();
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		adapter.setmDatas(listdata);
		adapter.notifyDataSetChanged();
	}

	private void setAdapterDate() {
		listdata.clear();
		listdata.add(XHCApplication.getStringResources(R.string.friends_manage));
		listdata.add(XHCApplication.getStringResources(R.string.residential_manage));
		listdata.add(XHCApplication.getStringResources(R.string.residential_msg));
		adapter.setmDatas(listdata);
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		 adapter = new CommonAdapter<String>(getContext(), listdata, R.layout.gv_server_item) {
				@Override
				public void convert(ViewHolder holder, String str, int position) {
					TextView tv_device_name = (TextView) holder.getView(R.id.tv_device_name);
					ImageView img_icon =(ImageView) holder.getView(R.id.img_icon);
					ImageView img_new_msg =(ImageView) holder.getView(R.id.img_new_msg);
					tv_device_name.setText(str);
					// The position indexes imgs directly, so entry order here must match the order
					// in setAdapterDate().
					img_icon.setBackgroundResource(imgs[position]);
					// Badge state comes from the host's counters, which assumes the host activity
					// is MainActivity.
					MainActivity mainActivity = (MainActivity)getActivity();
					// Only cells 0 (friends) and 2 (residential messages) carry a badge, each
					// shown when its counter is above zero.
					if(position==0){
						if(mainActivity.getMsgFriends()>0){
							img_new_msg.setVisibility(View.VISIBLE);
						}else{
							img_new_msg.setVisibility(View.GONE);
						}
					}
					if(position==2){
						if(mainActivity.getMsgResidential()>0){
							img_new_msg.setVisibility(View.VISIBLE);
						}else{
							img_new_msg.setVisibility(View.GONE);
						}
					}
						
				}
			};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}

	private void initViews() {
		context.initInjectedView(this, rootView);
		lv_left_tab.setVisibility(View.GONE);
		tv_title.setText(XHCApplication.getStringResources(R.string.str_service));
	}
	
	private SdkConnectBroadcast sdkConnectBroadcast;
	
	/**
	 * Registered on every view creation; onDestroyView() unregisters it.
	 */
	private void rigisterfilter() {
		sdkConnectBroadcast = new SdkConnectBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GlobalConstant.RCV_REMOTE_MSG_REFRESH);
		context.registerReceiver(sdkConnectBroadcast, intentFilter);
	}

	private class SdkConnectBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rebinding reruns convert(), which rereads the counters from MainActivity and so
			// refreshes the badges.
			if (action.equals(GlobalConstant.RCV_REMOTE_MSG_REFRESH)) {
				adapter.setmDatas(listdata);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			Intent wintent = new Intent(context, MyFriendManageActivity.class);
			wintent.putExtra("friends_flag", 0);
			startActivity(wintent);
			break;
		case 1:
			startActivity(new Intent(context, ResidentialManageAcitivity.class));
			break;
		case 2:
			// setAdapterDate() rebuilds the list with its three entries.
			listdata.clear();
			setAdapterDate();
		    Intent intent = new Intent(context, MessageManageActivity.class);
		    intent.putExtra("msg_select_fragment", 0);
			startActivity(intent);
			break;
		default:
			startActivity(new Intent(context, TalkActivity.class));
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with the registration in onCreateView().
		if(sdkConnectBroadcast!=null){
			context.unregisterReceiver(sdkConnectBroadcast);
		}
	}

}
