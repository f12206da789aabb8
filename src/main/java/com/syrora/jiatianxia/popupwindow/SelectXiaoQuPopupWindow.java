/*
 * Popup window that lists entries by friend name in a plain one-line list. The constructor
 * inflates and sizes the window first, and only then binds the list, because initView looks the
 * list up inside the inflated view. Callers push data through setXiaoquData, which replaces the
 * shared backing list and tells the adapter to redraw.
 */
package com.syrora.jiatianxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

import java.util.ArrayList;
import java.util.List;

public class SelectXiaoQuPopupWindow extends PopupWindow {
	private ListView listview;
	private List<Xiaoqu> xiaoqus=new ArrayList<Xiaoqu>();
	private Context mContext;
	private View mMenuView;
	private XiaoqusAdapter adapter;
	
	/**
	 * The context must be an Activity, since initPop casts it to read the display width.
	 */
	public SelectXiaoQuPopupWindow(Context mContext) {
		this.mContext=mContext;
		initPop();
		initView();
	}
	
	private void initView(){
		listview=(ListView) mMenuView.findViewById(R.id.xiaoqu_list_show);
		adapter=new XiaoqusAdapter();
		listview.setAdapter(adapter);
	}
	
	private void initPop(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mMenuView = inflater.inflate(R.layout.popupwindow_select_xiaoqu,null);
		this.setContentView(mMenuView);
		// Width is half the screen width, and height is 30% of that same width rather than of the
		// screen height; a 1080-pixel-wide screen gives 540 by 324.
		this.setWidth((int)(((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()*0.5));
		this.setHeight((int)(((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()*0.3));
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x55FFFFFF);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	public void setXiaoquData(List<Xiaoqu> list){
		// Clearing and then copying keeps the adapter reading the same list instance that it was
		// bound to.
		xiaoqus.clear();
		xiaoqus.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	private class XiaoqusAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return xiaoqus.size();
		}

		@Override
		public Object getItem(int position) {
			return xiaoqus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
			TextView tv = (TextView) mView.findViewById(android.R.id.text1);
			tv.setText(xiaoqus.get(position).friendname);
			return mView;
		}
		
	}

}
