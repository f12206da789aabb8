/*
 * Shows the timer linkages as a grid of square tiles in a FlowLayout inside a ScrollView, with an
 * add tile at the end that opens the settings screen. Data comes from queryTimerLinkage into
 * timingList. initData maps it into listdata and also saves it to shared preferences. initAutoView
 * then builds one tile per listdata entry, so listdata index i, flowlayout child i and views[i]
 * all refer to the same tile. Tapping a tile opens a popup to enable, disable, edit or delete its
 * timer. While isMove is set, touches drag a translucent snapshot in a window overlay and swap
 * list entries on release.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.linkage.TimingLinkageSettingActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.TimingLinkageEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
import com.syrora.jiatianxia.tool.TimingLinkageUtils;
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
 * Serves as the listener for its own tiles and scroll view: touches drive the drag, long clicks
 * are consumed, and the delete icon on a single tile asks for confirmation before removing its
 * timer.
 */
public class TimingLinkageFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, Single.DeleteImageOnclickListener {

    private View rootView;// 缓存Fragment view
    private boolean mHasLoadedOnce = false;// 标志位，标志已经初始化完成,是否已被加载过一次，第二次就不再去请求数据了
    private boolean isPrepared;// 标志位，标志Fragment已经初始化完成。
    private int mCurIndex = -1;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private String TAG = this.getClass().getName();
    private List<QuickViewEntity> listdata = new ArrayList<>();
    /**
     * isMove gates the drag path in onTouch. fromPoint and toPoint are indices into listdata, and
     * -1 means no source or target.
     */
    private boolean isMove = false;
    private int fromPoint = -1;
    private int toPoint = -1;
    /**
     * This default is replaced in onCreateView by 2% of the screen width.
     */
    private int margin = 10;
    /**
     * Set by exchange after a swap; tells ACTION_UP to rebuild the tiles, then cleared.
     */
    private boolean is_change = false;
    /**
     * Scratch reference to the entry currently being turned into a tile in initAutoView.
     */
    QuickViewEntity addViewBean = null;
    private List<TimingLinkageEntity> timingList = new ArrayList<>();
    private List<DevicesInfoEntity> devList = new ArrayList<>();
    private SharedPreferencesUtils sp;
    private ScrollView scrollView;
    /**
     * Set by a tile's click handler and read later by the popup callbacks, so these hold the tile
     * that was tapped most recently.
     */
    QuickViewEntity controlViewBean = null;
    int controlcount = -1;
    private String temp_str;
    private Drawable temp_img;

