/*
 * Edits the quick-panel entries, which are grouped as scene, single device and combined linkage,
 * across three tabs that each show a fragment. The entries arrive in the bundle_quickslist extra
 * and are split by quick_control_type into three static lists, which fragments can read and
 * replace through the static getters and setters. Saving joins the lists back in scene, device,
 * linkage order, converts each entry to JSON and sends them. On success the joined list goes back
 * to the caller under the same extra with result code 100, and the static lists are reset. Because
 * the lists are static, they are shared by every instance and keep their contents after this
 * activity closes.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.fragment.QuickDevFragment;
import com.syrora.jiatianxia.fragment.QuickLinkageFragment;
import com.syrora.jiatianxia.fragment.QuickSceneFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.QuickControllUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSelectActivity extends BaseActivity implements
		View.OnClickListener
{
	@ViewInject(id = R.id.tv_title)
	TextView tvTitle;

	@ViewInject(click = "onClick", id = R.id.iv_top_add)
	ImageView iv_top_add;

	@ViewInject(click = "onClick", id = R.id.lv_left_tab)
	View returnBack;

	@ViewInject(click = "onClick", id = R.id.btn_quick_scene)
	Button btnQuickScene;

	@ViewInject(click = "onClick", id = R.id.btn_quick_dev)
	Button btnQuickDev;
	
	@ViewInject(click = "onClick", id = R.id.btn_quick_linkage)
	 Button btnQuickLinkage;

	// 存放所有快捷面板选中对象的临时清单
	private static List<QuickViewEntity> quicksList;
	/**
	 * A per-type list left null is skipped when getQuicksList joins the lists.
	 */
	private static List<QuickViewEntity> scenequickList;
	private static List<QuickViewEntity> devquickList;
	private static List<QuickViewEntity> linkquickList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_setting);
		// The cache entry under this key is removed here and again in onDestroy, so any value
		// found under it while the screen is open was stored after it opened.
		mCache.remove("com.syrora.jiatianxiadeviceList_quick");

		// initViews runs before initData, so the first scene fragment is created before the
		// per-type lists are rebuilt from the intent, and it gets no arguments, unlike one opened
		// from the scene tab.
		initViews();
		initData();

	}

	@SuppressWarnings("unchecked")
	private void initData()
	{
		Intent intent = getIntent();
		Bundle quicksBundle = new Bundle();
		quicksBundle = intent.getBundleExtra("bundle_quickslist");
		// The old combined list is cleared only when a bundle arrived, and it is then replaced by
		// the list read from the bundle.
		if (quicksBundle != null)
		{
			if (quicksList != null)
			{
				quicksList.clear();
			}
		}

		quicksList = (List<QuickViewEntity>) quicksBundle
				.getSerializable("quicksList");
		if (quicksList != null)
		{
			scenequickList = new ArrayList<QuickViewEntity>();
			devquickList = new ArrayList<QuickViewEntity>();
			linkquickList = new ArrayList<QuickViewEntity>();
			// An entry whose type matches none of scene, comb or single (compared ignoring case)
			// goes into no list, so it is left out when getQuicksList rebuilds the combined list.
			for (int i = 0; i < quicksList.size(); i++)
			{
				QuickViewEntity quickModify = quicksList.get(i);
				if (quickModify.getQuick_control_type().equalsIgnoreCase("scene"))
				{
					scenequickList.add(quickModify);
				}
				if (quickModify.getQuick_control_type().equalsIgnoreCase("comb"))
				{
					linkquickList.add(quickModify);
				}
				if (quickModify.getQuick_control_type().equalsIgnoreCase("single"))
				{
					devquickList.add(quickModify);
				}
			}
		}
	}

	@Override
	protected void registerListeners()
	{

	}

	@Override
	protected void initViews()
	{
		tvTitle.setText(XHCApplication.getContext().getString(
				R.string.str_addquick));

		iv_top_add.setImageResource(R.drawable.air_485_save);
		btnQuickScene.setSelected(true);
		QuickSceneFragment quicksceneFragment = new QuickSceneFragment();
		switchFragment(quicksceneFragment);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_top_add:

				JSONArray quicksJsonArray = new JSONArray();
				// This local list is the static combined list. setQuicksList later points the
				// static field at a new list instead of clearing this one, so onSuccess still
				// returns the saved entries.
				final List<QuickViewEntity> quicksList = getQuicksList();

				for (int i = 0; i < quicksList.size(); i++)
				{
					// for 时，声明对象
					JSONObject jsonObj = new JSONObject();
					try
					{
						QuickViewEntity quickModify = quicksList.get(i);
						jsonObj.put("quick_control_id",
								quickModify.getQuick_control_id());
						jsonObj.put("quick_control_name",
								quickModify.getQuick_control_name());
						jsonObj.put("quick_control_type",
								quickModify.getQuick_control_type());
						jsonObj.put("icon_size", quickModify.getIcon_size());
						jsonObj.put("icon_name", quickModify.getIcon_name());
						jsonObj.put("room_name", quickModify.getRoom_name());
						// icon_index is the position in the joined order: with two scenes, one
						// device and one linkage, the scenes get 0 and 1, the device gets 2 and
						// the linkage gets 3.
						jsonObj.put("icon_index", i);
						// A missing device class type is sent as an empty string rather than left
						// out.
						String classType = StringUtil.isEmpty(quickModify
								.getDev_class_type()) ? ""
								: quickModify.getDev_class_type();
						jsonObj.put("dev_class_type",classType);
						jsonObj.put("quick_additional",
								quickModify.getQuick_additional());

						LogUtil.f("quick_additional:" + quickModify.getQuick_additional());
						jsonObj.put("dev_name",
								quickModify.getQuick_control_name());
						// 这里需要给个默认值“{}”
						jsonObj.put("dev_state",StringUtil.isEmpty(quickModify
								.getDev_state()) ? new JSONObject()
								: new JSONObject(quickModify.getDev_state()));
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					// The object is added even when a JSONException, such as one from a dev_state
					// that is not valid JSON, stopped it being filled, so the array keeps one
					// element per entry.
					quicksJsonArray.put(jsonObj);
				}
				new QuickControllUtils(context).modiryQuick(quicksJsonArray,
						new RecvierCallBack()
						{
							@Override
							public void onSuccess(Object result)
							{
								// Resets the static lists once the server has accepted them; the
								// result carries the local reference taken before the call.
								setQuicksList(new ArrayList<QuickViewEntity>());
								Intent newIntent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("quicksList",
										(Serializable) quicksList);

								newIntent.putExtra("bundle_quickslist",
										mBundle);
								// Result code 100 and the bundle_quickslist key let the caller
								// read the saved list the same way initData reads its input.
								setResult(100, newIntent);
								context.finish();
							}

							@Override
							public void onFailure(String errorCode,
									Object paramObject)
							{

								// Only out_of_limit produces a toast, and any other failure code
								// leaves the screen unchanged without a message.
								if (errorCode.equals("out_of_limit"))
								{
									ToastUtil.show(
											context,
											XHCApplication
													.getContext()
													.getString(
															R.string.str_toast8));
								}
							}
						}, true);

				break;

			case R.id.lv_left_tab:

				finish();
				break;
			case R.id.btn_quick_dev:
				selectView(v);
				QuickDevFragment quickdevFragment = new QuickDevFragment();
				switchFragment(quickdevFragment);
				break;
			case R.id.btn_quick_linkage:
				selectView(v);
				QuickLinkageFragment quicklinkageFragment = new QuickLinkageFragment();
				switchFragment(quicklinkageFragment);
				break;
			case R.id.btn_quick_scene:
				selectView(v);
				QuickSceneFragment quicksceneFragment = new QuickSceneFragment();
				// Only the scene tab passes its list as a fragment argument; the device and
				// linkage fragments are created without arguments.
				Bundle senceListBundle = new Bundle();
				senceListBundle.putSerializable("scenequicklist",
						(Serializable) scenequickList);
				quicksceneFragment.setArguments(senceListBundle);
				
				switchFragment(quicksceneFragment);
				break;
		}
	}

	private void selectView(View v)
	{
		// All three tab buttons are deselected first, so only the tapped one ends up selected.
		btnQuickScene.setSelected(false);
		btnQuickDev.setSelected(false);
		btnQuickLinkage.setSelected(false);
		v.setSelected(true);
		if (btnQuickScene.isSelected())
		{
			btnQuickDev.setSelected(false);
			btnQuickLinkage.setSelected(false);
		} else if (btnQuickDev.isSelected())
		{
			btnQuickScene.setSelected(false);
			btnQuickLinkage.setSelected(false);
		} else if (btnQuickLinkage.isSelected())
		{
			btnQuickScene.setSelected(false);
			btnQuickDev.setSelected(false);
		}
	}

	public void switchFragment(Fragment f)
	{
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace removes the fragment currently in the container, so each tab click shows a
		// freshly created fragment instance.
		transaction.replace(R.id.quick_fragment, f).commit();

	}

	// 重置快捷面板临时的快捷对象
	public static void setQuicksList(List<QuickViewEntity> list)
	{
		// Whatever list is passed in, the combined list and the three per-type lists all end up as
		// new empty lists, which is how a successful save resets them.
		quicksList = new ArrayList<QuickViewEntity>();
		if (quicksList == null)
		{
			quicksList = list;
		} else
		{
			quicksList.clear();
			quicksList = quicksList;
		}

		scenequickList = new ArrayList<QuickViewEntity>();
		devquickList = new ArrayList<QuickViewEntity>();
		linkquickList = new ArrayList<QuickViewEntity>();
		for (int i = 0; i < quicksList.size(); i++)
		{
			QuickViewEntity quickModify = quicksList.get(i);
			if (quickModify.getQuick_control_type().equalsIgnoreCase("scene"))
			{
				scenequickList.add(quickModify);
			}
			if (quickModify.getQuick_control_type().equalsIgnoreCase("comb"))
			{
				linkquickList.add(quickModify);
			}
			if (quickModify.getQuick_control_type().equalsIgnoreCase("single"))
			{
				devquickList.add(quickModify);
			}
		}
	}

	// 获取快捷面板临时的快捷对象
	public static List<QuickViewEntity> getQuicksList()
	{
		// Rebuilds the combined list in place from the three per-type lists in scene, device,
		// linkage order, so its earlier contents are discarded and any caller holding this same
		// list sees the change.
		if (quicksList == null)
		{
			quicksList = new ArrayList<QuickViewEntity>();
		} else
		{
			quicksList.clear();
		}
		if (scenequickList != null)
		{
			quicksList.addAll(scenequickList);
		}
		if (devquickList != null)
		{
			quicksList.addAll(devquickList);
		}
		if (linkquickList != null)
		{
			quicksList.addAll(linkquickList);
		}
		return quicksList;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show up when the lists are
	 * joined at save time.
	 */
	public static void setSceneQuickList(List<QuickViewEntity> list)
	{

		scenequickList = list;

	}

	public static void setDevQuickList(List<QuickViewEntity> list)
	{

		devquickList = list;
	}

	public static void setLinkQuickList(List<QuickViewEntity> list)
	{
		linkquickList= list;
	}
	
	/**
	 * Returns null while the scene list has not been set or built yet; the device and linkage
	 * getters behave the same way.
	 */
	public static List<QuickViewEntity> getSceneQuickList()
	{
		if(scenequickList!=null){
			return scenequickList;
		}
		return null;
	}

	public static List<QuickViewEntity> getDevQuickList()
	{
		if(devquickList!=null){
			return devquickList;
		}
		return null;
	}
	
	public static List<QuickViewEntity> getLinkQuickList()
	{
		if(linkquickList!=null){
			return linkquickList;
		}
		return null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mCache.remove("com.syrora.jiatianxiadeviceList_quick");
	}
}
