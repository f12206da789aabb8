/*
 * Shows the user's environment linkages as a grid of tiles and lets them start, stop, edit, delete
 * or add one. onCreateView sizes the tiles from the screen width and calls lazyLoad, which either
 * rebuilds the grid from listdata in memory or asks ENVLinkageUtils for the server list. A
 * successful query flows through initData, which turns each EnvLinkageEntity into a
 * QuickViewEntity and saves the list, and then initViews, which builds one tile per entry plus a
 * trailing add tile. The views and points arrays line up with the FlowLayout children and listdata
 * by index, because clicks, deletes, drag hit tests and swaps all look items up by that shared
 * position. Touch handling keeps drag state in fields across events: a floating snapshot in the
 * WindowManager, the hidden target tile in toPoint, and a swap of listdata entries on release
 * followed by a rebuild.
 */
package com.syrora.jiatianxia.fragment;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.linkage.EnvLinkageSettingActivity;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.EnvLinkageEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.tool.ENVLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.Single.DeleteImageOnclickListener;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;
import com.syrora.jiatianxia.view.extendlayout.SingleItemMore;
import com.syrora.jiatianxia.view.extendlayout.SingleItemTwo;
import com.syrora.jiatianxia.view.extendlayout.SingleItemTwo.RightImageOnclickLitener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch, long-click, click and delete-icon listener, so one instance handles
 * events from the tiles it creates and from the scroll view.
 */