    /**
     * One popup helper is shared by all tiles; the request callbacks close the popup through
     * popupWindowDismiss.
     */
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    public TimingLinkageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is reused across view recreation, so inflation happens once; the lookups and
        // listeners below still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_timing_linkage, container, false);

        }
        BaseActivity.initInjectedView(this, rootView);


        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Touches on the scroll view also reach onTouch, where releasing a finger rebuilds the
        // tiles.
        scrollView.setOnTouchListener(this);
        Log.d("onCreateView", "HomeFragment");

        manager = context.getSupportFragmentManager();

        flowlayout = (FlowLayout) rootView.findViewById(R.id.flowlayout_timinglinkage);

        int px = 0;
        flowlayout.setLineSpacing(ScreenUtils.px2dip(context, px));

        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();

        // Four square tiles fit per row. Each tile has a left margin, and the row has padding on
        // both sides. Example: width 1080 gives margin 21 and singleWidth (1080 - 147) / 4 = 233.
        // A row then takes 4 * (233 + 21) + 2 * 21 = 1058 px.
        margin = (int) (width * 0.02);
        singleWidth = (width - margin * (5 + 2)) / 4;
        singleHeight = singleWidth;

        // A double tile covers two singles plus the gap between them, e.g. 233 * 2 + 21 = 487.
        doubleWidth = singleWidth * 2 + margin * 1;
        doubleHeight = singleHeight;

        int padding = margin;
        flowlayout.setPadding(padding, 0, padding, 0);

        // lazyLoad returns early until isPrepared is set, so the flag must be set before the call
        // below.
        isPrepared = true;
        sp = new SharedPreferencesUtils();
        // The cast list may be null when nothing is cached under this key; onRefreshDate checks
        // for null before reading it.
        devList = (List<DevicesInfoEntity>) mCache.getAsObject("com.syrora.jiatianxiadeviceList");
        lazyLoad();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible fragment fetches again on every resume, for example after returning from the
        // settings screen.
        if (isVisible)
            onRefreshDate();
    }

    @Override
    protected void lazyLoad() {

        if (!isPrepared || !isVisible) { //如果未初始化标志不可见则返回
            return;
        } //此处在放置一个标志位，判断是否已经给绑定了视图
        // After the first successful build, later visibility changes redraw from listdata without
        // a network request.
        if (mHasLoadedOnce) {
            flowlayout.removeAllViews();
            initViews();

        } else {
            onRefreshDate();
        }


    }

    /**
     * This fetches the timer linkages and, on success, replaces timingList, listdata and every
     * tile. On failure a toast shows and the current tiles stay; a failed first load draws the add
     * tile and leaves the next load to fetch again.
     */
    private synchronized void onRefreshDate() {
        //获取定时联动设备
        TimingLinkageUtils timingLinkageUtils = new TimingLinkageUtils(context);
        timingLinkageUtils.queryTimerLinkage(-1, new RecvierCallBack() {
            @Override
            public void onSuccess(Object result) {

                // The old list is cleared before the reference is replaced by the result, which
                // must be a List or the cast throws.
                timingList.clear();
                timingList = (List<TimingLinkageEntity>) result;
                // The old tiles are removed before rebuilding, because initViews copies children
                // by index and expects exactly listdata.size() + 1 of them.
                flowlayout.removeAllViews();
                initData();
                initViews();
                boolean flag = false;
                if(devList != null)
                {
                    flag = mHasLoadedOnce;
                }
            }

            @Override
            public void onFailure(String ex, Object result) {
                ToastUtil.show(context, R.string.tip_operate_failure);
                if (!mHasLoadedOnce) {
                    flowlayout.removeAllViews();
                    initViews();
                    mHasLoadedOnce = false;
                }
            }
        }, false);
    }

    private void initData() {
        // listdata is cleared first, so an empty result leaves no tiles and is saved as empty
        // below.
        listdata.clear();
        if (timingList.size() > 0) {

            for (int i = 0; i < timingList.size(); i++) {
                TimingLinkageEntity linkageEntity = timingList.get(i);
                // Each timer becomes a 1x1 tile that carries the timer id and the timer state. Its
                // icon name is empty, so initAutoView draws the launcher icon. Example: state 1
                // gives icon_color "1" and other 1, and the popup then opens with type 1.
                listdata.add(QuickViewEntity.inputQuickView(
                        linkageEntity.getTimer_control_name(),//timer_control_name
                        linkageEntity.getTimer_control_id(),//timer_control_id
                        "",//channel_no
                        linkageEntity.getTimer_control_name(),//device_nick
                        "link_timer",//device_type
                        1,//icon_size，1是1*1的view
                        "",//icon_name
                        linkageEntity.getTimer_state() + "",//icon_color
                        -1,//device_info_id
                        Integer.valueOf(linkageEntity.getTimer_state())//other
                ));
            }
        }
        // Saved under "timinglinkage_view", and saved again after each deletion.
        sp.saveObject(context, "timinglinkage_view", listdata);//及时缓存
    }

    private void initViews() {
        initAutoView();
        // Snapshot of the children used for hit testing. It lines up with listdata only when the
        // layout was emptied before initAutoView ran.
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            views[i] = flowlayout.getChildAt(i);
        }
        mHasLoadedOnce = true;//完成初始化视图后再标记
    }

    private int singleWidth;//单个边长
    private int singleHeight;
    private int doubleWidth;//双倍宽度
    private int doubleHeight;
    private FlowLayout flowlayout;//流式父布局
    private View[] views;
    private int x;
    private int y;
    private int[][] points;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    private ImageView dragImageView;

    private int dragPointX;

    private int dragPointY;

    private int dragOffsetX;

    private int dragOffsetY;

    private Animation original;
    private Animation flash;
    private Animation blink;
    private SingleItemMore more;

    private void initAutoView() {

        views = null;
        // There is one slot per tile plus the add tile. points starts zero-filled, and onTouch
        // reads points[0][0] == 0 as not yet measured, so the rectangles are measured again on the
        // next ACTION_DOWN after each rebuild.
        views = new View[listdata.size() + 1];
        points = (int[][]) Array.newInstance(int.class, new int[]{listdata.size() + 1, 4});
        for (int i = 0; i < listdata.size(); i++) {

            addViewBean = new QuickViewEntity();
            addViewBean = listdata.get(i);
            // icon_size 1 gives a square tile; any other value gives a double-width tile.
            if (addViewBean.getIcon_size() == 1) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
                params.setMargins(margin, margin, 0, 0);
                final SingleItem view = new SingleItem(context, singleWidth, singleHeight);
                // The click handler below finds the tile by its current child position, not by
                // this tag, so it stays aligned with listdata after earlier tiles are removed.
                view.setTag(i);
                view.setTextViewText(listdata.get(i).getQuick_control_name());
                // An empty icon name or the text "null" falls back to the launcher icon.
                if (TextUtils.isEmpty(addViewBean.getIcon_name()) || "null".equalsIgnoreCase(addViewBean.getIcon_name())) {
                    view.setImageSrc(R.drawable.ic_launcher);
                } else {
                    // other 1 means the timer is on, and the drawable named icon name + "_on" is
                    // used. Otherwise the plain name is used.
                    if (1 == (int) listdata.get(i).getOther()) {//打开
                        view.setImageSrc(context.getResources().getIdentifier(addViewBean.getIcon_name().toString() + "_on", "drawable", context.getPackageName()));

                    } else {//关闭
                        view.setImageSrc(context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName()));
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击开关时弹出popupWindow
                        controlViewBean = null;
                        controlcount = -1;
                        // The position is looked up at tap time and stored in the shared fields
                        // that the popup callbacks read after the request returns.
                        for (int kk = 0; kk < flowlayout.getChildCount(); kk++) {
                            if (v.equals(flowlayout.getChildAt(kk))) {
                                controlViewBean = listdata.get(kk);
                                controlcount = kk;
                                break;
                            }
                        }
                        // other holds the timer state (1 on, 0 off), and the popup uses it to
                        // choose what it offers.
                        int type = (int) controlViewBean.getOther();//1:开，0:关
                        mMyPopupwindow.showPopwindowDialog(context, flowlayout, type, new DialogPopupCallBack() {
                            @Override
                            public void onClick(final PopupWindow popupWindow, Object obj) {
                                if (null != obj) {
                                    int position = (int) obj;
                                    //0启用,1停用,2编辑,3删除
                                    if (position == 0) {
                                        //请求接口启用
                                        TimingLinkageUtils linkageUtils = new TimingLinkageUtils(context);
                                        // On success the whole list is fetched again, so the tile
                                        // shows the new state.
                                        linkageUtils.startTimingLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast71));
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String ex, Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (position == 1) {
                                        //请求接口停用
                                        TimingLinkageUtils linkageUtils = new TimingLinkageUtils(context);
                                        // Same flow as enabling: on success everything is
                                        // refetched.
                                        linkageUtils.stopTimingLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String ex, Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (position == 2) {
                                        //切换至编辑界面
                                        popupWindow.dismiss();
                                        // The settings screen gets the timer's id, name and state;
                                        // the result code is not requested here.
                                        Intent intent = new Intent(context, TimingLinkageSettingActivity.class);
                                        intent.putExtra("timingLinkage_id", controlViewBean.getQuick_control_id());
                                        intent.putExtra("timingLinkage_name", controlViewBean.getQuick_control_name());
                                        intent.putExtra("timingLinkage_state", (int) controlViewBean.getOther());
                                        startActivity(intent);
                                    } else if (position == 3) {
                                        //删除
                                        new TimingLinkageUtils(context).deleteTimingLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                //删除单个view
                                                flowlayout.removeView(view);
                                                listdata.remove(controlcount);
                                                sp.saveObject(context, "timinglinkage_view", listdata);//及时缓存
                                            }

                                            @Override
                                            public void onFailure(String ex, Object result) {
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
                // Single tiles send long clicks, touches and the delete icon to this fragment.
                view.setOnLongClickListener(this);
                view.setOnTouchListener(this);
                view.setDeleteImageOnclickLitener(this);
                flowlayout.addView(view, params);
            } else {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(doubleWidth, doubleHeight);
                params.setMargins(margin, margin, 0, 0);
                SingleItemTwo view = new SingleItemTwo(context, doubleWidth, doubleHeight);
                view.setTag(i);
                view.setTextViewText(listdata.get(i).getQuick_control_name());
                if (TextUtils.isEmpty(addViewBean.getIcon_name()) || "null".equalsIgnoreCase(addViewBean.getIcon_name())) {
                    view.setIconImage(R.drawable.ic_launcher);
                } else {
                    view.setIconImage(context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName()));
                }
                // This fragment's onClick is empty, so tapping a double tile does nothing.
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                view.setOnTouchListener(this);
                view.setRightImageOnclickLitener(new SingleItemTwo.RightImageOnclickLitener() {
                    @Override
                    public void rightImageOnclick(View v, SingleItemTwo singleItemTwo) {
                        // Reads the index that was stored as the tag when the tile was built.
                        int count = (int) singleItemTwo.getTag();

                        Log.d("print", " rightImageOnclick " + count);

                    }
                });
                flowlayout.addView(view, params);
            }
        }

        // The add tile is always last, at child index listdata.size(), which is views.length - 1.
        more = new SingleItemMore(context, singleWidth, singleHeight);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
        params.setMargins(margin, margin, 0, 0);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TimingLinkageSettingActivity.class);
                // Opens the settings screen with request code 1 to create a timer.
                startActivityForResult(intent, 1);
            }
        });
        flowlayout.addView(more, params);
    }

    /**
     * Returns the view's screen rectangle as {left, top, right, bottom}. Example: a 233 px tile at
     * (21, 300) gives {21, 300, 254, 533}.
     */
    private int[] getPoint(View v) {
        int[] point = new int[4];
        v.getLocationOnScreen(point);
        point[2] = point[0] + v.getWidth();
        point[3] = point[1] + v.getHeight();
        for (int i = 0; i < point.length; i++) {
            System.out.println("point[" + i + "]::::::" + point[i]);
        }
        return point;
    }

    /**
     * x and y are relative to the touched view. Returning false lets clicks, long clicks and
     * scrolling still run.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        x = (int) event.getX();
        y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A null points array is only allocated here; it gets measured on the following
                // ACTION_DOWN, once points[0][0] reads 0.
                if (points == null) {
                    points = (int[][]) Array.newInstance(int.class, new int[]{listdata.size() + 1, 4});
                } else if (points[0][0] == 0) {
                    initPoints();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isMove) {
                    // The first move of a drag creates the overlay, and later moves only
                    // reposition it.
                    if (dragImageView == null) {
                        dragPointX = x;
                        dragPointY = y;
                        // The raw position minus the local position gives the view's screen
                        // origin. Example: a touch at local x 100 with raw x 121 gives an offset
                        // of 21.
                        dragOffsetX = (int) event.getRawX() - x;
                        dragOffsetY = (int) event.getRawY() - y;
                        Log.v(
                                "getX", String.valueOf(x) + "=====" + String.valueOf(event.getX()));
                        Log.v(
                                "getY", String.valueOf(y) + "=====" + String.valueOf(event.getY()));
                        Log.v(
                                "getLeft", String.valueOf(v.getLeft()) + "=====" + String.valueOf(event.getX() - v.getLeft()));
                        Log.v(
                                "getgetTop", String.valueOf(v.getTop()) + "=====" + String.valueOf(event.getY() - v.getTop()));
                        Log.v("getRawX", String.valueOf(event.getRawX()) + "=====" + String.valueOf(event.getRawX() - event.getX()));
                        Log.v("getRawY", String.valueOf(event.getRawY()) + "=====" + String.valueOf(event.getRawY() - event.getY()));
                        // Snapshots the tile through its drawing cache to use as the floating
                        // image.
                        v.destroyDrawingCache();
                        v.setDrawingCacheEnabled(true);
                        v.setDrawingCacheBackgroundColor(0x000000);
                        Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
                        // Crops 8 px from the left and the top only, e.g. 233x233 becomes 225x225.
                        bm = Bitmap.createBitmap(bm, 8, 8, bm.getWidth() - 8, bm.getHeight() - 8);
                        startDrag(bm, x, y);
                        // The source tile is hidden while its snapshot follows the finger.
                        v.setVisibility(View.INVISIBLE);

                    } else {
                        // Moves the overlay first, so that hide tests the new center against the
                        // tile rectangles.
                        onDrag(x, y);
                        hide();
                        Log.v("OnTouch>>>>", "动了！！！");
                    }
                } else {
                    Log.v("OnTouch>>>>", "不移动");

                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing a finger on the scroll view rebuilds all tiles from listdata.
                if (v.equals(scrollView)) {
                    flowlayout.removeAllViews();
                    initViews();
                }
                if (!v.equals(scrollView)) {
                    // Ending on a tile removes the overlay and makes every tile visible again
                    // before any swap.
                    stopDrag();
                    show();
                    // Dropping onto the add tile, which is the last index, swaps nothing.
                    if (isMove && toPoint == views.length - 1) {
                        isMove = false;

                    } else {
                        isMove = false;
                        // exchange always resets both indices; the tiles are rebuilt only when a
                        // swap happened.
                        exchange();
                        if (is_change) {
                            flowlayout.removeAllViews();
                            initViews();
                            is_change = false;
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Expects views to be filled and to have the same length as points; each rectangle comes from
     * getPoint.
     */
    private void initPoints() {
        for (int i = 0; i < points.length; i++) {
            points[i] = getPoint(views[i]);
        }
    }


    /**
     * Any earlier overlay is removed first, so at most one floating image exists.
     */
    private void startDrag(Bitmap bitmap, int x, int y) {
        Log.v("startDrag>>>>>>", "startDrag");
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        // At the start x equals dragPointX, so the overlay sits at the view's screen origin,
        // raised 40 px. Example: an origin at 21 puts it at x 21; moving 50 px puts it at 71.
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY - 40;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.alpha = 0.5f;
        ImageView imageView = new ImageView(context);

        imageView.setImageBitmap(bitmap);
        // The window manager and the image are kept so that onDrag can move the overlay and
        // stopDrag can remove it.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    /**
     * Does nothing when no overlay is shown, so it can run at the start of a drag and on every
     * release.
     */
    private void stopDrag() {

        if (dragImageView != null) {

            windowManager.removeView(dragImageView);
            dragImageView = null;
            Log.v("StopDrag>>>>>>>", "disappear");
        }
    }

    /**
     * Uses the same position formula as startDrag, so the overlay follows the finger's offset from
     * the first move.
     */
    private void onDrag(int x, int y) {
        Log.v("onDrag>>>>>>", "onDrag");
        if (dragImageView != null) {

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

    /**
     * Marks the tile under the overlay's center as the drop target and hides it, and makes every
     * other tile visible again.
     */
    private void hide() {

        int[] point = getCentroPoint(dragImageView);
        for (int i = 0; i < views.length; i++) {
            // The test is strict, so a center lying exactly on an edge matches no tile.
            if (point[0] > points[i][0] && point[1] > points[i][1] && point[0] < points[i][2] && point[1] < points[i][3]) {
                if (views[i].isShown()) {
                    toPoint = i;
                    views[i].setVisibility(View.INVISIBLE);
                }

            } else {
                // When the center leaves the current target, toPoint goes back to -1, so a release
                // there swaps nothing.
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
     * Returns the view's screen center. For a null view it returns (0, 0).
     */
    private int[] getCentroPoint(View v) {
        int[] point = new int[2];
        if (v != null) {
            point = new int[2];
            v.getLocationOnScreen(point);
            point[0] = point[0] + v.getWidth() / 2;
            point[1] = point[1] + v.getHeight() / 2;
            for (int i = 0; i < point.length; i++) {
                System.out.println("point[" + i + "]::::::" + point[i]);
            }
        }

        return point;
    }

    /**
     * Restores visibility for every tile, including the source hidden at the start of the drag and
     * any target hidden by hide.
     */
    private void show() {
        for (int i = 0; i < views.length; i++) {
            if (!views[i].isShown()) {
                views[i].setVisibility(View.VISIBLE);
            }
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the two entries only when both indices are set and differ. Example: from 0 and to 2
     * turn [A, B, C] into [C, B, A]. In every case both indices are reset to -1.
     */
    private boolean exchange() {                //交换
        if (fromPoint == -1 || toPoint == -1 || fromPoint == toPoint) {
            fromPoint = -1;
            toPoint = -1;
            return false;
        } else {
            QuickViewEntity fromView = new QuickViewEntity();
            fromView = listdata.get(fromPoint);
            QuickViewEntity toView = new QuickViewEntity();
            toView = listdata.get(toPoint);
            listdata.set(fromPoint, toView);
            listdata.set(toPoint, fromView);
            fromPoint = -1;
            toPoint = -1;
            is_change = true;
            return true;
        }

    }

    /**
     * Returns a new array of the same component type with len more slots. The old items are copied
     * in front, and the new slots hold the type's default value. It returns null for a non-array.
     * A negative len that makes the new length shorter than the old one makes the copy or the
     * allocation throw.
     */
    public Object arrayAddLength(Object array, int len) {
        Class<?> cl = array.getClass();
        if (!cl.isArray()) return null;
        Class<?> componentType = cl.getComponentType();
        int length = Array.getLength(array);
        int newLength = length + len;
        Object newArray = Array.newInstance(componentType, newLength);
        System.arraycopy(array, 0, newArray, 0, length);
        return newArray;
    }

    /**
     * Double tiles send their clicks here, and nothing happens.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * The tile's current child position is found at tap time and captured as count for the confirm
     * callback.
     */
    @Override
    public void deleteImageOnclick(View v, final SingleItem item) {
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            if (item.equals(flowlayout.getChildAt(i))) {
                final int count = i;
                // The request is sent only after the user confirms in the dialog.
                mMyPopupwindow.showDefineDialog(context, context.getString(R.string.title_delete_linkage), context.getString(R.string.tip_delete_linkage), scrollView, new DialogPopupCallBack() {
                    @Override
                    public void onClick(final PopupWindow popupWindow, Object obj) {
                        //请求服务器删除
                        //get timer_control_id
                        int deleteid = -1;
                        // The id is taken from the timer whose id equals the tile's id.
                        for (int kk = 0; kk < timingList.size(); kk++) {
                            // Tile ids and timer ids are compared as values, and the first match
                            // supplies the id to delete.
                            if (listdata.get(count).getQuick_control_id() == timingList.get(kk).getTimer_control_id()) {
                                deleteid = timingList.get(kk).getTimer_control_id();
                                break;
                            }
                        }
                        // If no id matches, no request is sent and the popup stays open.
                        if (deleteid != -1) {
                            new TimingLinkageUtils(context).deleteTimingLinkage(deleteid, new RecvierCallBack() {
                                @Override
                                public void onSuccess(Object result) {
                                    mMyPopupwindow.popupWindowDismiss();
                                    ToastUtil.show(context, R.string.tip_operate_succeed);
                                    //删除单个view
                                    flowlayout.removeView(item);
                                    // Removes the entry at the position found when the icon was
                                    // tapped, keeping listdata aligned with the remaining tiles.
                                    listdata.remove(count);
                                    sp.saveObject(context, "timinglinkage_view", listdata);//及时缓存
                                }

                                @Override
                                public void onFailure(String ex, Object result) {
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
     * Double tiles have no delete action.
     */
    @Override
    public void deleteImageOnclick(View v, final SingleItemTwo item) {
    }


}
