/*
 * Builds and shows a drop-down list of security modes under an anchor view and writes the chosen
 * mode's name into a TextView. With flag 0 a tap just copies the row text and closes the popup.
 * With flag 1 each of the first four rows is a checkbox, and their states form a 4-bit number.
 * That number picks a name from securityModeArray and is stored back into the entity as its mode
 * (1 to 8). The four is_select flags are shared by the click handler and the inner adapter, and
 * they persist across calls on the same instance.
 */
package com.syrora.jiatianxia.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功 能：弹出 安防模式 PopupWindow
 */

public class AlarmPopupWindow {

	/**
	 * Replaced by a new window on every initMyPopupWindow call.
	 */
	private PopupWindow myPopupWindow;
	private Activity activity;

	/** 主机支持的安全模式 */
	private String[] securityModeArray;
	/** UI上 显示的布防模式 */
	private String[] sensorSecurityModeArray;
	/** 所要操作的复合传感器 */
	private AlarmDeviceInfoEntity entity;

	public AlarmPopupWindow(Activity activity, AlarmDeviceInfoEntity entity) {
		super();
		this.activity = activity;
		this.entity = entity;
		// securityModeArray is indexed by security_mode - 1, so mode 1 maps to element 0 and mode
		// 8 to element 7.
		sensorSecurityModeArray = activity.getResources().getStringArray(R.array.securityMode);
		securityModeArray = activity.getResources().getStringArray(R.array.securityModeArray);

	}

	/**
	 * Checkbox state of rows 0 to 3, used as bits 0 to 3 of the mode number; the adapter's
	 * initDate both reads and sets them.
	 */
	boolean is_select1 = false;
	boolean is_select2 = false;
	boolean is_select3 = false;
	boolean is_select4 = false;

	/**
	 * mystring 数据
	 * 
	 * view 点击自定义Pw正文显示到哪个控件
	 * 
	 * anchor 依附在什么控件下面显示自定义的Pw
	 * 
	 * flag为0 是点击安全模式 是listView
	 * 
	 * flag 为1 是复合传感器选择安全模式 CheckBox
	 * 
	 */

	public void initMyPopupWindow(View view, String[] mystring, View anchor, int flag, int Width) {

		View contentView = activity.getLayoutInflater().inflate(R.layout.alarm_add_popwindow_listview, null);
		// The default size is 80% of the screen width and 30% of its height; a non-zero Width
		// replaces only the width.
		int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		int height = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.3);

		ListView mListView = (ListView) contentView.findViewById(R.id.listview_alarm_popwindow);

		if (Width != 0) {
			width = Width;
		}

		myPopupWindow = new PopupWindow(contentView, width, height, true);
		myPopupWindow.setOutsideTouchable(false);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// With no data the window has been built but is never shown, and the label is left
		// untouched.
		if (mystring == null || mystring.length == 0) {
			ToastUtil.show(activity, R.string.tips_no_load_data);
			return;
		}
		final String[] array = mystring;