@SuppressLint("ClickableViewAccessibility")
public class EnvLinkageFragment extends BaseFragment implements
    OnTouchListener, OnClickListener, OnLongClickListener, DeleteImageOnclickListener {

    /**
     * Distance from the touched tile's local coordinates to screen coordinates, taken as raw minus
     * local position on the first move of a drag, so the floating image can be placed in screen
     * space.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    private FragmentManager manager;
    private FragmentTransaction transaction;
    private int mCurIndex = -1;

    /**
     * Set by initViews once a grid has been built; lazyLoad uses it to choose between redrawing
     * from listdata in memory and querying the server.
     */
    private boolean mHasLoadedOnce = false;
    private String TAG = getClass().getName();
    private Animation blink, flash, original;

    private ScrollView scrollView;
    private FlowLayout flowlayout;
    private int singleWidth;
    private int singleHeight;
    private int doubleWidth;
    private int doubleHeight;
    private SingleItemMore more;
    /**
     * Tile data in display order; index i matches FlowLayout child i and views[i], and the add
     * tile sits after the last entry.
     */
    private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ImageView dragImageView;
    private int dragPointX;// 相对于我们按下的X坐标的点, 也就是我们拖动图片，手抓的位置距离图片左边界的距离
    private int dragPointY;// 相对于我们按下的Y坐标的点,  也就是我们拖动图片，手抓的位置距离图片上边界的距离

    /**
     * Snapshot of the FlowLayout children taken in initViews, sized listdata.size() + 1 so the
     * trailing add tile has the last slot.
     */
    private View[] views;
    /**
     * Screen rectangle of each tile as left, top, right, bottom, one row per views entry; rows
     * stay zero until the first ACTION_DOWN after a rebuild calls initPoints.
     */
    private int[][] points;
    /**
     * Gate for dragging: ACTION_MOVE only creates or moves the floating image while this is true,
     * and ACTION_UP clears it.
     */
    private boolean isMove = false;
    private int fromPoint = -1;// 点下的标记，view的位置对应points的位置
    private int toPoint = -1;// 停靠的标记，view的位置对应points的位置
    /**
     * Overwritten in onCreateView with 2% of the screen width, which then sets the tile gaps and
     * the layout padding.
     */
    private int margin = 10;// flowlayout空隙默认值
    /**
     * Raised by exchange after a swap so ACTION_UP knows to rebuild the grid in the new order,
     * then lowered again.
     */
    private boolean is_change = false;
    /**
     * Entry currently being turned into a tile inside the initAutoView loop.
     */
    QuickViewEntity addViewBean = null;

    private View rootView;
    /** 本地存储的对象 */
    private SharedPreferencesUtils sp;
    /** true：界面开启要刷新 false：界面不刷新 */
    private boolean isPrepared;
    private String temp_str;
    private Drawable temp_img;
    /**
     * Last touch position in the touched view's own coordinates, refreshed at the top of every
     * onTouch call.
     */
    private int x;
    private int y;
    /**
     * Result of the last successful server query; deleteImageOnclick matches tile ids against it
     * to find the linkage to delete.
     */
    private List<EnvLinkageEntity> envLinkageList = new ArrayList<EnvLinkageEntity>();
    /**
     * Entry and child index of the single tile last clicked, found by scanning the FlowLayout; the
     * popup callbacks read these after the user picks an action.
     */
    QuickViewEntity controlViewBean = null;
    int controlcount = -1;
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across calls, so recreating the view reuses the same hierarchy
        // and only the lookups and sizing below run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_env_linkage, container, false);
        }
        BaseActivity.initInjectedView(this, rootView);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);
        manager = context.getSupportFragmentManager();
        flowlayout = (FlowLayout)rootView.findViewById(R.id.flowlayout_envlinkage);
        // The product is zero, so the line spacing is converted from a zero pixel gap and the
        // vertical gaps between rows come from the top margin each tile sets.
        flowlayout.setLineSpacing(ScreenUtils.px2dip(context, margin * 0));
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        // With a 1080 px wide screen, margin = (int)21.6 = 21 and singleWidth = (1080 - 147) / 4 =
        // 233; four tiles with a 21 px left margin each plus 21 px padding on both sides take 4 ×
        // 254 + 42 = 1058 px, so four fit on a row.
        margin = (int)(width * 0.02);
        singleWidth = ((width) - margin * 7) / 4;
        singleHeight = singleWidth;
        // A double tile spans two single tiles plus the gap between them, 2 × 233 + 21 = 487 px in
        // the example above, and keeps the single height.
        doubleWidth = 2 * singleWidth + margin * 1;
        doubleHeight = singleWidth;
        flowlayout.setPadding(margin, 0, margin, 0);
        // Must be set before lazyLoad, which returns early until the view exists.
        isPrepared = true;
        sp = new SharedPreferencesUtils();
        lazyLoad();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the server whenever a visible fragment resumes, so changes made in
        // EnvLinkageSettingActivity appear on return.
        if (isVisible) {
            onRefreshDate();
        }
    }

    /** 初始化数据 */
    @Override
    protected void lazyLoad() {
        // Does nothing until onCreateView has run and the fragment is visible; after the first
        // build it only redraws from listdata, while the first call goes to the server.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            if (mHasLoadedOnce) {
                flowlayout.removeAllViews();
                initViews();
            } else {
                onRefreshDate();
            }
        }
    }

    /** 联网加载数据 */
    private synchronized void onRefreshDate() {
        ENVLinkageUtils st = new ENVLinkageUtils(context);
        // The -1 and false arguments are passed through as given; on success envLinkageList is
        // replaced by the result, then listdata and the tiles are rebuilt in that order, because
        // initViews reads listdata.
        st.queryEnvLinkage(-1, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {
                envLinkageList.clear();
                envLinkageList = (List<EnvLinkageEntity>)result;
                flowlayout.removeAllViews();
                initData();
                initViews();
            }

            @Override
            public void onFailure(String errMsg, Object result) {
                ToastUtil.show(context, R.string.tip_operate_failure);
                // On a failure before any build, the grid is still drawn from whatever listdata
                // holds, empty on first launch, so the add tile appears; the flag is then put back
                // to false so the next lazyLoad queries again instead of only redrawing.
                if (!mHasLoadedOnce) {
                    flowlayout.removeAllViews();
                    initViews();
                    mHasLoadedOnce = false;
                }
            }
        }, false);
    }

    /**
     * 根据查询到的环境联动生成控件数据并保存到本地
     */
    private void initData() {
        // 根据环境控制设备添加环境联动
        listdata.clear();
        if (envLinkageList.size() > 0) {
            for (int i = 0; i < envLinkageList.size(); i++) {
                EnvLinkageEntity el = envLinkageList.get(i);
                // Each linkage becomes a single-size tile (icon size 1) with the link_environment
                // icon; its state goes in both as a string and as the numeric value that
                // initAutoView and the popup read through getOther, so a state of 1 picks the _on
                // icon.
                listdata.add(QuickViewEntity.inputQuickView(el.getEnvir_control_name(),
                    el.getEnvir_control_id(), "", el.getEnvir_control_name(), "link_environment", 1, "", el.getEnvir_state() + "", -1,
                    Integer.valueOf(el.getEnvir_state())));
            }
        }
        // The list is saved under linkageManagement_view even when it is empty.
        sp.saveObject(context, "linkageManagement_view", listdata);
    }

    private void initViews() {
        initAutoView();
        // Copies each child into views by position; with n entries there are n + 1 children
        // including the add tile, matching the array size set in initAutoView.
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            views[i] = flowlayout.getChildAt(i);
        }
        mHasLoadedOnce = true;
    }

    /**
     * 加载控件
     */
    @SuppressWarnings({"unchecked", "unused"})
    private void initAutoView() {
        // Both arrays are reallocated on every build, so points restarts as all zeros and the next
        // ACTION_DOWN captures fresh rectangles.
        views = null;
        views = new View[listdata.size() + 1];
        int[] size = {listdata.size() + 1, 4};
        // Array.newInstance with the dimensions {n + 1, 4} yields an int[n + 1][4] table.
        points = (int[][])Array.newInstance(int.class, size);

        for (int i = 0; i < listdata.size(); i++) {
            addViewBean = new QuickViewEntity();
            addViewBean = listdata.get(i);
            int size2 = addViewBean.getIcon_size();
            // Size 1 gives a square tile with a delete icon; any other size gives a double-width
            // tile.
            if (size2 == 1) {
                MarginLayoutParams params =
                    new MarginLayoutParams(singleWidth, singleHeight);
                params.setMargins(margin, margin, 0, 0);
                final SingleItem view = new SingleItem(context, singleWidth, singleHeight);
                view.setTag(i);
                view.setTextViewText(listdata.get(i).getQuick_control_name());

                // 加载图片
                if (!TextUtils.isEmpty(addViewBean.getIcon_name())
                    && !"null".equalsIgnoreCase(addViewBean.getIcon_name())) {
                    // A state of 1 selects the drawable named with an _on suffix; getIdentifier
                    // gives 0 when no drawable has that name.
                    if (1 == (int)listdata.get(i).getOther()) {
                        view.setImageSrc(context.getResources().getIdentifier(addViewBean.getIcon_name().toString() + "_on",
                            "drawable", context.getPackageName()));
                    } else {
                        view.setImageSrc(context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable",
                            context.getPackageName()));
                    }
                } else {
                    // An empty icon name, or the literal text null in any case, falls back to the
                    // launcher icon.
                    view.setImageSrc(R.drawable.ic_launcher);
                }
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        controlViewBean = null;
                        controlcount = -1;
                        // The position is taken from the live children rather than the tag set at
                        // creation, so it still matches listdata after another tile has been
                        // deleted.
                        for (int i1 = 0; i1 < flowlayout.getChildCount(); i1++) {
                            if (v.equals(flowlayout.getChildAt(i1))) {
                                controlViewBean = listdata.get(i1);
                                controlcount = i1;
                                break;
                            }
                        }
                        // 0:启动，1：停止，2：修改，3：删除
                        int other = (int)controlViewBean.getOther();
                        // The current state is handed to the popup; the callback receives the
                        // chosen action index as obj and does nothing when obj is null.
                        mMyPopupwindow.showPopwindowDialog(context, flowlayout, other, new DialogPopupCallBack() {

                            @Override
                            public void onClick(PopupWindow pw, Object obj) {
                                if (obj != null) {
                                    int index = (int)obj;
                                    if (index == 0) {
                                        ENVLinkageUtils l = new ENVLinkageUtils(context);
                                        // Start and stop dismiss the popup either way and, on
                                        // success, reload the whole list from the server so the
                                        // tile shows its new state.
                                        l.startEnvLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {

                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String errMsg, Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (index == 1) {
                                        ENVLinkageUtils l = new ENVLinkageUtils(context);
                                        l.stopEnvLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {

                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String errMsg, Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (index == 2) {
                                        // Edit closes the popup directly and opens the settings
                                        // screen with the tile's name, id and state; onResume
                                        // reloads the list when this fragment comes back.
                                        pw.dismiss();
                                        Intent intent = new Intent(context, EnvLinkageSettingActivity.class);
                                        intent.putExtra("env_linkage_name", controlViewBean.getQuick_control_name());
                                        intent.putExtra("env_linkage_id", controlViewBean.getQuick_control_id());
                                        intent.putExtra("env_linkage_workmode", (int)controlViewBean.getOther());
                                        startActivity(intent);
                                    } else if (index == 3) {
                                        ENVLinkageUtils d = new ENVLinkageUtils(context);
                                        // On delete success only this tile and its entry at
                                        // controlcount are removed and the shortened list saved,
                                        // with no server reload; removing both keeps child
                                        // positions and listdata indexes in step.
                                        d.deleteEnvLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {

                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                flowlayout.removeView(view);
                                                listdata.remove(controlcount);
                                                sp.saveObject(context, "linkageManagement_view", listdata);
                                            }

                                            @Override
                                            public void onFailure(String errMsg, Object result) {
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
                view.setOnLongClickListener(this);
                view.setOnTouchListener(this);
                view.setDeleteImageOnclickLitener(this);// 右上角的删除
                // 将view添加显示到flowlayout中
                flowlayout.addView(view, params);
            } else {
                MarginLayoutParams params = new MarginLayoutParams(doubleWidth, doubleHeight);
                params.setMargins(margin, margin, 0, 0);
                // Double-width tiles get this fragment as click listener and no delete icon
                // handler of their own.
                final SingleItemTwo view2 = new SingleItemTwo(context, doubleWidth, doubleHeight);
                view2.setTag(i);
                view2.setTextViewText(listdata.get(i).getQuick_control_name());
                // 加载图片
                if (!TextUtils.isEmpty(addViewBean.getIcon_name())
                    && !"null".equalsIgnoreCase(addViewBean.getIcon_name())) {
                    view2.setIconImage(context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable",
                        context.getPackageName()));
                } else {
                    view2.setIconImage(R.drawable.ic_launcher);
                }

                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setOnTouchListener(this);
                // The right icon handler only logs the tile's tag, the position it had when the
                // grid was built.
                view2.setRightImageOnclickLitener(new RightImageOnclickLitener() {

                    @Override
                    public void rightImageOnclick(View view, SingleItemTwo view2) {
                        Log.d("print", " rightImageOnclick " + ((int)view2.getTag()));
                    }

                });
                flowlayout.addView(view2, params);
            }
        }
        // The add tile is appended after all entries, so its index is listdata.size() in views and
        // points; tapping it opens the settings screen with no extras.
        more = new SingleItemMore(context, singleWidth, singleHeight);
        MarginLayoutParams params = new MarginLayoutParams(singleWidth, singleHeight);
        params.setMargins(margin, margin, 0, 0);

        more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EnvLinkageSettingActivity.class);
                startActivity(intent);
            }
        });
        flowlayout.addView(more, params);
    }

    /**
     * 获取点view的坐标
     *
     * @param view
     * @return point 存取左上和右下的范围
     */
    private int[] getPoint(View view) {
        // getLocationOnScreen fills the first two slots and the other two are derived, e.g. a 233
        // px tile at (21, 300) gives [21, 300, 254, 533].
        int[] point = new int[4];
        // 获取当前view的位置
        view.getLocationOnScreen(point);
        point[2] = point[0] + view.getWidth();
        point[3] = point[1] + view.getHeight();
        for (int i = 0; i < point.length; i++) {
            System.out.println("point[" + i + "]::::::" + point[i]);
        }
        return point;
    }

    @Override
    public boolean onLongClick(View v) {
        Log.v("onLongClick>>>>>", "LongClick");
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.x = (int)event.getX();
        this.y = (int)event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 初始化每一个view的位置
                if (points == null) {
                    // With no grid built yet an all-zero table is made; otherwise a zero left edge
                    // in the first row means the rectangles were never captured, so they are
                    // measured now while every tile is laid out.
                    int[] size = {listdata.size() + 1, 4};
                    points = (int[][])Array.newInstance(int.class, size);
                } else if (points[0][0] == 0) {
                    initPoints();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    // First move of a drag: remember where the finger is inside the tile and how
                    // far the tile's coordinates are from the screen's, then float a
                    // half-transparent snapshot and hide the real tile.
                    if (dragImageView == null) {
                        dragPointX = x;
                        dragPointY = y;
                        // If the raw X is 300 and the local X is 50, dragOffsetX is 250, which
                        // puts the image's left edge at the tile's screen left when startDrag
                        // computes the window x.
                        dragOffsetX = (int)event.getRawX() - x;
                        dragOffsetY = (int)event.getRawY() - y;

                        Log.v("getX", String.valueOf(x) + "=====" + String.valueOf(event.getX()));
                        Log.v("getY", String.valueOf(y) + "=====" + String.valueOf(event.getY()));
                        Log.v("getLeft", String.valueOf(v.getLeft()) + "=====" + String.valueOf(event.getX() - v.getLeft()));
                        Log.v("getgetTop", String.valueOf(v.getTop()) + "=====" + String.valueOf(event.getY() - v.getTop()));
                        Log.v("getRawX", String.valueOf(event.getRawX()) + "=====" + String.valueOf(event.getRawX() - event.getX()));
                        Log.v("getRawY", String.valueOf(event.getRawY()) + "=====" + String.valueOf(event.getRawY() - event.getY()));

                        v.destroyDrawingCache();
                        v.setDrawingCacheEnabled(true);
                        v.setDrawingCacheBackgroundColor(0x000000);
                        Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
                        // The crop drops the first 8 px of columns and rows, so the snapshot is 8
                        // px narrower and shorter than the tile.
                        bm = Bitmap.createBitmap(bm, 8, 8, bm.getWidth() - 8, bm.getHeight() - 8);
                        startDrag(bm, x, y);
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        // Later moves reposition the floating image and then rerun the hit test
                        // that marks the tile under its centre.
                        onDrag(x, y);
                        hide();
                        Log.v("OnTouch>>>>", "动了！！！");
                    }
                } else {
                    Log.v("OnTouch>>>>", "不移动");
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lifting a finger on the scroll view rebuilds the whole grid from listdata.
                if (v.equals(scrollView)) {
                    flowlayout.removeAllViews();
                    initViews();
                }
                if (!v.equals(scrollView)) {
                    // On a tile, the floating image is removed and every tile shown again before
                    // the swap is decided.
                    stopDrag();
                    show();
                    // When the drop target is the last slot, the add tile, no swap is made and
                    // fromPoint and toPoint keep their values.
                    if (isMove && toPoint == views.length - 1) {
                        isMove = false;
                    } else {
                        isMove = false;
                        exchange();
                        if (is_change) {
                            flowlayout.removeAllViews();
                            initViews();
                            is_change = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the views' own click and long-click
        // handling and the scroll view's scrolling still run.
        return false;
    }

    /**
     * 初始化每一个view的位置
     */
    private void initPoints() {
        // Relies on views and points having the same length, n + 1, as set in initAutoView.
        for (int i = 0; i < points.length; i++) {
            points[i] = getPoint(views[i]);
        }
    }

    private void startDrag(Bitmap bm, int x, int y) {
        Log.v("startDrag>>>>>>", "startDrag");
        // Any earlier floating image is removed first so two are not attached at once.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // On the first move x equals dragPointX, so the image starts at dragOffsetX; its Y is
        // lifted 40 px above the position derived from the finger.
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY - 40;

        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.alpha = 0.5f;

        ImageView iv = new ImageView(context);
        iv.setImageBitmap(bm);
        // The window manager is fetched here, and stopDrag and onDrag only touch it while
        // dragImageView is set, which happens after this call.
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);// "window"
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            Log.v("StopDrag>>>>>>>", "disappear");
        }
    }

    private void onDrag(int x, int y) {
        Log.v("onDrag>>>>>>", "onDrag");
        if (dragImageView != null) {
            windowParams.alpha = 0.5f;
            // Moves the image by the finger's travel since the drag began: with dragPointX 50 and
            // dragOffsetX 250, a touch at x 80 puts the window at 280.
            windowParams.x = x - dragPointX + dragOffsetX;
            windowParams.y = y - dragPointY + dragOffsetY - 40;
            Log.v("x", String.valueOf(x));
            Log.v("y", String.valueOf(y));
            Log.v("windowParams.x", String.valueOf(windowParams.x));
            Log.v("windowParams.y", String.valueOf(windowParams.y));
            windowManager.updateViewLayout(dragImageView, windowParams);// 更新对应的View界面
        }
    }

    /**
     * 隐藏view 并且记录隐藏的View
     */
    private void hide() {
        // Tests the centre of the floating image against each stored rectangle with strict bounds,
        // so a centre exactly on an edge belongs to no tile.
        int[] point = getCentroPoint(dragImageView);
        for (int i = 0; i < views.length; i++) {
            if (point[0] > points[i][0] && point[1] > points[i][1] && point[0] < points[i][2]
                && point[1] < points[i][3]) {
                // Only a tile still shown becomes the target, so the tile already hidden under the
                // image keeps the earlier toPoint.
                if (views[i].isShown()) {
                    toPoint = i;
                    views[i].setVisibility(View.INVISIBLE);
                }
            } else {
                // Leaving a tile clears toPoint if it pointed there and makes the tile visible
                // again, which also re-shows the dragged tile once the centre has moved off its
                // original spot.
                if (toPoint == i) {
                    toPoint = -1;
                }
                if (!views[i].isShown()) {
                    views[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取点view的中心的坐标
     *
     * @param view
     * @return point 存取中心点的X,Y坐标
     */
    private int[] getCentroPoint(View view) {
        // A null view gives {0, 0}; otherwise the screen centre, e.g. a 233 × 233 image at (100,
        // 400) gives (216, 516).
        int point[] = new int[2];
        if (view != null) {
            // 获取当前view的位置
            point = new int[2];
            view.getLocationOnScreen(point);
            point[0] = point[0] + view.getWidth() / 2;
            point[1] = point[1] + view.getHeight() / 2;
            for (int i = 0; i < point.length; i++) {
                System.out.println("point[" + i + "]::::::" + point[i]);
            }
        }
        return point;
    }

    private void show() {
        // Makes every tile visible after a drop, including the dragged tile and any tile hidden as
        // a drop target.
        for (int i = 0; i < views.length; i++) {
            if (!views[i].isShown()) {
                views[i].setVisibility(View.VISIBLE);
            }
            views[i].setVisibility(View.VISIBLE);
        }
    }

    private boolean exchange() {
        // Swaps two listdata entries only when both markers are set and differ, e.g. fromPoint 0
        // and toPoint 2 turn [A, B, C] into [C, B, A]; either way both markers end at -1. The new
        // order is kept in memory only, since nothing is saved here.
        if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {
            QuickViewEntity vbean1 = new QuickViewEntity();
            vbean1 = listdata.get(fromPoint);

            QuickViewEntity vbean2 = new QuickViewEntity();
            vbean2 = listdata.get(toPoint);

            // 交换点
            listdata.set(fromPoint, vbean2);
            listdata.set(toPoint, vbean1);

            fromPoint = -1;
            toPoint = -1;
            is_change = true;
            return true;
        } else {
            fromPoint = -1;
            toPoint = -1;
        }
        return false;
    }

    /**
     * Returns a new array of the same component type, number slots longer, with the old elements
     * copied to the front and the new slots at their defaults; an int[3] with number 2 gives an
     * int[5] ending in two zeros. A non-array argument gives null, and a negative number fails in
     * the allocation or the copy.
     */
    public Object arrayAddLength(Object object, int number) {
        Class<?> clzz = object.getClass();
        if (!clzz.isArray()) {
            return null;
        }
        Class<?> componentType = clzz.getComponentType();
        int length = Array.getLength(object);
        int newLength = length + number;
        Object result_object = Array.newInstance(componentType, newLength);
        System.arraycopy(object, 0, result_object, 0, length);
        return result_object;
    }

    @Override
    public void deleteImageOnclick(View v, SingleItem single1) {

        // Finds the tile's current child position, asks for confirmation, then maps that position
        // to a linkage id through listdata and envLinkageList.
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            if (single1.equals(flowlayout.getChildAt(i))) {
                final int count = i;

                mMyPopupwindow.showDefineDialog(context, context.getString(R.string.title_delete_linkage),
                    context.getString(R.string.tip_delete_linkage), scrollView, new DialogPopupCallBack() {

                        @Override
                        public void onClick(PopupWindow pw, Object obj) {
                            // The dialog's obj is not read; the delete is sent only when the
                            // tile's id is present in the last server result, otherwise nothing
                            // happens.
                            int controlId = -1;
                            // 将删除联动的ID获取
                            for (int i = 0; i < envLinkageList.size(); i++) {
                                if (listdata.get(count).getQuick_control_id() == envLinkageList.get(i).getEnvir_control_id()) {
                                    controlId = envLinkageList.get(i).getEnvir_control_id();
                                    break;
                                }
                            }
                            if (controlId != -1) {
                                ENVLinkageUtils st = new ENVLinkageUtils(context);
                                st.deleteEnvLinkage(controlId, new RecvierCallBack() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        mMyPopupwindow.popupWindowDismiss();
                                        ToastUtil.show(context, R.string.tip_operate_succeed);
                                        // Removing the view and the entry at the same position
                                        // keeps the remaining children and listdata aligned before
                                        // the list is saved.
                                        flowlayout.removeView(single1);
                                        listdata.remove(count);
                                        sp.saveObject(context, "linkageManagement_view", listdata);
                                    }

                                    @Override
                                    public void onFailure(String errMsg, Object result) {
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
     * Double-width tiles have no delete handling here.
     */
    @Override
    public void deleteImageOnclick(View v, SingleItemTwo single1) {
    }

    /**
     * Double-width tiles register this fragment as their click listener, so a tap on one has no
     * effect here.
     */
    @Override
    public void onClick(View v) {

    }

}
