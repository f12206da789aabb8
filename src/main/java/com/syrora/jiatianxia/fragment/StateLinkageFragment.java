/*
 * Shows the user's state linkages as a grid of tiles in a FlowLayout. The tiles are fetched
 * through StateLinkageUtils and mirrored into a list of QuickViewEntity, which is also saved to
 * SharedPreferences under "linkageManagement_view". A query result flows from onRefreshDate
 * through initData, which rebuilds listdata, into initViews, which lays out one tile per entry
 * plus a trailing "more" tile and records them in the views array. Tapping a single-size tile
 * opens a popup whose choice starts, stops, edits or deletes that linkage. Touch handling moves a
 * floating drag image in a WindowManager overlay and can swap two listdata entries using the
 * screen rectangles cached in points, which must stay indexed like views and listdata.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.linkage.StateLinkageSettingActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.StatelinkageEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
import com.syrora.jiatianxia.tool.StateLinkageUtils;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.Single;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;
import com.syrora.jiatianxia.view.extendlayout.SingleItemMore;
import com.syrora.jiatianxia.view.extendlayout.SingleItemTwo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the touch, click, long-click and delete-icon listener for the tiles it creates, so
 * these callbacks receive tile views; onTouch also receives the ScrollView.
 */
public class StateLinkageFragment extends BaseFragment implements
		View.OnTouchListener,View.OnClickListener,View.OnLongClickListener,Single.DeleteImageOnclickListener{

	private FlowLayout flowlayout;
	private ScrollView scrollView;
	private int mCurIndex = -1;
	// 用户是否第一次进入,默认第一次
	private boolean mHasLoadedOnce = false;
	private FragmentTransaction transaction;
	private FragmentManager manager;
	private String TAG = this.getClass().getName();
	/**
	 * One entry per tile in layout order: index i here matches child i of flowlayout and views[i],
	 * which the click, swap and delete code rely on.
	 */
	private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();
	
	/**
	 * Touch position of the last event, relative to the touched view rather than the screen.
	 */
	private int x,y;
	/**
	 * Screen origin of the touched view, taken on the first drag move as raw minus local
	 * coordinates; it places the overlay in screen coordinates.
	 */
	private int dragOffsetX;										
    private int dragOffsetY;		
	/**
	 * Local touch point at drag start; subtracting it from later touch points gives how far the
	 * finger has moved.
	 */
	private int dragPointX;											
	private int dragPointY;		
	private WindowManager.LayoutParams windowParams; 
	private WindowManager  windowManager;
	private ImageView dragImageView;
	/**
	 * Dragging only proceeds on ACTION_MOVE while this is true; ACTION_UP on a tile clears it.
	 */
	private boolean isMove = false;
	private Drawable temp_img;
	private String temp_str;
	private Animation blink;
	private Animation original;
	private Animation flash;
	/**
	 * Indexes into listdata and views for the dragged tile and the tile under the drag image; -1
	 * means none, and exchange resets both to -1 on every path.
	 */
	private int fromPoint = -1;
	private int toPoint = -1;
	
    /**
     * Screen rectangle of each tile as left, top, right, bottom, indexed like views; zero-filled
     * when allocated and measured on a later touch-down that finds points[0][0] still 0.
     */
    private int[][] points;
	/**
	 * Children of flowlayout in layout order, sized listdata.size()+1 so the last slot holds the
	 * "more" tile.
	 */
	private View[] views;
	
	/**
	 * Tile sizes in pixels, computed from the display width in onCreateView before any tile is
	 * built.
	 */
	private int singleWidth;
	private int singleHeight;
	private int doubleWidth;
	private int doubleHeight;
	/**
	 * Gap between tiles; the initial 10 is replaced by 2% of the display width in onCreateView.
	 */
	private int margin = 10;
	private SharedPreferencesUtils sp;
	/**
	 * Set by exchange after a real swap so ACTION_UP knows to rebuild the tiles, then cleared
	 * there.
	 */
	private boolean is_change = false;
	QuickViewEntity addViewBean = null;
	
	 /**
	  * Set near the end of onCreateView; lazyLoad does nothing until then because flowlayout and
	  * the tile sizes are not ready.
	  */
	 private boolean isPrepared;
	 /**
	  * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	  */
	 private View rootView;
	 
	 private SingleItemMore more;
	 private List<StatelinkageEntity> stateLinkageList = new ArrayList<StatelinkageEntity>();

	 /**
	  * Entry and index of the tile whose popup was last opened; the popup callbacks read these
	  * fields when the user chooses, not the values captured at click time.
	  */
	 QuickViewEntity controlViewBean = null;
	 int controlcount = -1;
	 private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_perception_linkage,
					container, false);
		}
		context.initInjectedView(this,rootView);
		
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		// The ScrollView also reports its touches here, and its ACTION_UP rebuilds all tiles in
		// onTouch.
		scrollView.setOnTouchListener(this);
		
		manager=context.getSupportFragmentManager();
		
		flowlayout = (FlowLayout) rootView.findViewById(R.id.flowlayout_perceptionlinkage);
		// 0*margin makes the line spacing zero; vertical gaps come from each tile's top margin
		// instead.
		flowlayout.setLineSpacing(ScreenUtils.px2dip(context, 0*margin));
	    WindowManager windowManager =context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
		
        // For a 1080 px display, margin is 21 (21.6 truncated), a single tile is (1080 - 147) / 4
        // = 233 px square, and a double tile is 21 + 466 = 487 px wide, spanning two columns plus
        // the gap between them.
        margin = (int)(width * 0.02);
  		singleWidth = (width - margin * (4 + 3)) / 4;
  		singleHeight=singleWidth;
  		doubleWidth =margin*1+singleWidth*2;
  		doubleHeight=singleHeight;
  		
  		flowlayout.setPadding(margin, 0, margin, 0);
  		
  		// Marks the views ready so lazyLoad, called just below, is allowed to load.
  		isPrepared = true;  
  		
        sp = new SharedPreferencesUtils();
		lazyLoad();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-queries on every resume while visible, which picks up changes made in the settings
		// screen once it returns to this fragment.
		if(isVisible){
			onRefreshDate();
		}
	}

	@Override
	protected void lazyLoad() {
		//标记确保该Fragment已经可见了
		if (isPrepared && isVisible) {
			// The first visible load queries the server; later ones only rebuild the tiles from
			// the current listdata.
			if (!mHasLoadedOnce) { 
				onRefreshDate();
			} else {
				flowlayout.removeAllViews();
				initViews();
				// 表示之前加载过，只是onPasue了
			}
		}
	}
	
	private synchronized void onRefreshDate() {
		
		StateLinkageUtils stateLinkageUtils = new StateLinkageUtils(this.context);
		stateLinkageUtils.queryStateLinkage(-1, new RecvierCallBack() {

			@Override
			public void onSuccess(Object obj) {
				// The result is cast unchecked to a List of StatelinkageEntity; another type would
				// only fail once initData reads its elements.
				stateLinkageList.clear();
				stateLinkageList = (List<StatelinkageEntity>) obj;
				flowlayout.removeAllViews();
				initData();
				initViews();
			}

			@Override
			public void onFailure(String message, Object obj) {
				ToastUtil.show(context, R.string.tip_operate_failure);
				// Before any successful load, still lays out whatever listdata holds plus the
				// "more" tile; resetting the flag undoes the true set by initViews, so the next
				// lazyLoad queries again.
				if (!mHasLoadedOnce) {
					flowlayout.removeAllViews();
					initViews();
					mHasLoadedOnce = false;
				}
			}
		}, false);
	}
	
	private void initData(){
		// listdata is rebuilt from the latest result, so an empty result leaves it empty.
		listdata.clear();
		if (stateLinkageList.size()>0) {
			for (int i = 0; i < stateLinkageList.size(); i++) {
				StatelinkageEntity linkageEntity = stateLinkageList.get(i);
				// Entries keep the order of the query result, so tile positions match it until a
				// swap or delete.
				QuickViewEntity bean = QuickViewEntity.inputQuickView(linkageEntity.getState_control_name(),linkageEntity.getState_control_id(),"", linkageEntity.getState_control_name(),"link_perceived",1,"",""+linkageEntity.getState(),-1,Integer.valueOf(linkageEntity.getState()));
				listdata.add(bean);
			}
		}
		// Saved even when the result is empty, replacing any earlier stored list.
		sp.saveObject(context, "linkageManagement_view", listdata);
	}

	private void initViews() {
		initAutoView();
		// flowlayout was emptied before initAutoView added one child per entry plus the "more"
		// tile, so the child count equals views.length.
		for (int i = 0; i < flowlayout.getChildCount(); i++) {
			View child = flowlayout.getChildAt(i);
			views[i] = child;
		}
		mHasLoadedOnce = true;
	}
	
	private void initAutoView() {
		// Both arrays are reallocated on every rebuild, so points is all zeros again and is
		// re-measured on the next touch-down.
		views=null;
		views = new View[listdata.size()+1];
		int[] dim = new int[] { listdata.size()+1, 4 };
		points = (int[][]) Array.newInstance(Integer.TYPE, dim);
		
		for (int i = 0; i < listdata.size(); i++) {
			
			addViewBean=new QuickViewEntity();
			addViewBean=listdata.get(i);
			// Icon size 1 gives a one-column SingleItem with the action popup; any other size
			// gives a two-column SingleItemTwo whose click goes to the empty onClick.
			if(addViewBean.getIcon_size()==1){
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(singleWidth,singleHeight);
				layoutParams.setMargins(margin, margin, 0, 0);
				
				final SingleItem singleItem=new SingleItem(context,singleWidth,singleHeight);
				// The tag is the index at build time; the click handler searches flowlayout
				// instead, so it still finds the right index after a delete shifts later tiles.
				singleItem.setTag(i);
				singleItem.setTextViewText(listdata.get(i).getQuick_control_name());
				
				// A missing icon name, or the literal text "null", falls back to the launcher
				// icon.
				if (!TextUtils.isEmpty(addViewBean.getIcon_name())&&!"null".equalsIgnoreCase(addViewBean.getIcon_name())) {
					// An other value of 1 selects the icon name plus "_on"; getIdentifier returns
					// 0 when no such drawable exists.
					if(1==(Integer)(listdata.get(i).getOther())){
						int temp_ing_id=context.getResources().getIdentifier(addViewBean.getIcon_name().toString()+"_on", "drawable", context.getPackageName());
						singleItem.setImageSrc(temp_ing_id);
					}else{
						int temp_ing_id=context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName());
						singleItem.setImageSrc(temp_ing_id);
					}
				} else {
					singleItem.setImageSrc(R.drawable.ic_launcher);
				}
				
				singleItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						controlViewBean=null;
						controlcount=-1;
						// The tapped tile's position among the current children is the index into
						// listdata.
						for (int i = 0; i < flowlayout.getChildCount(); i++) {
							View child=flowlayout.getChildAt(i);
							if(v.equals(child)){
								controlViewBean=listdata.get(i);
								controlcount = i;
								break;
							}
						}
		
						final int state = (int) controlViewBean.getOther();
						mMyPopupwindow.showPopwindowDialog(context,flowlayout,state, new DialogPopupCallBack() {
							@Override
							public void onClick(PopupWindow popupWindow,
									Object object) {
								// A null choice sends nothing and does not dismiss the popup here.
								if (object != null) {
									int workmode = (int) object;
									if (workmode == 0) {
										// 启动联动
										StateLinkageUtils stateLinkageUtils = new StateLinkageUtils(context);
										stateLinkageUtils.startStateLinkage(controlViewBean.getQuick_control_id(),new RecvierCallBack() {
											
											@Override
											public void onSuccess(Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context,
														XHCApplication
																.getContext()
																.getString(
																		R.string.str_toast71));
												// Refreshes from the server instead of updating the
												// tile locally, so its state and icon come from the
												// new query.
												onRefreshDate();
											}
											
											@Override
											public void onFailure(String message,
													Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context, R.string.tip_operate_failure);
											}
										});
									}else if (workmode == 1) {
										// 停用联动
										StateLinkageUtils stateLinkageUtils = new StateLinkageUtils(context);
										stateLinkageUtils.stopStateLinkage(controlViewBean.getQuick_control_id(),new RecvierCallBack() {
											
											@Override
											public void onSuccess(Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context, R.string.tip_operate_succeed);
												onRefreshDate();
											}
											
											@Override
											public void onFailure(String message,
													Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context, R.string.tip_operate_failure);
											}
										});
									}else if (workmode == 2) {
										// 编辑联动
										mMyPopupwindow.popupWindowDismiss();
										// Opens the settings screen with this linkage's name, id
										// and other value; onResume re-queries when the fragment
										// is shown again.
										Intent intent = new Intent(context,StateLinkageSettingActivity.class);
										intent.putExtra("state_linkage_name", controlViewBean.getQuick_control_name());
										intent.putExtra("state_linkage_id", controlViewBean.getQuick_control_id());
										intent.putExtra("state_linkage_workmode", (int)controlViewBean.getOther());
										startActivity(intent);
									}else if (workmode == 3) {
										// 删除联动
										StateLinkageUtils stateLinkageUtils = new StateLinkageUtils(context);
										stateLinkageUtils.deleteStateLinkage(controlViewBean.getQuick_control_id(),new RecvierCallBack() {
											
											@Override
											public void onSuccess(Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context, R.string.tip_operate_succeed);
												// Applied locally: the tile and its listdata entry
												// are removed at the same index and the list is
												// saved without a new query, while stateLinkageList
												// keeps the deleted linkage.
												flowlayout.removeView(singleItem);
												listdata.remove(controlcount);
												sp.saveObject(context, "linkageManagement_view", listdata);
											}
											
											@Override
											public void onFailure(String message,
													Object obj) {
												mMyPopupwindow.popupWindowDismiss();
												ToastUtil.show(context, R.string.tip_operate_failure);
											}
										});
									}
								}
							}
						});
					}
				});
				
				// All single tiles share the fragment's long-click, touch and delete-icon
				// handlers.
				singleItem.setOnLongClickListener(this);
				
				singleItem.setOnTouchListener(this);
				
				singleItem.setDeleteImageOnclickLitener(this);
				
				flowlayout.addView(singleItem, layoutParams);
			}else{
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(doubleWidth,doubleHeight);
				layoutParams.setMargins(margin, margin, 0, 0);
				
				SingleItemTwo singleItemTwo=new SingleItemTwo(context,doubleWidth,doubleHeight);
				singleItemTwo.setTag(i);
				singleItemTwo.setTextViewText(listdata.get(i).getQuick_control_name());
				
				if (!TextUtils.isEmpty(addViewBean.getIcon_name())&&!"null".equalsIgnoreCase(addViewBean.getIcon_name())) {
					
					// Two-column tiles never use the "_on" icon variant.
					int temp_img_id=context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName());
					singleItemTwo.setIconImage(temp_img_id);
				} else {
					singleItemTwo.setIconImage(R.drawable.ic_launcher);
				}
				
				singleItemTwo.setOnClickListener(this);
				
				singleItemTwo.setOnLongClickListener(this);
				
				singleItemTwo.setOnTouchListener(this);
				
				singleItemTwo.setRightImageOnclickLitener(new SingleItemTwo.RightImageOnclickLitener() {
					
					@Override
					public void rightImageOnclick(View v, SingleItemTwo singleItemTwo) {
						// Only logs the tile's index tag.
						Log.d("print", " rightImageOnclick "+ (Integer) singleItemTwo.getTag());
					}
				});
				
				flowlayout.addView(singleItemTwo, layoutParams);	
			}	
		}
		
		// Added after all entries and never removed, so it stays the last child; it opens the
		// settings screen with no extras.
		more = new SingleItemMore(context,singleWidth,singleHeight);
		
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(singleWidth,singleHeight);
		layoutParams.setMargins(margin, margin, 0, 0);
		
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StateLinkageSettingActivity.class);
				startActivity(intent);

			}
		});
		flowlayout.addView(more, layoutParams);
	}
	
	
	
	
	/*** 
	 * 获取指定View在屏幕上的左、上、右、下坐标
	 */
	private int[] getPoint(View view) {
		
		// Left and top come from getLocationOnScreen and right and bottom are derived; e.g. a 233
		// px tile at (21, 300) gives {21, 300, 254, 533}.
		int tem[] = new int[4];
		view.getLocationOnScreen(tem);
		tem[2] = tem[0] + view.getWidth();
		tem[3] = tem[1] + view.getHeight();
		for (int i = 0; i < tem.length; i++) {
			System.out.println("point[" + i + "]::::::" + tem[i]);
		}
		return tem;
	}
	
	@Override
	public boolean onLongClick(View v) {
		Log.v("onLongClick>>>>>", "LongClick");
		// Consuming the long click stops the following click, but no drag is started here.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getX and getY are relative to the touched view, so for a tile this is a point inside the
		// tile.
		x = (int) event.getX();
		y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first touch allocates the rectangle table if needed; a touch-down that finds
				// it still zero measures every tile once.
				if (null == points) {

					int[] dim = new int[] { listdata.size()+1, 4 };
					points = (int[][]) Array.newInstance(Integer.TYPE, dim);
				} else if (points[0][0] == 0) {
					/*** 初始化每一个孩子的四个点 */
					initPoints();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				//动是否选中移动图标 
				if(isMove){
					//获取拖动的控件图标
					if (dragImageView == null){
						// On the first move the current point becomes the anchor, and raw minus
						// local coordinates gives the touched view's screen origin.
						dragPointX = x;
			            dragPointY = y;
			            dragOffsetX = (int) (event.getRawX() - x);
			            dragOffsetY = (int) (event.getRawY() - y);
			            Log.v("getX", String.valueOf(x)+"====="+String.valueOf(event.getX()));
			            Log.v("getY", String.valueOf(y)+"====="+String.valueOf(event.getY()));
			            Log.v("getLeft", String.valueOf(v.getLeft())+"====="+String.valueOf(event.getX()-v.getLeft()));
			            Log.v("getgetTop", String.valueOf(v.getTop())+"====="+String.valueOf(event.getY()-v.getTop()));
			            Log.v("getRawX", String.valueOf(event.getRawX())+"====="+String.valueOf(event.getRawX()-event.getX()));
			            Log.v("getRawY", String.valueOf(event.getRawY())+"====="+String.valueOf(event.getRawY()-event.getY()));
			            // A snapshot from the drawing cache, with 8 px cut from its left and top
			            // edges, becomes the floating image; the tile itself is then hidden so
			            // only the image appears to move.
			            v.destroyDrawingCache();
			            v.setDrawingCacheEnabled(true);
			            v.setDrawingCacheBackgroundColor(0);
			            Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
			            startDrag(Bitmap.createBitmap(bm, 0+8, 0+8, bm.getWidth() - 8, bm.getHeight() - 8),x,
			                    y);
			            v.setVisibility(View.INVISIBLE);
					} else {
						// Later moves shift the overlay and hide the tile under its centre,
						// recording that tile in toPoint.
						onDrag(x, y);
						// 添加拖住的移拽效果
						hide();
						Log.v("OnTouch>>>>", "动了！！！");
					}
				}else{
					Log.v("OnTouch>>>>", "不移动");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting a finger on the ScrollView rebuilds all tiles, which also resets points
				// for re-measuring.
				if(v.equals(scrollView)){
					flowlayout.removeAllViews();
					initViews();
				}
				if(!v.equals(scrollView)){
					stopDrag();
					show();
					// A drag ending over the last slot, the "more" tile, swaps nothing; otherwise
					// exchange is tried, and the tiles are rebuilt only if entries were swapped.
					if (isMove &&  (toPoint == views.length-1)) {
						isMove=false;
					}else {
						isMove=false;
						exchange();
						if (is_change) {
							flowlayout.removeAllViews();
							initViews();
							is_change=false;
						}
					}
				}
				
				break;
		}
		// Returning false leaves the event unconsumed, so the view's own click and long-click
		// handling still runs.
		return false;
	}
	
	/*** 初始化每一个孩子的四个点 */
	private void initPoints(){
		// Relies on views and points having equal length, which initAutoView sets up together.
		for (int i = 0; i < points.length; i++) {
			points[i] = getPoint(views[i]);
		}
	}
	
	private void startDrag(Bitmap bm,int touch_x, int touch_y) {
		Log.v("startDrag>>>>>>", "startDrag");
		// Removes any overlay left from an earlier drag so only one floating image exists.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		//定义拖拽的时候图片显示的大小和移动的位置
		windowParams.x = touch_x - dragPointX + dragOffsetX;
		windowParams.y = touch_y - dragPointY + dragOffsetY-40;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Half-transparent so the tiles under the image stay visible.
		windowParams.alpha = 0.5f;
		ImageView v = new ImageView(context);
		v.setImageBitmap(bm);
		// "window" is the window service name; stopDrag removes the overlay through this same
		// stored instance.
		windowManager = (WindowManager)context.getSystemService("window");
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}
	
	/**停止拖动**/
	private void stopDrag() {
		// Does nothing when no drag image exists.
		if (dragImageView != null) { 
			windowManager.removeView(dragImageView);
			dragImageView = null;
			Log.v("StopDrag>>>>>>>", "disappear");
		}
	}
	
	/*** 移拽 */
	private void onDrag(int touch_x,int touch_y ) {
		Log.v("onDrag>>>>>>", "onDrag");
		if (null != dragImageView) {
			windowParams.alpha =(float) 0.5;
			// Moves the overlay by the finger's offset from the anchor; e.g. a move from x 30 to
			// 50 shifts windowParams.x from 200 to 220.
			windowParams.x = touch_x - dragPointX + dragOffsetX;
			windowParams.y = touch_y - dragPointY + dragOffsetY-40;
			Log.v("x", String.valueOf(touch_x));
			Log.v("y", String.valueOf(touch_y));
			Log.v("windowParams.x", String.valueOf(windowParams.x));
			Log.v("windowParams.y", String.valueOf(windowParams.y));
			windowManager.updateViewLayout(dragImageView, windowParams); 
		}
	}
	
	/*** 隐藏被点住的按钮 */
	private void hide(){
		// Compares the overlay's on-screen centre with each tile's cached rectangle; the
		// comparisons are strict, so a centre exactly on an edge counts as outside.
		int[] center = getCentroPoint(dragImageView);
		for (int i = 0; i < views.length; i++) {
			//当图片中心点处于某个控件内的时候
			if (center[0] > points[i][0] && center[1] > points[i][1]&& center[0] < points[i][2] && center[1] < points[i][3]) {
				//如果该控件显示出来的话，就隐藏掉
				if (views[i].isShown()) {
					// A tile the centre has left is shown again, and toPoint returns to -1 if that
					// tile was the target.
					toPoint = i;
					views[i].setVisibility(View.INVISIBLE);
				}
			} else {
				if(toPoint == i){
					toPoint = -1;
				}
				//当上次被隐藏的控件再次处于其他控件的位置，再次显示
				if (!views[i].isShown()) {
					views[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/*** 获取指定View的中心点 */
	private int[] getCentroPoint(View view){
		// Returns {0, 0} when view is null.
		int[] tem = new int[2];
		
		if(view != null){
			tem = new int[2];
			view.getLocationOnScreen(tem);
			// Adds half the size to the top-left corner; e.g. a 233 px image at (200, 460) has its
			// centre at (316, 576).
			tem[0] += view.getWidth() / 2;
			tem[1] += view.getHeight() / 2;
			for (int i = 0; i < tem.length; i++) {
				System.out.println("point[" + i + "]::::::" + tem[i]);
			}
		}
		return tem;
	}
	 
	/*** 显示所有的按钮 */
	private void show(){
		// Makes every tile visible, undoing what hide and the drag start hid.
		for (int i = 0; i < views.length; i++) {
			if (!views[i].isShown()) {
				views[i].setVisibility(View.VISIBLE);
			}
			views[i].setVisibility(View.VISIBLE);
		}
	}

	/**交换位置*/
	private boolean exchange(){
		// Swaps only when both indexes are set and differ; e.g. fromPoint 1 and toPoint 3 exchange
		// listdata entries 1 and 3. Tiles are not moved here and the swap is not saved; ACTION_UP
		// rebuilds the tiles from listdata.
		if(fromPoint != -1 && toPoint != -1){
			if(fromPoint != toPoint){
				QuickViewEntity bean1=new QuickViewEntity();	
				bean1=listdata.get(fromPoint);
				
				QuickViewEntity bean2=new QuickViewEntity();
				bean2=listdata.get(toPoint);
				
				listdata.set(fromPoint, bean2);
				listdata.set(toPoint, bean1);
				
				fromPoint = -1;
				toPoint = -1;
				
				is_change=true;
				
				return true;
			}else{
				fromPoint = -1;
				toPoint = -1;
				
				return false;
			}
		}
		fromPoint = -1;
		toPoint = -1;
		return false;
	}
	
	//添加数组长度的方法
	public Object arrayAddLength(Object obj, int addLength) {   
	    // Returns a new array of the same component type, addLength longer, with old elements
	    // first and the rest at default values; e.g. int[3] with 2 gives int[5] ending in two
	    // zeros. A non-array gives null, and a negative addLength throws because the full old
	    // length is copied.
	    Class<?> clazz = obj.getClass();   
	    if (!clazz.isArray()) {   
	        return null;   
	    }   
	        Class<?> componentType = clazz.getComponentType();   
	        int length = Array.getLength(obj);   
	        int newLength = length + addLength;   
	        Object newArray = Array.newInstance(componentType, newLength);   
	        System.arraycopy(obj, 0, newArray, 0, length);   
	        return newArray;   
	}
	
	@Override
	public void deleteImageOnclick(View view, final SingleItem singleItem) {
		// Finds the tile's current position among the children before asking for confirmation; the
		// dialog callback does not check object, so any callback goes on to the id lookup.
		for (int j = 0; j < flowlayout.getChildCount(); j++) {
			View child=flowlayout.getChildAt(j);
			if(singleItem.equals(child)){
				final int count=j;
				
				mMyPopupwindow.showDefineDialog(context,
						context.getString(R.string.title_delete_linkage),
						context.getString(R.string.tip_delete_linkage),
						scrollView,
						new DialogPopupCallBack() {
							@Override
							public void onClick(
									PopupWindow popupWindow,
									Object object) {
								int deviceControlId = -1;
								// The linkage is found by its id; with no match nothing is sent and
								// the dialog does nothing.
								for (int i = 0; i < stateLinkageList.size(); i++) {
									if (listdata.get(count).getQuick_control_id() == stateLinkageList.get(i).getState_control_id()) {
										 deviceControlId = stateLinkageList.get(i).getState_control_id();
										 break;
									}
								}
								if (deviceControlId!=-1) {
								StateLinkageUtils stateLinkageUtils = new StateLinkageUtils(context);
								stateLinkageUtils.deleteStateLinkage(deviceControlId,new RecvierCallBack() {
									
									@Override
									public void onSuccess(Object obj) {
										mMyPopupwindow.popupWindowDismiss();
										ToastUtil.show(context, R.string.tip_operate_succeed);
										// Removes the tile and listdata entry at the index
										// captured before the dialog opened; stateLinkageList
										// keeps the deleted linkage.
										flowlayout.removeView(singleItem);
										listdata.remove(count);
										sp.saveObject(context, "linkageManagement_view", listdata);
									}
									
									@Override
									public void onFailure(String message,
											Object obj) {
										mMyPopupwindow.popupWindowDismiss();
										ToastUtil.show(context, R.string.tip_operate_failure);
									}
								});
								}
							}
						});
				break;
			}
		}
	}
	
	/**
	 * Two-column tiles never register this listener, and it does nothing.
	 */
	@Override
	public void deleteImageOnclick(View view, SingleItemTwo singleItemTwo) {
	}
	
	/**
	 * Two-column tiles send their clicks here, and they do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
