/*
 * Lists Chinese provinces or, for one chosen province, its towns, read from the bundled
 * citychinaweather.db, and hands the picked place back to the caller. initData opens the database
 * and reads the launching intent: tag 2 fills the list with the towns of the given province, any
 * other tag with all provinces. Tapping a province starts this same activity again with tag 2 for
 * a result, and the town it returns is passed up together with the remembered province. The
 * location button instead takes the system's last known fix, turns it into a locality with
 * Geocoder, stores it in preferences and sets it as the result.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.AssetsDatabaseManager;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;
	@ViewInject(id = R.id.iv_top_add)
	ImageView btnSave;

	@ViewInject(id = R.id.lv_host_list, click = "onClick")
	SwipeMenuListView listView;
	@ViewInject(id = R.id.lv_left_tab, click = "onClick")
	View back;
	/**
	 * Shared by the adapter, getProvince, getCity and onItemClick; rows are only appended, and a
	 * row's index plus one is its list position.
	 */
	private List<String> listdata; // 数据集合
	private CommonAdapter adapter; // 适配器
	private SQLiteDatabase sql; // 数据库实例
	@ViewInject(id = R.id.tv_select_address)
	TextView tv_select_address;
	@ViewInject(id = R.id.btn_location, click = "onClick")
	TextView btn_location;
	@ViewInject(id = R.id.rl_view)
	private RelativeLayout rl_view;
	/**
	 * 2 means this instance shows towns, anything else means provinces; the adapter also reads it
	 * to hide each row's image on town lists.
	 */
	private int tag; // 标志
	private LocationManager locationManager;
	private String provider;
	/**
	 * Province tapped on the province list, kept so onActivityResult can return it beside the town
	 * chosen in the child screen.
	 */
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		initViews();
		initData();
	}

	/**
	 * Must run after initViews because listView is used here; the adapter is built before any
	 * query so getProvince and getCity only have to append to listdata.
	 */
	private void initData() {

		// 拷贝数据库SQL
		AssetsDatabaseManager.initManager(getApplication());

		// 获取管理对象，并创建/打开数据库
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

		// 获取数据库
		sql = mg.getDatabase("citychinaweather.db");

		listdata = new ArrayList<String>();

		adapter = new CommonAdapter<String>(this, listdata, R.layout.item_address_list) {

			@Override
			public void convert(ViewHolder holder, String entity, int position) {
				TextView tv_addr = holder.getView(R.id.tv_addr);
				ImageView img_view = holder.getView(R.id.img_view);
				tv_addr.setText(entity);
				if (AddressListActivity.this.tag == 2) {
					img_view.setVisibility(View.GONE);
				} else {
					img_view.setVisibility(View.VISIBLE);
				}
			}
		};
		listView.setAdapter(adapter);

		Intent intent = getIntent();

		if (intent != null) {

			String provinceName = intent.getStringExtra("province");
			this.tag = intent.getIntExtra("tag", 0); // 2表示获取城市,其他表示获取省份
			// Nothing is loaded when the intent has no province extra, whatever the tag, so even
			// the province list needs some province value from the caller.
			if (provinceName != null) {
				if (this.tag == 2) { // 获取城市
					getCity(provinceName);
				} else {
					getProvince();
				}
			}
		}
	}

	protected void initViews() {

		btnSave.setVisibility(View.GONE);
		tvTitle.setText(getResources().getText(R.string.str_addr_title));
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

	}

	/**
	 * 获取省份
	 */
	private void getProvince() {
		// 拷贝数据库SQL
		AssetsDatabaseManager.initManager(getApplication());
		// 获取管理对象，并创建/打开数据库
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
		// Opens the database again through the manager instead of using the sql field; rows are
		// added in the order the cursor returns them.
		SQLiteDatabase db = null;
		db = mg.getDatabase("citychinaweather.db");
		if (db != null) {
			Cursor cursor = db.rawQuery("select  * from province_table", null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("PROVINCE"));
				LogUtil.v("chb118=>", "==name=>" + name);
				this.listdata.add(name);
			}
			cursor.close();
		}
		// The adapter gets back the same list it was built with, and the refresh redraws the
		// appended rows.
		adapter.setmDatas(this.listdata);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取城市
	 * 
	 * @param name
	 *            代表省份的名称
	 */
	private void getCity(String name) {

		// Uses the sql field set in initData, so it must run after that; a null database leaves
		// the list empty. The name is bound as a query parameter, so a name taken from
		// province_table selects every town_table row whose PROVINCE equals it.
		if (sql != null) {
			String sql_session_town = "select  * from town_table where PROVINCE=?";
			Cursor cursor = sql.rawQuery(sql_session_town, new String[] { name });
			while (cursor.moveToNext()) {
				String townName = cursor.getString(cursor.getColumnIndex("TOWN"));
				LogUtil.v("chb118=>", "==name=>" + townName);
				listdata.add(townName);
			}
			cursor.close();
		}
		adapter.setmDatas(listdata);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_left_tab:
			finish();
			break;
		case R.id.btn_location:
			getLocation();
			context.showProgressDialog(XHCApplication.getStringResources(R.string.str_location), 6000,false);
			break;
		}

	}

	private void getLocation() {
		locationManager = (LocationManager) XHCApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		LogUtil.v("chb117=>","==locationManager=>"+locationManager);
		if (locationManager != null) {
			List<String> providers = locationManager.getProviders(true);
			// The network provider wins over GPS when both are enabled; with neither, the method
			// returns without looking up a location.
			if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else {
				return;
			}
			LogUtil.v("chb117=>","==provider=>"+provider);
			// Only a cached fix is used and no updates are requested, so with no earlier fix
			// nothing is shown or returned.
			Location location = locationManager.getLastKnownLocation(provider);
			LogUtil.v("chb117=>","==location=>"+location);
			if (location != null) {
				// 不为空,显示地理位置
				showLocation(location);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
		// Row 0 is not part of listdata, so pos is shifted down by one: pos 3 reads
		// listdata.get(2), and a tap on row 0 does nothing.
		if (pos > 0) {
			int position = pos - 1;
			if (tag == 2) {
				Intent intent = new Intent();
				intent.putExtra("city", listdata.get(position));
				setResult(200, intent);
				finish();
			} else {
				province= listdata.get(position);
				Intent intent = new Intent(this, AddressListActivity.class);
				intent.putExtra("province", listdata.get(position));
				intent.putExtra("tag", 2);
				// Request code 200 is matched in onActivityResult, which also requires the child's
				// result code 200 that the town branch above sets.
				startActivityForResult(intent, 200);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's city and the stored province both go back to this screen's own caller, and
		// the province screen closes too.
		if (requestCode == 200 && resultCode == 200) {
			if (data != null) {
				LogUtil.v("chb116=>","==onActivityResult=>");
				String city=data.getStringExtra("city");
				btn_location.setText(city);
				Intent intent = new Intent();
				intent.putExtra("city", city);
				intent.putExtra("province", province);
				setResult(200, intent);
				finish();
			}

		}
	}

	@Override
	protected void registerListeners() {

	}

	private void showLocation(Location location)

	{
		if (Geocoder.isPresent()) {

			Geocoder geocoder = new Geocoder(XHCApplication.getContext());
			try {
				// At most one address is requested, so the loop body runs once when the geocoder
				// finds a match and not at all when it finds none.
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0) {
					for (int i = 0; i < addresses.size(); i++) {
						Address address = addresses.get(i);
						context.stopProgressDialog();
						btn_location.setText(address.getLocality());
						// Locality and coordinates are saved as strings in the smarthome
						// preferences, and province is written as an empty string.
						SharedPreferences sharedPreferences = context.getSharedPreferences("smarthome",0);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("address",address.getLocality());
						editor.putString("longitude", address.getLongitude() + "");
						editor.putString("lat", address.getLatitude() + "");
						editor.putString("province","");
						editor.commit();
						
						Intent intent = new Intent();
						intent.putExtra("province", "");
						intent.putExtra("city", address.getLocality());
						// The result is only set; the activity stays open and the result reaches
						// the caller when the screen is closed.
						setResult(200, intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			LogUtil.v("chb117=>", "==MyAsyncExtue=>");
		}

	}

}
