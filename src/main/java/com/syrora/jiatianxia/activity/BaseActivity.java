/*
 * Base class for the app's screens, tying each one into shared app services. onCreate registers
 * the activity in XHCApplication.activityList and with SkinManager, then sets up the fragment
 * manager, cache and input manager and pushes the stored user name to JPush. onResume re-applies
 * the saved skin and broadcasts when the SDK socket is down, and onDestroy undoes the
 * registrations. The class also offers fragment switching into R.id.add_iir_fl, typed
 * SharedPreferences helpers, and one loading dialog at a time whose timeouts run through messages
 * 100 and 200 on a Handler. Each setContentView call fills @ViewInject fields by reflection, and
 * getResources pins the font scale to 1.
 */
package com.syrora.jiatianxia.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.syrora.changeskin.SkinManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.ioc.EventListener;
import com.syrora.jiatianxia.ioc.Select;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.ACache;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.ui.ProgressUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import xhc.smarthome.opensdk.service.SocketServer;

public abstract class BaseActivity extends FragmentActivity implements FragmentChangeCallback {
	/**
	 * Taken from the runtime subclass, so log lines name the concrete screen rather than
	 * BaseActivity.
	 */
	public String TAG = getClass().getSimpleName();
	/**
	 * Holds the one loading dialog currently shown; every showProgressDialog calls
	 * stopProgressDialog first, which dismisses the old one and nulls this field.
	 */
	protected Dialog dialog;
	protected BaseActivity context = this;
	protected Activity mActivity = this;
	protected InputMethodManager imm;// 点击空白处隐藏软键盘
	/**
	 * Set only by the four-argument showProgressDialog and invoked by the handler when message 200
	 * fires.
	 */
	protected DialogPopupCallBack mCallBack;
	/**
	 * Assigned in onCreate, so switchFragment can only be used after super.onCreate has run.
	 */
	protected FragmentManager fr;
	protected DeviceManageUtils devUtil;
	protected ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the shared list holds only activities that have
		// not yet been destroyed.
		XHCApplication.activityList.add(this);
		mCache = ACache.get(this);
		SkinManager.getInstance().register(this);
		fr = getSupportFragmentManager();
		devUtil = new DeviceManageUtils(BaseActivity.this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs on every creation of any subclass, so the push alias is re-sent each time a screen
		// opens.
		setTagAndAlias();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin name comes from XHCApplication.bg first and falls back to the skin_bg_setting
		// preference only when bg is empty.
		String skinName = "";
		if (StringUtil.isEmpty(XHCApplication.bg)) {// 若皮肤包是空的
			if (getFromSharedPreferences("skin_bg_setting", "skin_bg_value") != null) {
				skinName = (String) getFromSharedPreferences("skin_bg_setting", "skin_bg_value");
				// The stored value is parsed as a number: "2" stays "2", but "5" is greater than 3
				// and falls back to "0".
				int i = Integer.parseInt(skinName.trim());
				if (i > 3) {// 若大于所存在的皮肤张数
					skinName = "0";
				}
				// Writing the result into XHCApplication.bg lets later resumes skip the preference
				// read.
				XHCApplication.bg = skinName;
			}
		} else {
			skinName = XHCApplication.bg;
		}
		// An empty name means no skin has been saved, so the current skin is left as it is.
		if (!StringUtil.isEmpty(skinName)) {
			SkinManager.getInstance().changeSkin(skinName);
		}
		// Checked on every resume; when the main control server is not connected, receivers of
		// SDK_CONNECT_STATE_OFF are notified.
		if (!SocketServer.isConnectMainControlServer()) {
			Intent intent = new Intent();
			intent.setAction(GlobalConstant.SDK_CONNECT_STATE_OFF);
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here also removes any pending timeout messages, so they never fire while the
		// screen is hidden.
		stopProgressDialog();
	}

	// 清除缓存
	public void clearCache() {
		// Removes only these named entries and leaves other cache data alone; clearAllCache wipes
		// everything.
		mCache.remove("com.syrora.jiatianxiaroomList");// 房间列表
		mCache.remove("com.syrora.jiatianxiadeviceList");// 设备列表
		mCache.remove("com.syrora.jiatianxiadevice_state_control_List");//设备信息
		mCache.remove("com.syrora.jiatianxiadevice_aircheck_List");
		mCache.remove("com.syrora.jiatianxiadeviceList_quick");// 常用设备
		mCache.remove("com.syrora.jiatianxiagrouplinkageList");// 群组联动
		mCache.remove("com.syrora.jiatianxiasecurity_linkage_dev_List");// 布撤防设备缓存
	}

	// 清空全部缓存
	public void clearAllCache() {
		mCache.clear();
	}

	// enterType 为 1 时左右侧滑，其他值直接跳转
	public void startNewActivity(Intent intent, int enterType) {
		startActivity(intent);
		// Any value other than 1 keeps the system's default transition.
		if (enterType == 1) {
			overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);
		}
	}

