/*
 * Shows the user's group linkages as a grid of tiles in a FlowLayout and lets the user start,
 * configure, add and delete them. onCreateView sizes the tiles from the display width and calls
 * lazyLoad. lazyLoad either rebuilds tiles from the current listdata or calls onRefreshDate. The
 * query callback in onRefreshDate fills groupList, turns it into QuickViewEntity items in initData
 * and rebuilds tiles, plus a trailing "more" tile, in initViews. onTouch, startDrag, onDrag, hide,
 * show and exchange share the views and points arrays to float a bitmap of a tile over the window
 * and swap two entries in listdata when a drag ends.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.linkage.GroupLinkageSettingActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
import com.syrora.jiatianxia.utils.LogUtil;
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
 * @Title: GroupLinkageFragment.java
 * @Description: 联动
 */
public class GroupLinkageFragment extends BaseFragment implements
		OnTouchListener, OnClickListener, OnLongClickListener,
		Single.DeleteImageOnclickListener {

	/**
	 * Set by initViews after each rebuild; lazyLoad uses it to choose a plain view rebuild over a
	 * new query.
	 */
	private boolean mHasLoadedOnce = false;
	private FlowLayout flowlayout;
	/**
	 * Tile sizes in pixels, computed in onCreateView; a double tile spans two single widths plus
	 * one margin, with the same height.
	 */
	private int singleWidth;
	private int singleHeight;
	private int doubleWidth;
	private int doubleHeight;
	private String TAG = getClass().getName();
	/**
	 * Inflated only while null, so later onCreateView calls reuse the same view tree.
	 */
	private View rootView; // 缓存Fragment view

	/**
	 * Tile models in display order; entry i pairs with child i of flowlayout, and the extra last
	 * child is the "more" tile.
	 */
	private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();
	/**
	 * One popup helper shared by every dialog here; server callbacks close it through
	 * popupWindowDismiss.
	 */
	MyPopupwindow myPopupwindow = new MyPopupwindow();

	/**
	 * Gates the drag branch of ACTION_MOVE and is reset on each ACTION_UP from a tile.
	 */
	private boolean isMove = false;

	private int x, y;// 当前触摸点坐标
	private WindowManager windowManager;// 窗口管理类
	private WindowManager.LayoutParams windowParams;// 窗口管理参数
	// 前一个绝对位置
	private int dragPointX;
	/**
	 * Touch point inside the view when the drag starts; startDrag and onDrag subtract it so the
	 * image moves by the finger's delta.
	 */
	private int dragPointY;

	// 当前绝对位置
	private int dragOffsetX;
	/**
	 * Raw screen position minus view-local position, captured at drag start to turn local touches
	 * into window coordinates.
	 */
	private int dragOffsetY;

	private ImageView dragImageView; // 移动的图片
	/**
	 * Sized listdata.size() + 1 by initAutoView; the extra slot holds the "more" tile.
	 */
	private View[] views;// 建议的布局控件集合
	/**
	 * One {left, top, right, bottom} screen rectangle per slot of views, filled on touch down by
	 * initPoints.
	 */
	private int[][] points;// 屏幕坐标集合，左上右下

	/**
	 * Drag source and target as indexes into listdata; -1 means none, and exchange resets both.
	 */
	private int fromPoint = -1;
	private int toPoint = -1;
	private Animation flash, original, blink;
	/**
	 * The starting 10 is replaced in onCreateView by 2% of the display width.
	 */
	private int margin = 10;
	private SingleItemMore more;
	/**
	 * Set by exchange after a swap so that ACTION_UP rebuilds the tiles in the new order.
	 */
	private boolean is_change = false;
	QuickViewEntity addViewBean = null;

	private SharedPreferencesUtils sp;
	private ScrollView scrollView;
	/**
	 * Entity and child index of the last clicked single tile, found before its action popup opens;
	 * the index stays -1 when no child matched.
	 */
	QuickViewEntity controlViewBean = null;
	int controlcount = -1;

	private FragmentManager manager;
	private int mCurIndex = -1;
	/**
	 * Last query result, replaced by reference in onRefreshDate and used by deleteImageOnclick to
	 * look up ids.
	 */
	private List<GroupLinkageEntity> groupList = new ArrayList<GroupLinkageEntity>();
	private FragmentTransaction transaction;
	private String temp_str;
	private Drawable temp_img;
	/**
	 * Example: a 1080 px display gives margin 21, single size (1080 - 147) / 4 = 233, and double
	 * width 233 * 2 + 21 = 487.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_group_linkage,
					container, false);
		}
		BaseActivity.initInjectedView(this, rootView);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(this);
		manager = context.getSupportFragmentManager();
		flowlayout = (FlowLayout) rootView
				.findViewById(R.id.flowlayout_grouplinkage);
		// Line spacing is zero because margin is multiplied by 0; the gap between rows comes from
		// each tile's top margin instead.
		flowlayout.setLineSpacing(ScreenUtils.px2dip(context, 0 * margin));
		WindowManager wm = context.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();

		margin = (int) (width * 0.02);
		singleWidth = (width - margin * 7) / 4;
		singleHeight = singleWidth;

		doubleWidth = singleWidth * 2 + margin * 1;
		doubleHeight = singleWidth;

		flowlayout.setPadding(margin, 0, margin, 0);
		// Must be set before lazyLoad, which returns at once while it is false.
		isPrepared = true;
		sp = new SharedPreferencesUtils();
		lazyLoad();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isVisible) {
			onRefreshDate();
		}
	}

	/**
	 * 用来标记是否已经完成了初始化
	 */

	private boolean isPrepared;

	/**
	 * Runs only once the view exists and the fragment is visible; after the first load it rebuilds
	 * tiles from listdata without a query.
	 */
	@Override
	protected void lazyLoad() {
		// 防止多次加载
		if (!isPrepared || !isVisible) {
			return;
		}
		if (mHasLoadedOnce) {// 已加载过，仅重建视图
			flowlayout.removeAllViews();
			initViews();
			return;
		}

		onRefreshDate();
	}

	/**
	 * Success replaces groupList, caches it, rebuilds listdata and then the tiles; failure shows a
	 * toast and, before any load, builds tiles from the current listdata.
	 */
	private synchronized void onRefreshDate() {
		GroupLinkageUtils glu = new GroupLinkageUtils(context);  
		glu.queryAllGroupLinkage(new RecvierCallBack() { 
			@Override
			public void onSuccess(Object data) { 
				groupList.clear();
				// The returned object replaces groupList; the cast expects the callback to deliver
				// a List of GroupLinkageEntity.
				groupList = (List<GroupLinkageEntity>) data;
				LogUtil.e("chb112=>", "=data=>" + data.toString());
				mCache.put(
						"com.syrora.jiatianxiagrouplinkageList",
						groupList);
				// initAutoView only appends children, so the old tiles are removed first to keep
				// children aligned with listdata.
				flowlayout.removeAllViews();
				initData();
				initViews();
			}

			@Override
			public void onFailure(String error, Object data) {
				ToastUtil.show(context, R.string.tip_operate_failure);
				if (!mHasLoadedOnce) {
					flowlayout.removeAllViews();
					initViews();
					mHasLoadedOnce = false;
				}
			}

		});

	}

	/**
	 * Each group becomes a single-size tile (icon size 1) of type "link_group", named and
	 * identified by the group's name and id.
	 */
	private void initData() {
		// When the query returns an empty list, listdata is emptied as well, and that empty
		// list is what gets saved.
		listdata.clear();
		if (groupList.size() > 0) {

			for (int i = 0; i < groupList.size(); i++) {
				GroupLinkageEntity entity = groupList.get(i);
				QuickViewEntity item = QuickViewEntity.inputQuickView(
						entity.getComb_control_name(),
						entity.getComb_control_id(), "",
						entity.getComb_control_name(), "link_group", 1, "",
						"", -1, "");
				listdata.add(item);
			}
		}
		sp.saveObject(context, "grouplinkage_view", listdata);
	}

	/**
	 * Copies the children that initAutoView added into views in order, so flowlayout must be empty
	 * beforehand or the child count would exceed the array.
	 */
	private void initViews() {

		initAutoView();
		for (int i = 0; i < flowlayout.getChildCount(); i++) {
			views[i] = flowlayout.getChildAt(i);
		}
		mHasLoadedOnce = true;
	}

	private void initAutoView() {
		views = null;
		views = new View[listdata.size() + 1];
		points = new int[listdata.size() + 1][4];

		for (int i = 0; i < listdata.size(); i++) {
			addViewBean = new QuickViewEntity();
			addViewBean = listdata.get(i);
			// Icon size 1 selects a square tile; any other value selects a double-width tile.
			if (addViewBean.getIcon_size() == 1) {
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth,
						singleHeight);
				params.setMargins(margin, margin, 0, 0);
				final SingleItem view = new SingleItem(context, singleWidth,
						singleHeight);
				view.setTag(i);
				view.setTextViewText(listdata.get(i).getQuick_control_name());

				// An empty or literal "null" icon name falls back to the launcher icon; otherwise
				// the name is looked up among drawables, and getIdentifier yields 0 when none
				// matches.
				if (TextUtils.isEmpty(addViewBean.getIcon_name())
						|| "null".equalsIgnoreCase(addViewBean.getIcon_name()))
					view.setImageSrc(R.drawable.ic_launcher);
				else {
					int resID = context.getResources().getIdentifier(
							addViewBean.getIcon_name().toString(), "drawable",
							context.getPackageName());

					view.setImageSrc(resID);
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						controlViewBean = null;
						controlcount = -1;
						// The position is found by matching the clicked view among current
						// children, not by its tag, so it stays right after earlier tiles were
						// removed.
						for (int i = 0; i < flowlayout.getChildCount(); i++) {
							if (v.equals(flowlayout.getChildAt(i))) {
								controlViewBean = listdata.get(i);
								controlcount = i;
								break;
							}
						}
						// The callback receives an Integer code; 0 starts, 2 opens settings and 3
						// deletes, while null or any other code does nothing.
						myPopupwindow.showPopwindowDialog(context, flowlayout,
								0, new DialogPopupCallBack() {

									@Override
									public void onClick(
											final PopupWindow popView,
											Object controlid) {
										if (controlid != null) {
											int code = (int) controlid;
											if (code == 0) {// 启动
												GroupLinkageUtils glu = new GroupLinkageUtils(
														context);
												LogUtil.e("chb11=>",
														"==getQuick_control_id=>"
																+ controlViewBean
																		.getQuick_control_id());
												// Sends the tile's id; success closes the popup and
												// shows a toast, failure only closes the popup.
												glu.startGroupLinkage(
														controlViewBean
																.getQuick_control_id(),
														new RecvierCallBack() {
															@Override
															public void onSuccess(
																	Object data) {
																LogUtil.e(
																		"chb11=>",
																		"==data=>"
																				+ data.toString());
																myPopupwindow
																		.popupWindowDismiss();

																ToastUtil
																		.show(context,
																				XHCApplication
																						.getContext()
																						.getString(
																								R.string.str_toast71));
															}

															@Override
															public void onFailure(
																	String message,
																	Object data) {
																myPopupwindow
																		.popupWindowDismiss();
															}
														});

											} else if (code == 2) {// 设置
												popView.dismiss();
												Intent intent = new Intent(
														context,
														GroupLinkageSettingActivity.class);
												intent.putExtra(
														"group_linkage_name",
														controlViewBean
																.getQuick_control_name());
												intent.putExtra(
														"group_linkage_id",
														controlViewBean
																.getQuick_control_id());
												intent.putExtra(
														"group_linkage_workmode",
														1);
												// Workmode 1 marks an existing linkage; the add path
												// passes 0.
												startActivity(intent);

												// Clearing listdata leaves only the "more" tile
												// until onResume queries again.
												listdata.clear();
												flowlayout.removeAllViews();
												initViews();
												return;
											} else if (code == 3) {// 删除
												GroupLinkageUtils glu = new GroupLinkageUtils(
														context);
												glu.deleteGroupLinkage(
														controlViewBean
																.getQuick_control_id(),
														new RecvierCallBack() {
															@Override
															public void onSuccess(
																	Object data) {
																// Success removes this tile and its entry and saves
																// the shortened list.
																GlobalConstant.QUICK_CHANGE = true;
																myPopupwindow
																		.popupWindowDismiss();
																ToastUtil
																		.show(context,
																				R.string.tip_operate_succeed);
																flowlayout
																		.removeView(view);
																// Skips the list removal when controlcount is -1 or
																// out of range, so only the view is removed.
																if (controlcount >= 0
																		&& controlcount < listdata
																				.size()) {
																	listdata.remove(controlcount);
																}
																sp.saveObject(
																		context,
																		"grouplinkage_view",
																		listdata);
															}

															@Override
															public void onFailure(
																	String message,
																	Object data) {
																myPopupwindow
																		.popupWindowDismiss();
																ToastUtil
																		.show(context,
																				R.string.tip_operate_failure);
															}
														});

											}

										}
									}
								});

					}
				});
				// Long click, touch and delete-image events are all handled by this fragment.
				view.setOnLongClickListener(this);
				view.setOnTouchListener(this);
				view.setDeleteImageOnclickLitener(this);
				flowlayout.addView(view, params);

			} else {
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(doubleWidth,
						doubleHeight);
				params.setMargins(margin, margin, 0, 0);
				final SingleItemTwo view = new SingleItemTwo(context,
						doubleWidth, doubleHeight);
				view.setTag(i);
				view.setTextViewText(listdata.get(i).getQuick_control_name());

				if (TextUtils.isEmpty(addViewBean.getIcon_name())
						|| "null".equalsIgnoreCase(addViewBean.getIcon_name()))
					view.setIconImage(R.drawable.ic_launcher);
				else {
					int resID = context.getResources().getIdentifier(
							addViewBean.getIcon_name().toString(), "drawable",
							context.getPackageName());
					view.setIconImage(resID);

				}
				// Double tiles route clicks to the fragment's empty onClick; only the right image
				// reacts, logging the tile's tag.
				view.setOnClickListener(this);
				view.setOnLongClickListener(this);
				view.setOnTouchListener(this);
				view.setRightImageOnclickLitener(new SingleItemTwo.RightImageOnclickLitener() {

					@Override
					public void rightImageOnclick(View v, SingleItemTwo viewTwo) {

						Log.d("print", " rightImageOnclick "
								+ (int) viewTwo.getTag());
					}
				});
				flowlayout.addView(view, params);
			}
		}

		// The add tile uses the single size and is always appended after every linkage tile.
		more = new SingleItemMore(context, singleWidth,
				singleHeight);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth,
				singleHeight);
		params.setMargins(margin, margin, 0, 0);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myPopupwindow.showAddLinkDialog(
						context,
						context.getString(R.string.title_add_group_linkage),
						scrollView, new DialogPopupCallBack() {
							@SuppressWarnings("rawtypes")
							@Override
							public void onClick(PopupWindow popView,
									Object strName) {
								GroupLinkageUtils glu = new GroupLinkageUtils(
										context);
								// The entered name is sent as is; the success response is parsed
								// as JSON for comb_control_name and comb_control_id to open the
								// new linkage's settings.
								glu.addGroupLinkage(strName.toString(),
										new RecvierCallBack() {

											@Override
											public void onSuccess(Object data) {
												myPopupwindow
														.popupWindowDismiss();
												JSONObject js = JSON
														.parseObject(data
																.toString());
												ToastUtil
														.show(context,
																R.string.tip_operate_succeed);
												Intent intent = new Intent(
														context,
														GroupLinkageSettingActivity.class);
												intent.putExtra(
														"group_linkage_name",
														js.getString("comb_control_name"));
												intent.putExtra(
														"group_linkage_id",
														js.getIntValue("comb_control_id"));
												intent.putExtra(
														"group_linkage_workmode",
														0);
												startActivity(intent);
												// The list is cleared and tiles rebuilt as in the
												// settings path, so the grid shows only the add tile
												// until onResume queries again.
												listdata.clear();
												flowlayout.removeAllViews();
												initViews();
											}

											@Override
											public void onFailure(
													String message, Object data) {
												myPopupwindow
														.popupWindowDismiss();
												ToastUtil
														.show(context,
																R.string.tip_operate_failure);
											}

										});
							}
						});

			}
		});
		flowlayout.addView(more, params);

	}

	/*
	 * 
	 * points[][] 四个值，依次为左上角 x ，y 坐标，右下角 x,y 坐标
	 */
	private int[] getPoint(View v) {
		// getLocationOnScreen fills the first two slots, and right and bottom add the size; a view
		// at (21, 300) sized 233x233 gives {21, 300, 254, 533}.
		int[] location = new int[4];

		v.getLocationOnScreen(location);
		location[2] = location[0] + v.getWidth();
		location[3] = location[1] + v.getHeight();

		for (int i = 0; i < location.length; i++) {
			System.out.println("point[" + i + "]::::::" + location[i]);
		}
		return location;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so no click follows it.
		Log.v("onLongClick>>>>>", "LongClick");
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are relative to v; returning false at the end lets the view keep its own
		// click handling and the scroll view keep scrolling.
		x = (int) event.getX();
		y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A first entry with left edge 0 is taken to mean the rectangles are not yet measured,
			// so they are computed on this touch.
			if (points == null) {
				points = new int[listdata.size() + 1][4];
			} else {
				if (points[0][0] == 0) {
					initPoints();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// Lifting a finger on the scroll view rebuilds every tile from listdata.
			if (v.equals(scrollView)) {
				flowlayout.removeAllViews();
				initViews();
			}
			// On a tile, the floating image is removed and all tiles shown again; a drop on the
			// last slot, the "more" tile, ends without a swap.
			if (!v.equals(scrollView)) {
				stopDrag();
				show();
				if (isMove) {

					if (toPoint == views.length - 1) {

						isMove = false;
						break;
					}
				}
				isMove = false;

				exchange();
				if (is_change) {
					flowlayout.removeAllViews();
					initViews();
					is_change = false;
				}

			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isMove) {
				if (dragImageView == null) {
					// At drag start x equals dragPointX, so the image is placed at the view's own
					// screen position minus 40 in y.
					dragPointX = x;
					dragPointY = y;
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
					v.destroyDrawingCache();
					v.setDrawingCacheEnabled(true);
					v.setDrawingCacheBackgroundColor(0x000000);
					// The cached bitmap is cropped by 8 pixels at the left and top; a 233x233 tile
					// yields a 225x225 image.
					Bitmap temp = Bitmap.createBitmap(v.getDrawingCache(true));
					startDrag(Bitmap.createBitmap(temp, 8, 8,
							temp.getWidth() - 8, temp.getHeight() - 8), x, y);
					// The source tile is hidden while its image floats.
					v.setVisibility(View.INVISIBLE);
				} else {
					onDrag(x, y);
					hide();

					Log.v("OnTouch>>>>", "动了！！！");
				}
			} else {
				Log.v("OnTouch>>>>", "不移动");
			}
		}

		return false;
	}

	/*
	 * 每个view的大小都不同，在ACTION_DOWN事件发生时计算四点坐标
	 */
	private void initPoints() {
		// Every slot of views must already be filled, including the "more" tile.
		for (int i = 0; i < points.length; i++) {
			points[i] = getPoint(views[i]);
		}

	}

	private void startDrag(Bitmap bm, int x, int y) {
		Log.v("startDrag>>>>>>", "startDrag");
		// Removes any earlier image first so only one floats at a time.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// With a view at screen x 21 touched at local x 50, dragOffsetX is 21; moving to local x
		// 80 puts the image at 80 - 50 + 21 = 51.
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY - 40;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.5f;
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The image is added as its own window through the system WindowManager, which stopDrag
		// later uses to remove it.
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	private void stopDrag() {
		if (dragImageView != null) {
			// Uses the manager stored in startDrag; the null check keeps this from running before
			// any drag.
			windowManager.removeView(dragImageView);
			dragImageView = null;
			Log.v("StopDrag>>>>>>>", "disappear");
		}
	}

	private void onDrag(int x, int y) {
		Log.v("onDrag>>>>>>", "onDrag");
		if (dragImageView != null) {
			// Uses the same formula as startDrag, moving the existing window instead of adding a
			// new one.
			windowParams.alpha = 0.5f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY - 40;
			Log.v("x", String.valueOf(x));
			Log.v("y", String.valueOf(y));
			Log.v("windowParams.x", String.valueOf(windowParams.x));
			Log.v("windowParams.y", String.valueOf(windowParams.y));
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	private void hide() {
		// The floating image's centre must lie strictly inside a rectangle; that visible tile
		// becomes toPoint and is hidden.
		int[] point = getCentroPoint(dragImageView);
		for (int i = 0; i < views.length; i++) {
			if (point[0] > points[i][0] && point[1] > points[i][1]
					&& point[0] < points[i][2] && point[1] < points[i][3]) {
				if (views[i].isShown()) {
					toPoint = i;
					views[i].setVisibility(View.INVISIBLE);
				}
			} else {
				// Leaving a rectangle clears toPoint only if it pointed at that slot and makes the
				// tile visible again.
				if (toPoint == i) {
					toPoint = -1;
				}
				if (!views[i].isShown()) {
					views[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private int[] getCentroPoint(View v) {
		// A null view returns {0, 0}.
		int[] location = new int[2];
		if (v != null) {
			v.getLocationOnScreen(location);

			location[0] = location[0] + v.getWidth() / 2;
			location[1] = location[1] + v.getHeight() / 2;

			for (int i = 0; i < location.length; i++) {
				System.out.println("point[" + i + "]::::::" + location[i]);
			}

		}
		return location;
	}

	private void show() {
		// Makes every tile visible again, including the one hidden at drag start.
		for (int i = 0; i < views.length; i++) {
			if (!views[i].isShown()) {
				views[i].setVisibility(View.VISIBLE);
			}
			views[i].setVisibility(View.VISIBLE);
		}
	}

	private boolean exchange() {

		// Swaps two entries only when both indexes are set and differ; {A, B, C} with from 0 and
		// to 2 becomes {C, B, A}. Both indexes are reset either way.
		if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {
			QuickViewEntity from_item = new QuickViewEntity();
			from_item = listdata.get(fromPoint);
			QuickViewEntity to_item = new QuickViewEntity();
			to_item = listdata.get(toPoint);
			listdata.set(fromPoint, to_item);
			listdata.set(toPoint, from_item);
			fromPoint = -1;
			toPoint = -1;
			is_change = true;

			return true;
		}
		fromPoint = -1;
		toPoint = -1;
		return false;
	}

	/**
	 * Returns null for a non-array; otherwise a new array of the same component type, longer by
	 * additionalLength, with the old elements copied first and the rest left at default values. An
	 * int[3] with 2 gives an int[5] ending in two zeros.
	 */
	public Object arrayAddLength(Object src, int additionalLength) {
		// 判断是否为数组
		Class<?> cl = src.getClass();
		if (!cl.isArray())
			return null;
		// 通过反射获取数组里的每个元素类型
		Class<?> componentType = cl.getComponentType();
		// 返回指定数组对象中的长度
		int length = Array.getLength(src);
		// 通过反射创建一个component类型，长度是length + additionalLength的新数组
		Object newArray = Array.newInstance(componentType, length
				+ additionalLength);
		// 将src这个数组从0位置开始复制，放到newArray，从0开始的length长度里面
		System.arraycopy(src, 0, newArray, 0, length);
		return newArray;
	}

	@Override
	public void deleteImageOnclick(final View view, final SingleItem viewTwo) {

		// Finds the tapped tile's position among children, asks for confirmation, then deletes
		// using the id from groupList.
		for (int i = 0; i < flowlayout.getChildCount(); i++) {
			if (viewTwo.equals(flowlayout.getChildAt(i))) {
				final int count = i;
				myPopupwindow.showDefineDialog(context, context.getString(R.string.title_delete_linkage), context.getString(R.string.tip_delete_linkage), scrollView, new DialogPopupCallBack() {
					@Override
					public void onClick(PopupWindow popView, Object strName) { 
						int linkageid=-1;
						// The id is taken from the group whose id equals the tile's id. When no
						// id matches, no delete request is sent.
						for (int j = 0; j < groupList.size(); j++) {
							if(listdata.get(count).getQuick_control_id() == groupList.get(j).getComb_control_id()){
								linkageid=groupList.get(j).getComb_control_id();
								break;
							}
						}
						if(linkageid!=-1){
							GroupLinkageUtils glu = new GroupLinkageUtils(
									context);
							glu.deleteGroupLinkage(linkageid, new RecvierCallBack()
							{
								

								@Override
								public void onSuccess(Object data) {
									myPopupwindow.popupWindowDismiss();
									ToastUtil
											.show(context,
													R.string.tip_operate_succeed);
									// On success the tile, its entry at the captured position and
									// the saved list are updated together.
									flowlayout.removeView(viewTwo);
									listdata.remove(count); 
									sp.saveObject(context, "grouplinkage_view", listdata);
		
								}
		
								@Override
								public void onFailure(String message, Object data) {
									myPopupwindow.popupWindowDismiss();
									ToastUtil.show(context,
											R.string.tip_operate_failure);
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
	 * The double-tile overload of the delete callback has an empty body.
	 */
	@Override
	public void deleteImageOnclick(View view, final SingleItemTwo viewTwo) {

	}

}
