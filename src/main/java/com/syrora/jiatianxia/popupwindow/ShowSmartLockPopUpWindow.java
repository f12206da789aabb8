/*
 * Abstract popup that shows a list of room names, with its size and screen position decided by
 * subclasses. The constructor inflates the layout, calls the subclass sizing hook, makes the
 * window focusable with a transparent background, and then binds the list. setRoomData replaces
 * the rooms and refreshes the list, and show places the window at the coordinates the subclass
 * returns. The window registers itself as the list's item click listener, so each concrete
 * subclass has to supply onItemClick.
 */
package com.syrora.jiatianxia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.LockAddFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 门锁 的popupwindow
 */
public abstract class ShowSmartLockPopUpWindow extends PopupWindow implements AdapterView.OnItemClickListener{

	/**
	 * Held weakly; rows are inflated through context.get(), so the context must still be alive
	 * whenever the list draws.
	 */
	private WeakReference<Context> context;
	private ListView listview;
	//界面装饰view
	private View mView;
	private int type;//0 房间
	private List<LockAddFragment.Room> rooms=new ArrayList<LockAddFragment.Room>();
	private ListViewAdapter adapter;
	
	public ShowSmartLockPopUpWindow(Context context) {
		this.context=new WeakReference<Context>(context);
		mView=LayoutInflater.from(this.context.get()).inflate(R.layout.show_smart_lock, null);
		setContentView(mView);
		// This hook runs inside the superclass constructor, before subclass field initializers
		// run, so overrides must not depend on their own fields.
		setWindowWidthAndHeight();
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		initView();
	}

	//初始化view
	private void initView(){
		listview=(ListView) mView.findViewById(R.id.lv_show);
		adapter=new ListViewAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * 子类重写此方法  用来  设置  popupwindow  的 宽 高
	 */
	public abstract void setWindowWidthAndHeight();
	
	
	/**
	 * 子类重写此方法  用来  设置  popupwindow  的位置
	 */
	public abstract int[] setWindowLocation();
	
	/**
	 * 设定popupwindow 显示的位置
	 */
	public void show(View parent){
		// The returned array must hold at least two values: x at index 0 and y at index 1, used as
		// offsets with no gravity.
		int[] xy=setWindowLocation();
		showAtLocation(parent, Gravity.NO_GRAVITY, xy[0], xy[1]);
	}

	/**
	 * 设置数据
	 * @param list
	 */
	public void setRoomData(List<LockAddFragment.Room> list){
		type=0;
		rooms.clear();
		rooms.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	private class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView=LayoutInflater.from(context.get()).inflate(R.layout.item_select_dev_listview2,null);
			TextView tv_content=(TextView) mView.findViewById(R.id.tv_content);
			tv_content.setText(rooms.get(position).roomName);
			return mView;
		}
		
	}

}
