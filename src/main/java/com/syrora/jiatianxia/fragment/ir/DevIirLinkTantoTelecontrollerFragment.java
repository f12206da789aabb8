/*
 * Lists remote-control code entries read from the local SQLite code database for the ids and
 * device type passed in the fragment's arguments. onCreateView builds the views, wires the back
 * tab and row clicks, then loads the rows. The adapter is created in initView over an empty list,
 * and initData then replaces that list with the query result. Tapping a row's tip view passes that
 * entry's format string to devUtil.irLearnKeyWithTest. Tapping the row itself hands the entry to
 * DevIirLearnAddFragment through iCallback.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.SQLiteAetDataBaseManager;
import com.syrora.jiatianxia.entity.DevBrandFileIirEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.fragment.DevIirLinkWaitFragment;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据匹配到的id列出对应的遥控码库
 */
public class DevIirLinkTantoTelecontrollerFragment extends BaseFragment implements OnClickListener{
	private CommonAdapter<DevBrandFileIirEntity> adapter;
	private ArrayList<DevBrandFileIirEntity> data;
	private View inflaterView;
	private ListView dev_iir_lv;
	private PercentLinearLayout lv_left_tab;
	private TextView tvTitle;
	
	/**
	 * Row icons are indexed by device_id minus one: device_id 1 picks the first drawable and
	 * device_id 10 picks the last.
	 */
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
	/**
	 * Device type from the "dev_pro" argument, used both in the database query and as the index
	 * into DevIirLinkWaitFragment.igProNa when a row is picked.
	 */
	private int dev_id;
	
	public DevIirLinkTantoTelecontrollerFragment(){
		
	}
	
	/**
	 * Keeps the callback that the back tab and row clicks use to pop or push fragments.
	 */
	public DevIirLinkTantoTelecontrollerFragment(FragmentChangeCallback iCallback){
		this.iCallback=iCallback;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so container's layout params are not applied to the root
		// view.
		inflaterView = inflater.inflate(R.layout.dev_iir_telecontroller_iir_add, null);
		// initView must run first, because it creates the list view and adapter that initEvent and
		// initData use.
		initView();
		initEvent();
		initData();
		return inflaterView;
	}

	private void initView() {
		lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
		tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
		tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_title_one));
		
		dev_iir_lv=(ListView) inflaterView.findViewById(R.id.dev_iir_lv);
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
				naTv.setText(item.getDevNa());
				// An icon is set only when device_id fits the table: device_id 3 loads
				// proDrawId[2], while 11 leaves the image view's background unchanged.
				if(item.getDevice_id()<=proDrawId.length){
					iconIv.setBackgroundResource(proDrawId[item.getDevice_id()-1]);
				}
				// Test-sends this row's code by building {"server_ip": ...} from the host
				// activity's device addresses and passing it with the entry's format string. Both
				// callbacks are empty, so no result reaches the user.
				tipTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View paramView) {
						DevIirLinkActivity devIirLinkActivity = (DevIirLinkActivity) getActivity();
						DevicesInfoEntity devInfo = devIirLinkActivity.getDevInfo();
						JSONObject buildJson=new JSONObject();
						try {
							buildJson.put("server_ip", XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr()));
							devUtil.irLearnKeyWithTest(devInfo.getDev_id(), buildJson.toString(), 0, item.getFormat_string(), new RecvierCallBack() {
								
								@Override
								public void onSuccess(Object result) {
				
								}
								
								@Override
								public void onFailure(String errno, Object result) {
									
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
	}
	
	private void initEvent() {
		lv_left_tab.setOnClickListener(this);
		dev_iir_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View paramView,
					int position, long paramLong) {
				try {
					Bundle bundle = new Bundle();
					// data is the same list the adapter was given in initData, so position indexes
					// the entry this row displays.
					bundle.putSerializable("file_iir", data.get(position));
					bundle.putString("dev_na", DevIirLinkWaitFragment.igProNa[dev_id]);
					bundle.putInt("view_tag", 2);
					iCallback.addFragmentChange(DevIirLinkTantoTelecontrollerFragment.this, DevIirLearnAddFragment.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		// Arguments must be set before the view is created and must carry "dev_id_array" and
		// "dev_pro".
		Bundle bundle = getArguments();
		int[] id = bundle.getIntArray("dev_id_array");
		dev_id=bundle.getInt("dev_pro");
		// Opens the code database named by IRRemoteSocketActivity.nativeSqliteNa and hands the
		// result list to the adapter, so data and the adapter share one list.
		SQLiteAetDataBaseManager sqLiteAetDataBaseManager = new SQLiteAetDataBaseManager(IRRemoteSocketActivity.nativeSqliteNa);
		data = sqLiteAetDataBaseManager.getLinkTelecontrollerWithId(id,dev_id);
		adapter.setmDatas(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.lv_left_tab:
			// The back tab pops this fragment off the host's fragment stack through iCallback.
			iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			break;

		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
		
	}
}