		// 将数组转换成ArrayList
		final ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}

		// The label starts from the entity's current mode; a mode outside 1 to 8, such as 0, falls
		// back to the first name.
		if (entity != null) {
			if (entity.getSecurity_mode() > 0 && entity.getSecurity_mode() <= 8) {
				((TextView) view).setText(securityModeArray[entity.getSecurity_mode() - 1]);
			} else {
				((TextView) view).setText(securityModeArray[0]);
			}

		}
		final MyPopwindowAdapter adapter = new MyPopwindowAdapter(list, activity, flag);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {

				((TextView) view).setText(list.get(position).toString());

				// In checkbox mode the popup stays open, and every tap recomputes the mode from
				// all four flags.
				if (flag == 1) {// 复合传感器上面点击
					// 这个变量有保存此点击CheckBox是否被选中的状态
					ViewHolder holder = (ViewHolder) itemView.getTag();
					holder.cbSelectSecurity.toggle();// 切换复选框状态

					// Only rows 0 to 3 update a flag, so toggling any later row leaves the
					// computed mode unchanged.
					if (position == 0) {
						is_select1 = holder.cbSelectSecurity.isChecked();
					}
					if (position == 1) {
						is_select2 = holder.cbSelectSecurity.isChecked();
					}
					if (position == 2) {
						is_select3 = holder.cbSelectSecurity.isChecked();
					}
					if (position == 3) {
						is_select4 = holder.cbSelectSecurity.isChecked();
					}

					// The state is saved in the adapter's map so that getView redraws the right
					// check mark when rows are recycled.
					adapter.getIsSelected().put(position, holder.cbSelectSecurity.isChecked());

					String is_1 = is_select1 ? "1" : "0";
					String is_2 = is_select2 ? "1" : "0";
					String is_3 = is_select3 ? "1" : "0";
					String is_4 = is_select4 ? "1" : "0";

					// When row 3 is checked, the other three bits are forced to 0, so the string
					// is always "1000" and the id is 8.
					if (is_select4)// 智能布防优先级大于 其它
					{
						adapter.getIsSelected().put(0, false);
						adapter.getIsSelected().put(1, false);
						adapter.getIsSelected().put(2, false);
						is_1 = is_2 = is_3 = "0";
					}

					// Row 3 is the most significant bit; for example, rows 0 and 2 checked give
					// "0101", which is 5, which selects securityModeArray[4].
					String s = is_4 + is_3 + is_2 + is_1;

					Log.e("", s);
					// Parsed in base 2, and because of the override above the result is always
					// between 0 and 8.
					int id = Integer.valueOf(s, 2);

					// An id of 0, meaning no box is checked, clears the label.
					if (id > 0) {
						((TextView) view).setText(securityModeArray[id - 1]);
					} else {
						((TextView) view).setText("");
					}

					// The mode is recovered by finding the label text in securityModeArray, where
					// the first match wins; an empty label matches nothing and falls back to mode
					// 1.
					int moder = 0;
					for (int i = 0; i < securityModeArray.length; i++) {
						if (securityModeArray[i].equals(((TextView) view).getText().toString().trim())) {
							moder = i + 1;
							break;
						}
					}
					if (moder == 0) {
						moder = 1;
					}
					if (entity != null) {
						entity.setSecurity_mode(moder);

					}

					// With entity mode 8, initDate marks all four rows checked and sets every flag
					// true, and the list is then redrawn.
					if (is_select4) {
						adapter.initDate();
						adapter.notifyDataSetChanged();
					}

				} else {
					// 显示安全模式listview的点击 关闭ListView
					if (myPopupWindow != null && myPopupWindow.isShowing()) {
						// In plain list mode, picking a row closes the popup after its text has
						// been written into the label.
						myPopupWindow.dismiss();

					}
				}
			}
		});

		if (myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		} else {
			myPopupWindow.showAsDropDown(anchor);
		}

	}

	/**
	 * Supplies one row per string and keeps a map from row position to checked state; checkboxes
	 * are shown only when flag is 1.
	 */
	private class MyPopwindowAdapter extends BaseAdapter {

		ArrayList<String> list = null;
		int flag;
		private LayoutInflater inflater = null;
		Context context;

		private HashMap<Integer, Boolean> isSelected;// 状态集合

		public MyPopwindowAdapter(ArrayList<String> list, Context context, int flag) {
			super();
			this.list = list;
			this.context = context;
			this.flag = flag;
			inflater = LayoutInflater.from(context);
			isSelected = new HashMap<>();
			// The map is filled only in checkbox mode, and getView reads it only in that mode.
			if (flag == 1) {
				initDate();
			}
		}

		/**
		 * Seeds rows 0 to 3 from the flags, then sets extra bits from the entity's mode: bit 0 for
		 * 1, 3, 5 and 7, bit 1 for 2, 3, 6 and 7, bit 2 for 4 to 7, and all four bits for 8. For
		 * example, mode 6 checks rows 1 and 2.
		 */
		private void initDate() {

			getIsSelected().put(0, is_select1);
			getIsSelected().put(1, is_select2);
			getIsSelected().put(2, is_select3);
			getIsSelected().put(3, is_select4);

			if (entity != null) {
				int security_mode = entity.getSecurity_mode();
				if (security_mode == 1 || security_mode == 3 || security_mode == 5 || security_mode == 7) {
					getIsSelected().put(0, true);
					is_select1 = true;
				}
				if (security_mode == 2 || security_mode == 3 || security_mode == 6 || security_mode == 7) {
					getIsSelected().put(1, true);
					is_select2 = true;
				}
				if (security_mode == 4 || security_mode == 5 || security_mode == 6 || security_mode == 7) {
					getIsSelected().put(2, true);
					is_select3 = true;
				}

				if (security_mode == 8) {
					getIsSelected().put(3, true);
					getIsSelected().put(2, true);
					getIsSelected().put(0, true);
					getIsSelected().put(1, true);

					is_select1 = is_select2 = is_select3 = is_select4 = true;

				}

			}

		}

		@Override
		public int getCount() {
			return list.size();

		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			ViewHolder holder = null;
			// Row views are reused, and the holder stored in the view's tag saves repeated
			// findViewById calls.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.alarm_add_popwindow_item, viewGroup, false);

				holder = new ViewHolder();

				holder.tvPopItem = (TextView) convertView.findViewById(R.id.tv_pop_item);

				holder.cbSelectSecurity = (CheckBox) convertView.findViewById(R.id.cb_select_security);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if (flag == 1) {
				holder.cbSelectSecurity.setVisibility(View.VISIBLE);
				// The box is reset from the map on every bind, so a recycled row does not keep the
				// check mark of its previous position.
				holder.cbSelectSecurity.setChecked(getIsSelected().get(i));
			} else {
				holder.cbSelectSecurity.setVisibility(View.GONE);
			}

			if (list != null && list.size() > 0) {
				holder.tvPopItem.setText(list.get(i).toString());
			}

			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * Caches the two child views of a row; the click handler also reads it back from the tapped
	 * item's tag.
	 */
	private class ViewHolder {
		TextView tvPopItem;// 显示内容的文本框
		CheckBox cbSelectSecurity;// 选中复选框
	}

}
