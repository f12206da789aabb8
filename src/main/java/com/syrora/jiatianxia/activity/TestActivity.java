/*
 * Shows the security-mode tiles in a FlowLayout, lets the user reorder them by long-press drag,
 * and sends mode changes to the home system. initData fills listdata, and initAutoView builds one
 * tile per bean plus a trailing add tile. Tiles are indexed in views, and their screen rectangles
 * go in points, so listdata, views and points stay index-aligned. A long press records the source
 * index, onTouch moves a translucent snapshot in a WindowManager overlay, hide picks the tile
 * under its center, and on release exchange swaps the two beans and the grid is rebuilt. senddata
 * sends query or modify messages, and its callback recolors the active mode tile through
 * security_list.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.ViewBean;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.SoundPoolManager;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;
import com.syrora.jiatianxia.view.extendlayout.SingleItemMore;
import com.syrora.jiatianxia.view.extendlayout.SingleItemTwo;
import com.syrora.jiatianxia.view.extendlayout.TipHelper;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Every tile, and the scroll view, uses this activity as its touch listener, so onTouch tells the
 * two apart by comparing the view with scrollView.
 */
public class TestActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener,
		View.OnLongClickListener {
	private String TAG=getClass().getName();
	@ViewInject(id=R.id.tv_title)
	TextView textViewTitle;
	@ViewInject(id=R.id.lv_left_tab, click = "onClick")
	View lv_return;

	private ScrollView scrollView;
	private FlowLayout flowLayout;
	/**
	 * Source order of the tiles: index i here matches views[i], points[i] and the tag given to the
	 * tile when it is built.
	 */
	private List<ViewBean> listdata=new ArrayList<ViewBean>();
	private int singleWidth;// 单个的宽度
	private int singleHeight;// 单个的高度
	private int doubleWidth;// 双排显示的宽度
	private int doubleHeight;// 双排显示的高度

	/**
	 * Set by onLongClick for a movable tile; onTouch ignores move events until it is true and
	 * clears it on release.
	 */
	private boolean isMove=false;
	private ImageView dragImageView;// 被拖拽的项（ImageView）
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private int x;
	private int y;
	/**
	 * Difference between raw screen and view-local coordinates captured at drag start, used to
	 * place the overlay in screen space.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * View-local touch point at drag start; subtracting it keeps the overlay at the same offset
	 * under the finger as it moves.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * -1 means no source tile; reset to -1 by every call to exchange.
	 */
	private int fromPoint = -1;// 移动起始位置
	private int toPoint = -1;// 移动目标位置
	/**
	 * One slot more than listdata because the add tile always takes the last index.
	 */
	private View views[];
	/**
	 * Each row holds left, top, right, bottom in screen pixels; a zero in points[0][0] is read by
	 * onTouch as not yet measured.
	 */
	private int points[][];

	/**
	 * One map per mode tile holding its view, type and sign, so changeTextColor can recolor
	 * without searching the layout.
	 */
	private List<HashMap<String, Object>> security_list = new ArrayList<HashMap<String, Object>>();
	private PopupWindow myPopupWindow;
	/**
	 * Overwritten in onCreate with 2% of the screen width.
	 */
	private int margin = 10;
	private Drawable temp_img;
	private String temp_str;
	/**
	 * Set by exchange when two beans were swapped; onTouch rebuilds the grid and clears it.
	 */
	private boolean is_change=false;
	private TextView tvPwdInfo;
	/**
	 * Last highlighted mode sign, reapplied after a rebuild because the rebuilt tiles have not
	 * been colored yet.
	 */
	private String securitySign;

	private Animation original, flash, blink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(this);
		flowLayout = (FlowLayout) findViewById(R.id.flowlayout);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1080 px wide screen gives 1080*0.02 = 21.6, truncated to 21.
		this.margin=(int) (screenWidth*0.02);
		flowLayout.setLineSpacing(ScreenUtils.px2dip(context,3*margin));//设置多行视图间高度
		// With margin 21: (1080-105)/4 = 243, and four tiles plus five margins use 4*243+5*21 =
		// 1077 px, so a row fits.
		singleWidth =(screenWidth-5*margin)/4;//默认一排显示4个
		singleHeight =singleWidth;
		// A double tile spans two columns and the gap between them: 243*2+21 = 507.
		doubleWidth =singleWidth*2+margin*1;
		doubleHeight =singleWidth;

		// initData must run first because initAutoView, called from initViews, reads listdata.
		initData();
		initViews();
		registerListeners();

	}
	@Override
	protected void onResume() {
		// Queries the current mode on every resume so the highlighted tile matches the device; no
		// sound plays for a query.
		senddata("query","","");
		super.onResume();
	}
	@Override
	protected void initViews() {
		textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_safemanager));
		// initAutoView sizes views at listdata.size()+1, and the loop below then fills it from the
		// actual children, including the add tile at the end.
		initAutoView();
		for (int i = 0; i < flowLayout.getChildCount(); i++)
		{
			// The child count equals listdata.size()+1 after a rebuild, so the array is filled
			// exactly.
			views[i]=flowLayout.getChildAt(i);
		}
	}

	/**
	 * Appends seven fixed tiles, so it is called only once, from onCreate. viewType 1 gives a
	 * one-cell SingleItem and 2 a double-width SingleItemTwo; viewSign selects the action in
	 * onClick and the highlight in changeTextColor.
	 */
	private void initData() {

		ViewBean bean1 = new ViewBean();
		bean1.setShow_id(0);
		bean1.setViewType(1);
		bean1.setViewSign("chekubufang");
		bean1.setTextContent(XHCApplication.getContext().getString(R.string.str_carprotect));
		bean1.setIconName("safemanage_ckbf");// 车库布防
		listdata.add(bean1);
		ViewBean bean2 = new ViewBean();
		bean2.setShow_id(1);
		bean2.setViewType(1);
		bean2.setViewSign("chekuchefang");
		bean2.setTextContent(XHCApplication.getContext().getString(R.string.str_carremoval));
		bean2.setIconName("safemanage_ckcf");// 车库撤防
		listdata.add(bean2);
		ViewBean bean3 = new ViewBean();
		bean3.setShow_id(2);
		bean3.setViewType(1);
		bean3.setViewSign("juqing");
		bean3.setTextContent(XHCApplication.getContext().getString(R.string.str_goodnight));
		bean3.setIconName("safemanage_go_bed");
		listdata.add(bean3);
		ViewBean bean4 = new ViewBean();
		bean4.setShow_id(3);
		bean4.setViewType(1);
		bean4.setViewSign("anfangjilu");
		bean4.setTextContent(XHCApplication.getContext().getString(R.string.str_saferecord));
		bean4.setIconName("safemanage_record");
		listdata.add(bean4);
		ViewBean bean5 = new ViewBean();
		bean5.setShow_id(4);
		bean5.setViewType(1);
		bean5.setViewSign("lijia");
		bean5.setTextContent(XHCApplication.getContext().getString(R.string.str_outhome));
		bean5.setIconName("safemanage_out_home");
		listdata.add(bean5);
		ViewBean bean6 = new ViewBean();
		bean6.setShow_id(5);
		// The only bean with viewType 2, so it is the only tile drawn double width.
		bean6.setViewType(2);
		bean6.setViewSign("huijia");
		bean6.setTextContent(XHCApplication.getContext().getString(R.string.str_gohome));
		bean6.setIconName("safemanage_go_home");
		listdata.add(bean6);
		ViewBean bean7 = new ViewBean();
		bean7.setShow_id(5);
		bean7.setViewType(1);
		bean7.setViewSign("chefang");
		bean7.setTextContent(XHCApplication.getContext().getString(R.string.str_removal));
		bean7.setIconName("safemanage_ckcf");
		listdata.add(bean7);
	}
	/*****************下面是自定义的BOX**********************/
	private void initAutoView() {

		// Recreates both arrays from listdata, so old rectangles are dropped; the fresh rows of
		// points are zero, which makes the next ACTION_DOWN measure them again.
		views=null;
		// Cleared because new tile views are built below; old entries would point at detached
		// views.
		security_list.clear();
		// 创建一个View数组
		views = new View[listdata.size()+1];
		// 初始化位置信息数组points
		points = new int[listdata.size()+1][4];

		for (int i = 0; i < listdata.size(); i++) {
			ViewGroup.MarginLayoutParams lp=null;
			ViewBean bean=new ViewBean();
			bean=listdata.get(i);
			if(bean.getViewType()==1){

				lp = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
				lp.setMargins(margin, margin, 0, 0);
				SingleItem singleItem=new SingleItem(TestActivity.this,singleWidth, singleHeight);
				// The tag is the list index, which the right-image callback logs.
				singleItem.setTag(i);
				singleItem.setTextViewText(listdata.get(i).getTextContent());
				// An empty name or the text null falls back to the launcher icon; otherwise the
				// drawable is looked up by name at runtime.
				if(TextUtils.isEmpty(bean.getIconName())||"null".equalsIgnoreCase(bean.getIconName())){
					singleItem.setImageSrc(R.drawable.ic_launcher);
				}else{
					int imgid=getResources().getIdentifier((bean.getIconName()).toString(), "drawable", context.getPackageName());
					singleItem.setImageSrc(imgid);
				}
				singleItem.setOnClickListener(this);
				singleItem.setOnLongClickListener(this);
				singleItem.setOnTouchListener(this);
				flowLayout.addView(singleItem, lp);
				initSecurityList(singleItem,bean);

			}else{
				lp = new ViewGroup.MarginLayoutParams(doubleWidth, doubleHeight);
				lp.setMargins(margin, margin, 0, 0);
				SingleItemTwo singleItemTwo=new SingleItemTwo(TestActivity.this,doubleWidth, doubleHeight);
				singleItemTwo.setTag(i);
				singleItemTwo.setTextViewText(listdata.get(i).getTextContent());
				if(TextUtils.isEmpty(bean.getIconName())||"null".equalsIgnoreCase(bean.getIconName())){
					singleItemTwo.setIconImage(R.drawable.ic_launcher);
				}else{
					int imgid=getResources().getIdentifier((bean.getIconName()).toString(), "drawable", context.getPackageName());
					singleItemTwo.setIconImage(imgid);
				}
				singleItemTwo.setOnClickListener(this);
				singleItemTwo.setOnLongClickListener(this);
				singleItemTwo.setOnTouchListener(this);
				// The right image only logs the tile's tag.
				singleItemTwo.setRightImageOnclickLitener( new SingleItemTwo.RightImageOnclickLitener() {

					@Override
					public void rightImageOnclick(View view, SingleItemTwo singleItemTwo) {
						Log.d("print", " rightImageOnclick "+(int)singleItemTwo.getTag());
					}
				});
				flowLayout.addView(singleItemTwo, lp);
				initSecurityList(singleItemTwo,bean);
			}
		}
		// 框的是添加按钮
		ViewGroup.MarginLayoutParams lpMrore = new ViewGroup.MarginLayoutParams(singleWidth,
				singleHeight);
		lpMrore.setMargins(margin, margin, 0, 0);
		SingleItemMore singleItemMore=new SingleItemMore(context,singleWidth, singleHeight);
		singleItemMore.setOnClickListener(new View.OnClickListener() {//添加
			@Override
			public void onClick(View v) {
				// Adds a new one-cell tile in front of the add tile without rebuilding the grid,
				// growing both arrays by one.
				final SingleItemMore item=(SingleItemMore)v;
//				1） 创建一个新的ViewBean
				ViewBean addBean=new ViewBean();
				// The new bean's show id, 5, is also used as the tile's tag below, not its list
				// index; no text content is set on it.
				addBean.setShow_id(5);
				addBean.setViewType(1);
				addBean.setViewSign("view5");
				addBean.setIconName("safemanage_out_home");
//				2） 把ViewBean 加入到 列表中
				listdata.add(addBean);
//				3） 创建一个新的子view
				ViewGroup.MarginLayoutParams lpsingleItem=null;
				lpsingleItem = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
				lpsingleItem.setMargins(margin, margin, 0, 0);
				final SingleItem singleItem=new SingleItem(TestActivity.this,singleWidth, singleHeight);
				singleItem.setTag(addBean.getShow_id());
				singleItem.setTextViewText(addBean.getTextContent());
				if(TextUtils.isEmpty(addBean.getIconName())||"null".equalsIgnoreCase(addBean.getIconName())){
					singleItem.setImageSrc(R.drawable.ic_launcher);
				}else{
					int imgid=getResources().getIdentifier((addBean.getIconName()).toString(), "drawable", context.getPackageName());
					singleItem.setImageSrc(imgid);
				}
				singleItem.setOnClickListener(TestActivity.this);
				singleItem.setOnLongClickListener(TestActivity.this);
				singleItem.setOnTouchListener(TestActivity.this);
//				4） 数组的长度增加一个
				views = (View[]) arrayAddLength(views,1);
				points = (int[][]) arrayAddLength(points,1);
//				5） 加子view到flowLayout 的倒数第二个位置
				flowLayout.addView(singleItem, lpsingleItem);
//				6） flowLayout 移除添加按钮，同时在末尾添加添加按钮
				flowLayout.removeView(item);
				// Re-adding puts the add tile back at the end of the layout, matching
				// views[views.length-1].
				flowLayout.addView(item);
//				7）刷新views[] 和 points[] ,将新增的view加入到views[] 和 points[]中
				views[views.length-2]= singleItem;
				views[views.length-1]= item;
				// Screen positions are only valid after layout, so both rectangles are measured in
				// a runnable posted to the layout.
				flowLayout.post(new Runnable() {
					@Override
					public void run() {
						points[points.length-2]=getPoint(singleItem);
						points[points.length-1]=getPoint(item);
					}
				});
			}
		});
		flowLayout.addView(singleItemMore, lpMrore);

	}

	@Override
	public boolean onLongClick(View v) {
		Log.v("onLongClick>>>>>", "LongClick");
		// Stops the scroll view from taking the move events that follow, so the drag reaches
		// onTouch.
		if (!v.equals(scrollView)){
			scrollView.requestDisallowInterceptTouchEvent(false);
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Finds the pressed tile by identity; the add tile at the last index is found but left
		// immovable, and the vibration fires either way.
		for (int i = 0; i < views.length; i++) {
			if (v.equals(views[i])) {
				fromPoint = i;
				isMove = true;
				if (fromPoint == views.length - 1) {
					isMove = false;//添加按钮不能移动
				}
				TipHelper.Vibrate(this, 100);
				return true;
			}
		}
		// Also consumes long presses on views not in the array.
		return true;
	}

	@Override
	public void onClick(View v) {
		// The back tab finishes the activity and skips the tile lookup.
		if (v.getId() == R.id.lv_left_tab) {
			finish();
			return;
		}
		ViewBean viewBean=new ViewBean();
		// Only listdata indices are checked, so the add tile never matches.
		for (int i = 0; i < listdata.size(); i++) {
			if (v.equals(views[i])) {
				final String temp_str = listdata.get(i).getTextContent();
				viewBean=listdata.get(i);
				break;
			}
		}
		// The view sign is first mapped to an action code. Example: tapping huijia gives 2, which
		// sends modify with the atHome value.
		int tag=-1;
		switch (viewBean.getViewSign()){
			case "chekubufang":
				tag=1;
				break;
			case "chekuchefang":
				tag=0;
				break;
			case "huijia":
				tag=2;
				break;
			case "lijia":
				tag=3;
				break;
			case "chefang":
				tag=4;
				break;
			case "anfangjilu":
				tag=5;
				break;
			case "juqing":
				tag=6;
				break;
		}
		switch (tag) {
			case 0://车库撤防
				ToastUtil.show(context,"chekuchefang");
				break;
			case 1://车库布防
				break;
			case 2://回家
				senddata("modify", SecurityModeEnum.atHome.getValue(),"");
				break;
			case 3://离家
				senddata("modify", SecurityModeEnum.outHome.getValue(),"");
				break;
			case 4://撤防
				// Disarming needs a gesture password, so the popup is shown and its callback sends
				// the command.
				initMyPopupWindow();
				break;
			case 5://安防记录
				startActivity(new Intent(TestActivity.this,AlarmRecorderActivity.class));
				break;
			case 6://就寝
				senddata("modify", SecurityModeEnum.sleep.getValue(),"");
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are local to the view that got the event and are kept in fields for the drag
		// helpers.
		x = (int) event.getX();
		y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Rectangles are measured lazily on the first press, since the layout has no
				// positions yet in onCreate.
				if(points[0][0] == 0){//第一次初始化坐标
					initPoints();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isMove == false) {
					Log.v("OnTouch>>>>", "不移动");
					break;
				}

				// The first move after a long press creates the overlay, and later moves
				// reposition it.
				if (dragImageView == null) {// 创建镜像
					dragPointX = x;
					dragPointY = y;
					// Example: raw x 500 and local x 40 give offset 460; adding it to a local
					// coordinate gives the screen coordinate.
					dragOffsetX = (int) event.getRawX() - x;
					dragOffsetY = (int) event.getRawY() - y;
					Log.v("getX", String.valueOf(x) + "====="
							+ String.valueOf(event.getX()));
					Log.v("getY", String.valueOf(y) + "====="
							+ String.valueOf(event.getY()));
					Log.v("getLeft", String.valueOf(v.getLeft()) + "====="
							+ String.valueOf(event.getX() - v.getLeft()));
					Log.v("getgetTop", String.valueOf(v.getTop()) + "====="
							+ String.valueOf(event.getY() - v.getTop()));
					Log.v("getRawX", String.valueOf(event.getRawX()) + "====="
							+ String.valueOf(event.getRawX() - event.getX()));
					Log.v("getRawY", String.valueOf(event.getRawY()) + "====="
							+ String.valueOf(event.getRawY() - event.getY()));
					 // The old cache is dropped and caching re-enabled so the snapshot shows the
					 // tile as it is now.
					 v.destroyDrawingCache();
					v.setDrawingCacheEnabled(true);
					v.setDrawingCacheBackgroundColor(0);
					Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
					// The copy starts at (8,8) and drops 8 px from the width and height, so a
					// 243x243 tile gives a 235x235 image without its top and left border.
					int bmw = bm.getWidth() - 8;
					int bmh = bm.getHeight() - 8;
					Bitmap bitmap = Bitmap.createBitmap(bm,8,8,bmw,bmh);
					// 创建镜像
					startDrag(bitmap, x, y);
					// 隐藏当前窗口
					v.setVisibility(View.INVISIBLE);
				} else {// 拖动镜像
					// hide runs after each move so toPoint and tile visibility follow the overlay
					// center.
					onDrag(x, y);
					hide();
					Log.v("OnTouch>>>>", "动了！！！");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing on the scroll view rebuilds the grid and reapplies the last highlight
				// to the new tiles.
				if (v.equals(scrollView)){
					flowLayout.removeAllViews();
					initViews();
					if (securitySign != null) {
						changeTextColor(securitySign);
					}
				}
				// A release on a tile removes the overlay and makes every tile visible before
				// deciding on a swap.
				if (!v.equals(scrollView)){
					stopDrag();
					show();
					// 拖拽列表项目用
					if (isMove && toPoint == views.length - 1) {
						isMove = false;//添加按钮不能交换位置
					}else{
						isMove = false;
						// Also reached after a plain tap; exchange then finds no indices and
						// returns false, so nothing is rebuilt.
						exchange();
						if (is_change){
							flowLayout.removeAllViews();
							initViews();
							is_change = false;
						}
					}
				}
				break;
		}
		// true意味着该触摸事件的上下文环境对象已经通知相关开发人员程序ok，其它人就别在忙了，但false意味着该触摸事件不会终结，经过其他人的处理后，仍然会转回来。
		return false;
	}

	/**
	 * Swaps the two beans in listdata only; the tiles move when the caller rebuilds the grid from
	 * the list. Example: fromPoint 1 and toPoint 4 swap the beans at 1 and 4. Both indices are
	 * reset whether or not a swap happened.
	 */
	private boolean exchange() {
		if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {
			/*****修改文字图片的属性********************/
			ViewBean tempview=new ViewBean();
			tempview=listdata.get(fromPoint);
			ViewBean desView=new ViewBean();
			desView=listdata.get(toPoint);

			listdata.set(fromPoint,desView);
			listdata.set(toPoint,tempview);

			/*****修改布局位置********************/
			fromPoint =-1;
			toPoint = -1;
			is_change = true;
			return true;
		}
		fromPoint =-1;
		toPoint = -1;
		return false;
	}

	/**
	 * Undoes every INVISIBLE set during the drag, including the source tile hidden at drag start.
	 */
	private void show() {
		for (int i = 0;i<views.length;i++) {
			if (!views[i].isShown()){
				views[i].setVisibility(View.VISIBLE);
			}
			// 确保当前操作项目可见
			views[i].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns the screen center. Example: a view at (100,300) that is 243 wide and tall gives
	 * (221,421); a null view gives (0,0).
	 */
	private int[] getCentroPoint(View v)
	{
		int point[]=new int[2];
		if (v!=null)
		{
			v.getLocationOnScreen(point); // 获取该View在Window 区域的坐标
			point[0]=point[0]+v.getWidth()/2;
			point[1]=point[1]+v.getHeight()/2;
			for (int i = 0; i < point.length; i++)
			{
				System.out.println("point[" + i + "]::::::" + point[i]);
			}
		}
		return point;
	}
	/**
	 * Hit-tests the overlay center against the stored rectangles. Comparisons are strict, so a
	 * center in a gap or exactly on an edge matches no tile.
	 */
	private void hide() {//检测重合部分
		int newPoint[] =getCentroPoint(dragImageView);//获取ImageView的中心点坐标
		for (int i = 0;i<views.length;i++) {
			if (newPoint[0] > points[i][0] && newPoint[1] > points[i][1]
					&& newPoint[0] < points[i][2] && newPoint[1] < points[i][3]) {
				// Only a tile still shown becomes the target; the hidden source tile, or a tile
				// hidden on an earlier move, leaves toPoint as it is.
				if(views[i].isShown()){
					toPoint = i;
					views[i].setVisibility(View.INVISIBLE);
				}
			} else {
				// Leaving the current target clears it, so a drop in empty space does not swap.
				if(toPoint == i){
					toPoint = -1;
				}
				if(views[i].isShown()){
					continue;
				}else{
					// Tiles no longer under the center are shown again, which also brings back the
					// source tile once the overlay leaves it.
					views[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Measures every slot including the add tile, so views must already be filled and laid out.
	 */
	private void initPoints() {//获取所有视图的左顶点和右下顶点的坐标
		for (int i = 0; i < points.length; i++) {
			points[i] = getPoint(views[i]);
		}
	}
	/**
	 * Example: a 243 px tile at (21,400) gives [21, 400, 264, 643].
	 */
	private int[] getPoint(View v) {//获取单个视图的左顶点和右下顶点的坐标
		int point[] = new int[4];
		v.getLocationOnScreen(point); // 获取该View在Window 区域的坐标
		point[2] = point[0] + v.getWidth();
		point[3] = point[1] + v.getHeight();
		for (int i = 0; i < point.length; i++) {
			System.out.println("point[" + i + "]::::::" + point[i]);
		}
		return point;
	}
	/**
	 * Any earlier overlay is removed first, so only one exists. At start x equals dragPointX, so
	 * the overlay lands on the tile's screen origin.
	 */
	private void startDrag(Bitmap bitmap, int x, int y) {//创建拖动镜像
		Log.v("startDrag>>>>>>", "startDrag");
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		// Top-left gravity makes x and y absolute screen offsets rather than offsets from the
		// center.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x=x-dragPointX+dragOffsetX;
		// Example: offsets (460,700) place the overlay at (460,660), 40 px above the tile.
		windowParams.y=y-dragPointY+dragOffsetY-40;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.5f;//透明度

		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(bitmap);

		// Stored here for stopDrag and onDrag, which use it only while an overlay exists.
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}
	private void stopDrag() {//删除拖动镜像
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
			Log.v("StopDrag>>>>>>>", "disappear");
		}
	}
	/**
	 * Example: a touch moving from the drag point (40,50) to (90,80) shifts the overlay by
	 * (50,30).
	 */
	private void onDrag(int x, int y) {//拖动镜像
		Log.v("onDrag>>>>>>", "onDrag");
		if (dragImageView != null) {
			windowParams.alpha = 0.5f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY-40;
			Log.v("x", String.valueOf(x));
			Log.v("y", String.valueOf(y));
			Log.v("windowParams.x", String.valueOf(windowParams.x));
			Log.v("windowParams.y", String.valueOf(windowParams.y));
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}
	//数组动态扩容
	public Object arrayAddLength(Object obj,int addLength){
		// Works by reflection on any array type; a non-array gives null. Old entries are copied as
		// references, and added slots start at the element default, so new int[][] rows are null
		// until the posted getPoint calls fill them.
		Class<?> c=obj.getClass();
		if(!c.isArray()){//判断是否为一个数组  如果不是数组 直接返回null
			return null;
		}
		Class<?> conmpt=c.getComponentType();//获取数组中元素的类型
		int length=Array.getLength(obj);//获取数组长度
		//将原数组的长度增加addLength
		Object newobj=Array.newInstance(conmpt, length+addLength);
		//将原数组中的数据复制到新的数组中
		System.arraycopy(obj, 0, newobj, 0, length);
		return newobj;
	}
	/**
	 * Builds a security_mode_change message and sends it with a callback. Both callback paths post
	 * to the UI thread because they touch views and the popup.
	 */
	private void senddata(String command,String security_mode,String password)
	{
		XhcGetDataBackListener back=new XhcGetDataBackListener()
		{
			@Override
			public void IDataBackSuccess(final String msgtype,final String command,final String data)
			{
				context.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Continues unless command is the text null or msgtype is empty; otherwise
						// msgtype is shown as a toast.
						if (msgtype.equals(msgtype) && !"null".equalsIgnoreCase(command) && !TextUtils.isEmpty(msgtype))
						{
							boolean is_query=false;
							// For modify the requested mode is taken as the result; for query it
							// is read from the security_mode field of the JSON reply, and if
							// parsing fails it stays as requested.
							String returnMode=security_mode;
							if(command.equals("query")){
								try {
									JSONObject jsonObj=new JSONObject(data);
									returnMode=jsonObj.getString("security_mode");
									// Marks a query so the mode sound is not played, for example
									// on resume.
									is_query=true;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (returnMode.equals(SecurityModeEnum.atHome.getValue()))
							{
								changeTextColor("huijia");
								if (!is_query){
									SoundPoolManager.getInstance().playSound(R.raw.zaijia);
								}
							} else if (returnMode.equals(SecurityModeEnum.outHome.getValue()))
							{
								changeTextColor("lijia");
								if (!is_query){
									SoundPoolManager.getInstance().playSound(R.raw.waichu);
								}
							} else if (returnMode.equals(SecurityModeEnum.sleep.getValue()))
							{
								changeTextColor("juqing");
								if (!is_query){
									SoundPoolManager.getInstance().playSound(R.raw.jiuqing);
								}
							} else if (returnMode.equals(SecurityModeEnum.rmSecurity.getValue()))
							{
								// A successful disarm closes the gesture popup that sent it.
								if (myPopupWindow != null && myPopupWindow.isShowing())
								{
									myPopupWindow.dismiss();
								}
								changeTextColor("chefang");
								if (!is_query){
									SoundPoolManager.getInstance().playSound(R.raw.chefang);
								}
							}
						} else
						{
							ToastUtil.show(context,msgtype);
						}
					}
				});
			}
			@Override
			public void IDataBackError(String errorCode,String errorMessage)
			{
				context.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// tvPwdInfo is set in initMyPopupWindow, the only place that sends a
						// password.
						if ("password_error".equalsIgnoreCase(errorCode))
						{
							tvPwdInfo.setText(XHCApplication.getContext().getString(R.string.str_passworderror));
						}
					}
				});
			}
		};

		HashMap<String, Object> sendmap=new HashMap<String, Object>();
		sendmap.put("msg_type","security_mode_change");
		sendmap.put("command",command);
		sendmap.put("from_account", XHCApplication.FROM_ACCOUNT);
		sendmap.put("from_role", "phone");
		sendmap.put("security_mode",security_mode);

		// Only disarming carries a password, sent as its MD5 hash; every other message sends an
		// empty one.
		if (command.equals("modify")&&security_mode.equals(SecurityModeEnum.rmSecurity.getValue()))
		{
			sendmap.put("password", MD5.Md5(password));
		} else
		{
			sendmap.put("password","");
		}

		XhcSendData.sendMessage(sendmap, back);
	}
	/**
	 * Records only the four mode tiles that changeTextColor highlights; other signs add nothing.
	 */
	private void initSecurityList(View view,ViewBean viewBean) {
		HashMap<String, Object> security_item = new HashMap<String, Object>();
		String key=viewBean.getViewSign();
		if(key.equals("huijia")){
			security_item.put("view",view);
			security_item.put("viewtype",viewBean.getViewType());
			security_item.put("viewsign",viewBean.getViewSign());
			security_list.add(security_item);
		}else if(key.equals("lijia")){
			security_item.put("view",view);
			security_item.put("viewtype",viewBean.getViewType());
			security_item.put("viewsign",viewBean.getViewSign());
			security_list.add(security_item);
		}else if(key.equals("juqing")){
			security_item.put("view",view);
			security_item.put("viewtype",viewBean.getViewType());
			security_item.put("viewsign",viewBean.getViewSign());
			security_list.add(security_item);
		}else if(key.equals("chefang")){
			security_item.put("view",view);
			security_item.put("viewtype",viewBean.getViewType());
			security_item.put("viewsign",viewBean.getViewSign());
			security_list.add(security_item);
		}
	}
	/**
	 * Colors the matching mode tile red and the other mode tiles white, casting by viewtype.
	 * Example: lijia turns the lijia tile red and huijia, juqing and chefang white.
	 */
	private void changeTextColor(String viewSign) {
		securitySign = viewSign;
		for (int i = 0; i < security_list.size(); i++) {
			HashMap<String, Object> security_item = new HashMap<String, Object>();
			security_item = security_list.get(i);
			String key=(String)security_item.get("viewsign");
			if (key.equals(viewSign)) {
				int viewtype=(int)security_item.get("viewtype");
				if (viewtype==1) {
					SingleItem singleItem=(SingleItem)security_item.get("view");
					singleItem.setTextViewColor(context.getResources().getColor(R.color.red));
				}else if(viewtype==2){
					SingleItemTwo singleItemTwo=(SingleItemTwo)security_item.get("view");
					singleItemTwo.setTextViewColor(context.getResources().getColor(R.color.red));
				}
			} else {
				int viewtype=(int)security_item.get("viewtype");
				if (viewtype==1) {
					SingleItem singleItem=(SingleItem)security_item.get("view");
					singleItem.setTextViewColor(context.getResources().getColor(R.color.white));
					}else if(viewtype==2){
					SingleItemTwo singleItemTwo=(SingleItemTwo)security_item.get("view");
					singleItemTwo.setTextViewColor(context.getResources().getColor(R.color.white));
				}
			}
		}
	}
	/**
	 * Creates a new focusable popup on each call. The background drawable lets touches outside
	 * close it, and a finished gesture sends the disarm command with its password.
	 */
	public void initMyPopupWindow(){
		View view = getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock, null);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		tvPwdInfo=(TextView)view.findViewById(R.id.tv_alarm_updata_pwd);
		tvPwdInfo.setText("");
		GestureLockView gestureLockView=(GestureLockView)view.findViewById(R.id.gv_alarm_update_lock);
		gestureLockView.setIsSetting(false, true);
		gestureLockView.setOnGestureFinishListener( new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success) {
			}

			@Override
			public void OnSettingFinish(String password) {
				senddata("modify",SecurityModeEnum.rmSecurity.getValue(),password);
			}
		});
		myPopupWindow = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		myPopupWindow.setOutsideTouchable(true);
		myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		if (myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		} else {
			myPopupWindow.showAtLocation(flowLayout, Gravity.CENTER, 0, 0);
		}
	}


	/**
	 * Left empty: listeners are attached to each tile in initAutoView and to the scroll view in
	 * onCreate.
	 */
	@Override
	protected void registerListeners() {

	}
}
