/*
 * Lets the user pick an IR remote first by brand and then by model, and opens IRAddDeviceActivity
 * with the chosen model. The brands for the device type passed in the "device_id" extra are loaded
 * once in onCreate. Tapping a brand loads its models and swaps the adapter of the single ListView,
 * and the type field records which level is showing. Back, from either the hardware key or the
 * back button, returns from models to brands and finishes the activity only at the brand level.
 * Both adapters read the activity's brands and models lists directly, so a list must be replaced
 * before its adapter is set.
 */
package com.syrora.ir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.ir.db.AssetDatabaseManager;
import com.syrora.ir.db.bean.IRBrands;
import com.syrora.ir.db.bean.IRModel;
import com.syrora.ir.smartconnection.IRAddDeviceActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.view.contactListView.SideBarView;

import java.util.ArrayList;

public class IRSearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;
	private IRBrandAdapter adapter;
	private ArrayList<IRBrands> brands = new ArrayList<IRBrands>();
	private ArrayList<IRModel> models = new ArrayList<IRModel>();
	/**
	 * Device type used for the brand query; stays 1 when the starting intent carries no
	 * "device_id" extra.
	 */
	private int remote_type = 1;
	private SideBarView slideBarView;
	private ListView listView = null;
	private IRModelAdapter modelAdapter;
	/**
	 * Which level the list shows: 0 for brands, 1 for models. onItemClick and onBackPressed both
	 * branch on it.
	 */
	private int type = 0;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_remote_search_ui);
		// Registration comes before changeSkin so this activity is among those reskinned, and
		// onDestroy undoes it.
		SkinManager.getInstance().register(this);
		String bg = XHCApplication.bg;
		if (!StringUtil.isEmpty(bg)) {
			SkinManager.getInstance().changeSkin(bg);
		}
		// initUI has to run before listView.setAdapter below, because listView is only looked up
		// inside it and is null until then.
		initUI();
		remote_type = this.getIntent().getIntExtra("device_id", 1);
		brands = AssetDatabaseManager.getInstance().getIRBrandByDeviceId(
				remote_type);

		// The adapters inflate rows through mInflater, so it must be set before the first adapter
		// is attached.
		mInflater = LayoutInflater.from(this);
		adapter = new IRBrandAdapter();
		modelAdapter = new IRModelAdapter();
		listView.setAdapter(this.adapter);

	}

	private void initUI() {
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ir_remote_device_brand_select);
		slideBarView = (SideBarView) findViewById(R.id.sidebarview);
		slideBarView
				.setOnLetterSelectListen(new SideBarView.LetterSelectListener() {
					@Override
					public void onLetterSelected(String letter) {
					}

					@Override
					public void onLetterReleased(String letter) {
					}

					@Override
					public void onLetterChanged(String letter) {
					}
				});
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// At the brand level back closes the screen; at the model level it restores the brand
		// adapter and title and keeps the current models list.
		if (type == 0) {
			this.finish();
		} else {
			type = 0;
			listView.setAdapter(adapter);
			title.setText(R.string.ir_remote_device_brand_select);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == 0) {
			// At level 0 the position indexes brands, because the brand adapter is the one
			// attached.
			IRBrands brand = brands.get(position);
			// models is replaced before modelAdapter is attached, so its getCount and getView
			// already see the chosen brand's models.
			models = AssetDatabaseManager.getInstance().getIRModelByBrand(
					brand.getModel_list());
			type = 1;
			listView.setAdapter(modelAdapter);
			title.setText(brand.getBrandname());
		} else {
			// At level 1 the position indexes models. The activity stays open, so returning from
			// the next screen shows the same model list.
			IRModel model = models.get(position);
			Intent i = new Intent(this, IRAddDeviceActivity.class);
			// putExtra only accepts a Serializable or Parcelable value here, so IRModel must be
			// one of them.
			i.putExtra("device", model);
			this.startActivity(i);
		}
	}

	public class IRBrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
			// and a reused row only reads that tag back.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_ui1, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ir_socket_icon);
				// The icon and description are hidden, so each brand row shows only its name.
				holder.icon.setVisibility(View.GONE);
				holder.name = (TextView) convertView
						.findViewById(R.id.ir_socket_name);
				holder.desc = (TextView) convertView
						.findViewById(R.id.ir_socket_desc);
				holder.desc.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IRBrands brand = (IRBrands) getItem(position);
			// A null brand leaves the recycled row with the text it showed before.
			if (brand != null) {
				holder.name.setText(brand.getBrandname());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}

	public class IRModelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_ui1, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ir_socket_icon);
				holder.icon.setVisibility(View.GONE);
				holder.name = (TextView) convertView
						.findViewById(R.id.ir_socket_name);
				holder.desc = (TextView) convertView
						.findViewById(R.id.ir_socket_desc);
				// As with brands, only the name field is visible in a model row.
				holder.desc.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IRModel model = (IRModel) getItem(position);
			if (model != null) {
				// Models are labelled by their search string, not by a brand name.
				holder.name.setText(model.getM_search_string());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView desc;
		}
	}
}