	// ------------分布控件呼出 fragment 页面
	@Override
	public void addFragmentChange(Fragment fragment, Class<? extends Fragment> b_class, Bundle data)
			throws Exception {
		// Uses an empty back stack name, so this entry cannot be targeted by name later.
		switchFragment(fragment, b_class, data, "");
	}

	@Override
	public void addFragmentChange(Fragment fragment, Class<? extends Fragment> b_class, Bundle data, String addTabName)
			throws Exception {
		switchFragment(fragment, b_class, data, addTabName);
	}

	@Override
	public void popFragmentChange(FragmentManager fr) {
		popFragment(fr);

	}

	@Override
	public void popFragmentChange(FragmentManager fr, String addTabName, int i) {
		// The value i is passed as popBackStackImmediate's flags; with
		// FragmentManager.POP_BACK_STACK_INCLUSIVE (1), the entry named addTabName is popped too,
		// not just the entries above it.
		fr.popBackStackImmediate(addTabName, i);
	}

	private void switchFragment(Fragment fragment, Class<? extends Fragment> b_class, Bundle data, String addTabName)
			throws Exception {
		FragmentTransaction ft = fr.beginTransaction();
		// A new instance is built by reflection through a constructor taking
		// FragmentChangeCallback, with this activity passed in so the new fragment can request
		// further switches. If b_class lacks that public constructor, the exception reaches the
		// caller.
		Fragment mFragment = b_class.getConstructor(FragmentChangeCallback.class).newInstance(this);
		mFragment.setArguments(data);
		ft.replace(R.id.add_iir_fl, mFragment);
		// Naming the back stack entry with addTabName lets the two-argument popFragmentChange
		// return to it.
		ft.addToBackStack(addTabName);
		// commit is asynchronous, so the new fragment is not attached yet when this method
		// returns.
		ft.commit();
	}

	private void popFragment(FragmentManager fr) {
		fr.popBackStack();
	}

	/**
	 * Only Boolean, Float, Integer, Long and String are written; any other type, and null, is
	 * ignored, though the editor still commits synchronously.
	 */
	public void putInSharedPreferences(String fileName, String key, Object val) {// 存储
		SharedPreferences preferences = getSharedPreferences(fileName, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (val instanceof Boolean) {
			editor.putBoolean(key, (Boolean) val);
		} else if (val instanceof Float) {
			editor.putFloat(key, (Float) val);
		} else if (val instanceof Integer) {
			editor.putInt(key, (Integer) val);
		} else if (val instanceof Long) {
			editor.putLong(key, (Long) val);
		} else if (val instanceof String) {
			editor.putString(key, (String) val);
		}
		editor.commit();
	}

	/**
	 * Returns the raw stored object, or null when the key is absent; callers cast it to the type
	 * they stored.
	 */
	public Object getFromSharedPreferences(String fileName, String key) {// 读取
		SharedPreferences preferences = getSharedPreferences(fileName, MODE_PRIVATE);
		Map<String, ?> map = preferences.getAll();
		return map.get(key);
	}

	/*----------------------------------------------------进度提示框--------------------------------------------------------*/
	//*以下各方法，各参数含义：
	//*mess:为提示框要显示的文字，可为id(int)，也可为文字。为null使用默认的提示文字
	//*time:设置多少毫秒后自动消失，小于0时默认为20秒
	//*canCanel:点击屏幕，提示框是否消失
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
					stopProgressDialog();
					break;
				case 200:
					stopProgressDialog();
					mCallBack.onClick(null, null);
					break;
			}
		};
	};

	public void showProgressDialog(Object mess) {
		// Clearing any earlier dialog and its pending timeouts first keeps a single dialog on
		// screen.
		stopProgressDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView tv_dialog_tip = (TextView) view.findViewById(R.id.tv_dialog_tip);

		// The icon turns one full circle every 1500 ms at constant speed and repeats without end.
		ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(iv_dialog, "rotation", 0f, 359f);
		mObjectAnimator.setDuration(1500);
		mObjectAnimator.setInterpolator(new LinearInterpolator());
		mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mObjectAnimator.start();
		ProgressUtils.cancelOnDetach(iv_dialog, mObjectAnimator);
		// An Integer is treated as a string resource id, any other object by its toString(), and
		// null falls back to the default loading text.
		if (mess != null) {
			if (mess instanceof Integer) {
				tv_dialog_tip.setText(getResources().getString((Integer) mess));
			} else {
				tv_dialog_tip.setText(mess.toString());
			}
		} else {
			tv_dialog_tip.setText(getResources().getString(R.string.xlistview_header_hint_loading));
		}
		// This overload has no timeout, and back always dismisses it.
		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCancelable(true);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	public void showProgressDialog(Object mess, boolean canCanel) {
		stopProgressDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView tv_dialog_tip = (TextView) view.findViewById(R.id.tv_dialog_tip);

		ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(iv_dialog, "rotation", 0f, 359f);
		mObjectAnimator.setDuration(1500);
		mObjectAnimator.setInterpolator(new LinearInterpolator());
		mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mObjectAnimator.start();
		ProgressUtils.cancelOnDetach(iv_dialog, mObjectAnimator);
		if (mess != null) {
			if (mess instanceof Integer) {
				tv_dialog_tip.setText(getResources().getString((Integer) mess));
			} else {
				tv_dialog_tip.setText(mess.toString());
			}
		} else {
			tv_dialog_tip.setText(getResources().getString(R.string.xlistview_header_hint_loading));
		}
		dialog = new Dialog(context, R.style.style_loading_dialog);
		// Here canCanel decides whether the back key can dismiss the dialog; it never times out.
		dialog.setCancelable(canCanel);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

	public void showProgressDialog(Object mess, long time, boolean canCanel) {
		stopProgressDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView tv_dialog_tip = (TextView) view.findViewById(R.id.tv_dialog_tip);

		ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(iv_dialog, "rotation", 0f, 359f);
		mObjectAnimator.setDuration(1500);
		mObjectAnimator.setInterpolator(new LinearInterpolator());
		mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mObjectAnimator.start();
		ProgressUtils.cancelOnDetach(iv_dialog, mObjectAnimator);
		if (mess != null) {
			// Unlike the two overloads above, empty text hides the tip view rather than showing a
			// blank line.
			String messText = mess instanceof Integer ? getResources().getString((Integer) mess) : mess.toString();
			if (StringUtil.isEmpty(messText)) {
				tv_dialog_tip.setVisibility(View.GONE);
			} else {
				tv_dialog_tip.setText(messText);
			}
		} else {
			tv_dialog_tip.setText(getResources().getString(R.string.xlistview_header_hint_loading));
		}
		dialog = new Dialog(context, R.style.style_loading_dialog);
		// In this overload canCanel governs touches outside the dialog, while back always
		// dismisses it.
		dialog.setCanceledOnTouchOutside(canCanel);
		dialog.setCancelable(true);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// A negative time becomes 20000 ms: with -1, the dialog closes after 20 seconds, and with
		// 0, on the next pass of the message loop.
		if (time < 0) {// 设置默认加载时间
			time = 20000;
		}
		handler.sendEmptyMessageDelayed(100, time);
		dialog.show();
	}

	public void showProgressDialog(Object mess, long time, boolean canCanel, DialogPopupCallBack callBack) {
		stopProgressDialog();
		// Stored after stopProgressDialog so the handler calls this callback, not one from an
		// earlier dialog.
		mCallBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		PercentLinearLayout dialog_view = (PercentLinearLayout) view.findViewById(R.id.dialog_view);
		ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog);
		TextView tv_dialog_tip = (TextView) view.findViewById(R.id.tv_dialog_tip);

		ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(iv_dialog, "rotation", 0f, 359f);
		mObjectAnimator.setDuration(1500);
		mObjectAnimator.setInterpolator(new LinearInterpolator());
		mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mObjectAnimator.start();
		ProgressUtils.cancelOnDetach(iv_dialog, mObjectAnimator);
		if (mess != null) {
			String messText = mess instanceof Integer ? getResources().getString((Integer) mess) : mess.toString();
			if (StringUtil.isEmpty(messText)) {
				tv_dialog_tip.setVisibility(View.GONE);
			} else {
				tv_dialog_tip.setText(messText);
			}
		} else {
			tv_dialog_tip.setText(getResources().getString(R.string.xlistview_header_hint_loading));
		}
		dialog = new Dialog(context, R.style.style_loading_dialog);
		dialog.setCanceledOnTouchOutside(canCanel);
		dialog.setCancelable(true);
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (time < 0) {// 设置默认加载时间
			time = 20000;
		}
		// Dismissing with the back key does not remove this message, so the callback still runs at
		// timeout unless stopProgressDialog is called first.
		handler.sendEmptyMessageDelayed(200, time);
		dialog.show();
	}

	public void stopProgressDialog() {
		try {
			// Pending timeouts are removed even when no dialog is showing, so a stale message
			// cannot close a dialog opened later.
			handler.removeMessages(100);// 取消已经发了但是未响应的消息。
			handler.removeMessages(200);// 取消已经发了但是未响应的消息。
			// The field is reset only when the dialog was showing; any exception from dismiss is
			// swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
	}

	/*----------------------------------------------------------------------------------------------------*/

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Injection runs after super.setContentView so the decor view already holds the new
		// layout.
		BaseActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		BaseActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		BaseActivity.initInjectedView(this);
	}

	/**
	 * Declared for subclasses; this class never calls initViews or registerListeners itself.
	 */
	protected abstract void initViews();

	protected abstract void registerListeners();

	// *****************ioc相关方法******************
	public static void initInjectedView(Activity activity) {
		// Searches the whole window from the decor view, so ids anywhere in the activity's layout
		// can be found.
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 初始化对象中带 ViewInject 注解的 view 字段
	 */
	public static void initInjectedView(Object obj, View containerView) {
		// getDeclaredFields lists only fields of the object's own runtime class, so annotated
		// fields declared in a superclass are not filled.
		Field[] fields = obj.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					// 如果当前字段为空才初始化
					if (field.get(obj) != null) {
						continue;
					}

					ViewInject viewInject = field.getAnnotation(ViewInject.class);
					if (viewInject != null) {
						int viewId = viewInject.id();
						// If the id is missing from containerView, the field is set to null and
						// the instanceof checks below attach no listeners.
						field.set(obj, containerView.findViewById(viewId));
						// 取出点击事件绑定的方法
						setListener(obj, field, viewInject.click(), Method.Click);
						setListener(obj, field, viewInject.longClick(), Method.LongClick);
						setListener(obj, field, viewInject.itemClick(), Method.ItemClick);
						setListener(obj, field, viewInject.itemLongClick(), Method.itemLongClick);
						Select select = viewInject.select();
						if (!TextUtils.isEmpty(select.selected())) {
							setViewSelectListener(obj, field, select.selected(), select.noSelected());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Chooses which listener setListener attaches; ItemClick and itemLongClick apply only to
	 * AbsListView fields.
	 */
	public enum Method {
		Click, LongClick, ItemClick, itemLongClick
	}

	private static void setViewSelectListener(Object obj, Field field, String selected, String noSelected)
			throws Exception {
		Object obj_field = field.get(obj);

		// Fields that are not an AbsListView get no selection listener.
		if (obj_field instanceof AbsListView) {
			AbsListView listView = (AbsListView) obj_field;

			listView.setOnItemSelectedListener(new EventListener(obj).select(selected).noSelect(noSelected));
		}
	}

	/**
	 * 设置监听方法
	 */
	private static void setListener(Object obj, Field field, String methodName, Method method) throws Exception {
		// A null or blank name means the annotation binds no handler of this kind.
		if (methodName == null || methodName.trim().length() == 0) { // 没有绑定方法
			return;
		}
		Object obj_field = field.get(obj);
		// Click and LongClick work on any View; the item variants are skipped silently when the
		// field is not an AbsListView.
		switch (method) {
			case Click:
				if (obj_field instanceof View) {
					((View) obj_field).setOnClickListener(new EventListener(obj).click(methodName));
				}
				break;
			case LongClick:
				if (obj_field instanceof View) {
					((View) obj_field).setOnLongClickListener(new EventListener(obj).longClick(methodName));
				}
				break;
			case ItemClick:
				if (obj_field instanceof AbsListView) {
					((AbsListView) obj_field).setOnItemClickListener(new EventListener(obj).itemClick(methodName));
				}
				break;
			case itemLongClick:
				if (obj_field instanceof AbsListView) {
					((AbsListView) obj_field)
							.setOnItemLongClickListener(new EventListener(obj).itemLongClick(methodName));
				}
				break;
		}
	}

	/**
	 * 极光推送设置tag+alias的回调
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only logs the result: code 0 takes the success branch, 6002 takes the timeout
			// branch, and any other code is logged with its value. Nothing is retried here.
			switch (code) {
				case 0:
					Log.e("jpush1", "Set tag and alias success\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u6210\u529f");
					break;
				case 6002:
					Log.e("jpush1", "Failed to set alias and tags due to timeout. Try again after 60s.\u6781\u5149\u63a8\u9001\u522b\u540d\u8bbe\u7f6e\u5931\u8d25\uff0c60\u79d2\u540e\u91cd\u8bd5");
					break;
				default:
					Log.e("jpush1", "\u6781\u5149\u63a8\u9001\u8bbe\u7f6e\u5931\u8d25\uff0cFailed with errorCode = " + code);
					break;
			}
		}
	};

	private void setTagAndAlias() {
		// The tag set holds the stored user name when there is one and is otherwise empty.
		Set<String> tag = new HashSet<String>();
		// Reads the user name from the com.syrora.jiatianxia_userinfo preferences; the value may
		// be null if it has never been saved.
		String curUserName = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo",
				"curUserName");
		if (!TextUtils.isEmpty(curUserName)) {
			tag.add(curUserName);// 加一个tag
		}
		// 给极光推送增加标签+别名
		JPushInterface.setAliasAndTags(this, curUserName, tag, mAliasCallback);

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		if (XHCApplication.activityList.contains(this)) {
			XHCApplication.activityList.remove(this);
		}
		Log.i("onDestroy()", TAG + "\u88ab\u9500\u6bc1\u4e86");
		ToastUtil.hideToast();
		// The dialog and its timeouts are cleared before super.onDestroy, and the skin
		// unregistration comes after it.
		stopProgressDialog();
		super.onDestroy();
		SkinManager.getInstance().unregister(this);

	}

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {  
	       // getResources is called for its side effect of resetting a non-default font scale; its
	       // return value is not used.
	       if (newConfig.fontScale != 1)//非默认值  
	            getResources();
	       super.onConfigurationChanged(newConfig);  
	  }  
		
	  @Override
	  public Resources getResources() {  
	       Resources res = super.getResources();  
	       Configuration config = res.getConfiguration();  
	       // When the system font scale is not 1 (for example 1.3 with large text enabled), the
	       // configuration is replaced with defaults, whose fontScale is 1. Text sizes therefore
	       // ignore the user's system font setting.
	       if (config.fontScale != 1)//非默认值  
	       {  
	           Configuration newConfig = new Configuration();  
	           newConfig.setToDefaults();//设置默认值  
	           res.updateConfiguration(newConfig, res.getDisplayMetrics());  
	           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {  
	               createConfigurationContext(newConfig);  
	           } else {  
	               res.updateConfiguration(newConfig, res.getDisplayMetrics());  
	           }  
	       }  
	       // Returns the same Resources object, now carrying the default configuration whenever
	       // the reset branch ran.
	       return res;  
	   }  
}
