/*
 * Shows the security linkages as tiles in a flow layout and lets the user start, stop, edit or
 * delete each one, or open the settings screen to add one. onRefreshDate queries the linkages,
 * stores the reply in securityList, initData turns it into QuickViewEntity items in listdata and
 * saves them to shared preferences, and initViews rebuilds the tiles from listdata with a trailing
 * "more" tile. The tile at child index i of flowlayout stands for listdata.get(i), and the views
 * and points arrays hold one slot per tile plus one for the "more" tile. Touch events drive a
 * drag: a half-transparent snapshot floats in a WindowManager overlay while isMove is true, the
 * tile under its centre is hidden, and on release two listdata entries are swapped and the tiles
 * rebuilt. Loading waits until both isPrepared and isVisible are true.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.linkage.SecurityLinkageSettingActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.SecurityLinkageEntity;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SecurityLinkageUtils;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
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

/*
 *  安防联动 
 */
public class SecurityLinkageFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener ,View.OnLongClickListener, Single.DeleteImageOnclickListener{
        private View rootView;
        private boolean mHasLoadedOnce = false;      	// 标记是否已经加载过数据
        private boolean isPrepared;
        private FlowLayout flowlayout;
        private SharedPreferencesUtils sp;
        private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();  // 数据
        private boolean  isMove = false;        //是否移动
        /**
         * Indexes into listdata and views for the drag source and the drop target; -1 means none.
         * exchange swaps only when both are set and differ, and resets both afterwards.
         */
        private int fromPoint = -1, toPoint = -1;
        private ImageView dragImageView; // 被拖动的图片
        private WindowManager windowManager;// windows窗口控制类
        private WindowManager.LayoutParams windowParams;
        private int x,y; // 触摸点相对于当前View的坐标
        private int dragPointX, dragPointY; // 拖动点在dragImageView图片的位置坐标
        private int dragOffsetX, dragOffsetY; // 被拖动View相对于屏幕的偏移
        /**
         * One row per tile, as {left, top, right, bottom} in screen pixels from getPoint. A zero
         * in points[0][0] is read as "not measured yet".
         */
        private int[][] points ;
        /**
         * Children of flowlayout in display order, so index i matches listdata index i; the last
         * slot holds the "more" tile.
         */
        private View[] views ;
        /**
         * Replaced in onCreateView by 2% of the screen width; the line spacing set there uses
         * margin*0, so it is 0 whatever the margin is.
         */
        private int margin = 10;
        private int singleWidth;
        private int singleHeight;
        private int doubleWidth;
        private int doubleHeight;
        /**
         * Set by exchange when a swap happened, telling ACTION_UP to rebuild the tiles from the
         * reordered listdata.
         */
        private boolean is_change = false;
        QuickViewEntity addViewBean = null;
    /*
    安防联动数据
     */
    private List<SecurityLinkageEntity> securityList = new ArrayList<SecurityLinkageEntity>();
    /**
     * Tile picked by the last tap and its position. The popup's request callbacks read these
     * fields when they run, not when the popup opened.
     */
    QuickViewEntity controlViewBean = null;
    int controlcount = -1;
    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();
    private ScrollView scrollView;
    private SingleItemMore more;

@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so a recreated view reuses it instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_security_linkage, container, false);
        }
        BaseActivity.initInjectedView(this, rootView);

        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);
        flowlayout = (FlowLayout)rootView.findViewById(R.id.flowlayout_securitylinkage);
        flowlayout.setLineSpacing(ScreenUtils.px2dip(context, margin*0));
        // Tile sizes follow from the screen width. For a width of 1080: margin = 21, singleWidth =
        // (1080 - 147) / 4 = 233, and doubleWidth = 2*233 + 21 = 487, so a double tile covers two
        // single slots plus the gap between them.
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        margin = (int) (width*0.02);
        singleWidth = (int) (width - 7 * margin)/4;
        singleHeight = singleWidth;

        doubleWidth = 2*singleWidth + margin*1;
        doubleHeight = singleWidth;
        flowlayout.setPadding(margin, 0, margin, 0);

        // isPrepared must be set before lazyLoad runs, or the first visible call would return
        // without loading.
        isPrepared = true;
        sp = new SharedPreferencesUtils();
        lazyLoad();

        return rootView;
    }
@Override
    public void onResume() {
        super.onResume();
        // Refreshing here fetches the list again when the user returns from another screen, such
        // as the settings activity, while the fragment is visible.
        if (isVisible) {
            onRefreshDate();
        }
    }

@Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // After the first load, the tiles are rebuilt from the listdata already held, with no
        // query; only the first load goes to the server.
        if(mHasLoadedOnce){
            flowlayout.removeAllViews();
            initViews();
        }else{
            onRefreshDate();
        }
    }

    /**
     * Only starts the query; the list and the tiles change later, inside the callbacks.
     */
    private synchronized void onRefreshDate(){
        SecurityLinkageUtils securityLinkageUtils = new SecurityLinkageUtils(context);
        securityLinkageUtils.querySecurityLinkage(-1, new RecvierCallBack() {
            @Override
            public void onSuccess(Object response) {
                // The old list is emptied and then replaced by the reply, which is cast unchecked
                // to a list of SecurityLinkageEntity.
                securityList.clear();
                securityList = (List<SecurityLinkageEntity>)response;
                // initAutoView only appends tiles, so the old ones must be removed first or each
                // refresh would add duplicates.
                flowlayout.removeAllViews();
                initData();                 //更新数据
                initViews(); //  初始化界面
            }

            @Override
            public void onFailure(String errorCode, Object obj) {
                ToastUtil.show(context, R.string.tip_operate_failure);
                // When the first load fails, the tiles are still built from whatever listdata
                // holds, which may give only the "more" tile. The flag is then reset after
                // initViews set it, so the next lazyLoad queries again.
                if (!mHasLoadedOnce) {
                    flowlayout.removeAllViews();
                    initViews();
                    mHasLoadedOnce = false;
                }
            }
        },false);
    }
    /**
     * Builds one QuickViewEntity per linkage, in reply order, keeping the linkage name and id and
     * passing its state both as a string and as an Integer, which later click code reads back
     * through getOther.
     */
    private void initData() {
        // When the response is empty, listdata is left empty, and that empty list is saved below.
        listdata.clear();
        if (securityList.size() > 0 ){
            for (int i=0;i<securityList.size();i++){
                SecurityLinkageEntity linkageEntity = securityList.get(i);
                QuickViewEntity quickViewEntity = QuickViewEntity.inputQuickView(
                        linkageEntity.getSecurity_control_name(), linkageEntity.getSecurity_control_id(),
                        "",linkageEntity.getSecurity_control_name(), "link_safe", 1, "" ,
                        "" + linkageEntity.getSecurity_state(),
                        -1 , Integer.valueOf(linkageEntity.getSecurity_state()));
                listdata.add(quickViewEntity);
            }

        }
        // The same key is written again after each delete, so the saved copy follows listdata.
        sp.saveObject(context, "linkageManagement_view", listdata);
    }
    /**
     * Each caller empties flowlayout first, so after initAutoView the child count equals
     * listdata.size()+1, the length of views, and the loop fills every slot.
     */
    private void initViews() {
        initAutoView();
        for(int j=0;j<flowlayout.getChildCount();j++){
            views[j]= flowlayout.getChildAt(j);
        }
        mHasLoadedOnce = true;
    }

    private void initAutoView() {
        views = null;
        views = new View[listdata.size()+1];
        // New rows start as zeros, so the first ACTION_DOWN after a rebuild measures the tiles
        // again.
        points = new int[listdata.size()+1][4];

        for (int i=0;i<listdata.size();i++){
            addViewBean = new QuickViewEntity();
            addViewBean = listdata.get(i);
            ViewGroup.MarginLayoutParams lp;
            // An icon size of 1 gives a square SingleItem; any other value gives a double-wide
            // SingleItemTwo.
            if(addViewBean.getIcon_size() == 1){

                lp = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
                lp.setMargins(margin, margin, 0, 0);
                final SingleItem view =  new SingleItem(context, singleWidth, singleHeight);

                // The tag is the position at build time; the click handler instead finds the
                // position by scanning the children, which still matches listdata after a tile is
                // removed.
                view.setTag(Integer.valueOf(i));
                view.setTextViewText(listdata.get(i).getQuick_control_name());
                // An empty icon name, or the literal text "null" in any case, falls back to the
                // launcher icon.
                if(!TextUtils.isEmpty(addViewBean.getIcon_name()) && (!"null".equalsIgnoreCase(addViewBean.getIcon_name()))){
                    // A state of 1 picks the drawable whose name has "_on" added, so an icon named
                    // "x" shows "x_on"; any other state shows "x". getIdentifier gives 0 when no
                    // drawable has that name.
                    if(1 == ((Integer)listdata.get(i).getOther()).intValue()){
                        view.setImageSrc(
                                context.getResources().getIdentifier(addViewBean.getIcon_name().toString()+"_on", "drawable", context.getPackageName()));
                    }else{
                        view.setImageSrc(
                                context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName()));
                    }
                }
                else{
                    view.setImageSrc(R.drawable.ic_launcher);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlViewBean = null;
                        controlcount = -1;

                        // Finds the tapped tile's current position, so controlViewBean and
                        // controlcount name the same entry.
                        for (int i=0;i<flowlayout.getChildCount();i++){
                            if(v.equals(flowlayout.getChildAt(i))) {
                                controlViewBean = listdata.get(i);
                                controlcount = i;
                                break;
                            }
                        }
                        int stateType = ((int) controlViewBean.getOther());
                        // The stored state goes to the popup, whose callback gets a code: 0 starts
                        // the linkage, 1 stops it, 2 opens its settings and 3 deletes it.
                        mMyPopupwindow.showPopwindowDialog(context, flowlayout, stateType, new DialogPopupCallBack() {
                            @Override
                            public void onClick(final PopupWindow popupWindow, Object obj) {
                                if (obj != null) {
                                    int code = ((Integer) obj).intValue();
                                    if (code == 0) {
                                        SecurityLinkageUtils securityLinkageUtils = new SecurityLinkageUtils(context);
                                        // After a start or stop succeeds, the whole list is
                                        // fetched again so the tile shows the new state and icon.
                                        securityLinkageUtils.startSecurityLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast71));
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String errorCode, Object obj) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (code == 1) {
                                        SecurityLinkageUtils securityLinkageUtils = new SecurityLinkageUtils(context);
                                        securityLinkageUtils.stopSecurityLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                onRefreshDate();
                                            }

                                            @Override
                                            public void onFailure(String errorCode, Object obj) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_failure);
                                            }
                                        });
                                    } else if (code == 2) {
                                        // Closes the popup passed in directly, where the other
                                        // codes close it through mMyPopupwindow once their request
                                        // returns.
                                        popupWindow.dismiss();
                                        Intent intent = new Intent(context, SecurityLinkageSettingActivity.class);
                                        intent.putExtra("security_linkage_name", controlViewBean.getQuick_control_name());
                                        intent.putExtra("security_linkage_id", controlViewBean.getQuick_control_id());
                                        intent.putExtra("security_linkage_workmode", ((Integer) controlViewBean.getOther()).intValue());
                                        startActivity(intent);
                                    } else if (code == 3) {
                                        SecurityLinkageUtils securityLinkageUtils = new SecurityLinkageUtils(context);
                                        securityLinkageUtils.deleteSecurityLinkage(controlViewBean.getQuick_control_id(), new RecvierCallBack() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                mMyPopupwindow.popupWindowDismiss();
                                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                                // A delete is applied locally and not fetched again:
                                                // the tap's own tile and the listdata entry at
                                                // controlcount are removed together, which keeps
                                                // child index and list index aligned, and the
                                                // shorter list is saved.
                                                flowlayout.removeView(view);
                                                listdata.remove(controlcount);
                                                sp.saveObject(context, "linkageManagement_view", listdata);
                                            }

                                            @Override
                                            public void onFailure(String errorCode, Object obj) {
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
                // Long presses and touches of every tile go to the fragment, which runs the drag
                // from onTouch; the delete icon goes to deleteImageOnclick.
                view.setOnLongClickListener(this);
                view.setOnTouchListener(this);
                view.setDeleteImageOnclickLitener(this);
                flowlayout.addView(view,lp);
            }else{
                lp = new ViewGroup.MarginLayoutParams(doubleWidth, doubleHeight);
                lp.setMargins(margin, margin, 0, 0);
                final SingleItemTwo view =  new SingleItemTwo(context, doubleWidth, doubleHeight);
                view.setTag(Integer.valueOf(i));
                view.setTextViewText(listdata.get(i).getQuick_control_name());
                if(!TextUtils.isEmpty(addViewBean.getIcon_name()) && (!"null".equalsIgnoreCase(addViewBean.getIcon_name()))){
                    view.setIconImage(
                            context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName()));
                }
                else{
                    view.setIconImage(R.drawable.ic_launcher);
                }
                // Taps on a double tile reach the fragment's onClick, whose body is empty.
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
                view.setOnTouchListener(this);
                view.setRightImageOnclickLitener(new SingleItemTwo.RightImageOnclickLitener() {
                    @Override
                    public void rightImageOnclick(View v, SingleItemTwo item) {
                        // Only logs the position tag stored when the tile was built.
                        Log.d("print", " rightImageOnclick " + (Integer) item.getTag());
                    }
                });
                flowlayout.addView(view, lp);
            }
        }
        // The "more" tile is always added last, so its index is views.length-1, which onTouch uses
        // to refuse a drop on it.
        more = new SingleItemMore(context,singleWidth, singleHeight);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
        marginLayoutParams.setMargins(margin, margin, 0, 0);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen without extras, unlike the edit path, which passes
                // name, id and work mode.
                Intent intent = new Intent(context,SecurityLinkageSettingActivity.class);
                startActivity(intent);
            }
        });
        flowlayout.addView(more,marginLayoutParams);
    }

    /**
     * Returns the view's screen rectangle: a view at (21, 300) of size 233x233 gives {21, 300,
     * 254, 533}.
     */
    private int[] getPoint(View view) {
        int[] point = new int[4];
        view.getLocationOnScreen(point);
        point[2] = point[0] + view.getWidth();
        point[3] = point[1] + view.getHeight();
        for (int i = 0; i < point.length; i++) {
            System.out.println("point["+i+"]::::::"+point[i]);
        }
        return point;
    }

    @Override
    public boolean onLongClick(View v) {
        Log.v("onLongClick>>>>>","LongClick");
        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x=(int)event.getX();
        y=(int)event.getY();
        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN: // 手指压下屏幕
            // Rows are measured lazily on a press, when points[0][0] is still 0, because screen
            // positions are known only after layout.
            if(points == null){
            	points = new int[listdata.size()+1][4];
            }else if(points[0][0] == 0){
            	initPoints();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging runs only while isMove is true; otherwise a move is only logged.
            if(isMove){ // 标识为可拖动
                // On the first move no overlay exists yet, so the grab point and the view's screen
                // origin are recorded, the view is snapshotted, and the view is hidden while its
                // image floats.
                if(dragImageView == null){ // 没有在拖动
                    dragPointX = x; // 相对于DragImageView的横坐标
                    dragPointY = y; // 相对于DragImageView的纵坐标
                    // Raw minus local is the view's screen position: a touch at local (50, 60) and
                    // raw (300, 700) gives offsets (250, 640).
                    dragOffsetX = (int) event.getRawX() - x; // 相对于屏幕的横坐标
                    dragOffsetY= (int) event.getRawY() - y; // 相对于屏幕的纵坐标
                    Log.v("getX",new StringBuilder(String.valueOf(x)).append("=====")
                    .append(String.valueOf(event.getX())).toString());
                    Log.v("getY",new StringBuilder(String.valueOf(y)).append("=====")
                    .append(String.valueOf(event.getY())).toString());
                    Log.v("getLeft",new StringBuilder(String.valueOf(v.getLeft())).append("=====")
                    .append(String.valueOf(event.getX()-v.getLeft())).toString());
                    Log.v("getgetTop",new StringBuilder(String.valueOf(v.getTop())).append("=====")
                    .append(String.valueOf(event.getY()-v.getTop())).toString());
                    Log.v("getRawX",new StringBuilder(String.valueOf(event.getRawX())).append("=====")
                    .append(String.valueOf(event.getRawX()-event.getX())).toString());
                    Log.v("getRawY",new StringBuilder(String.valueOf(event.getRawY())).append("=====")
                    .append(String.valueOf(event.getRawY()-event.getY())).toString());
                    // The old cache is dropped first so the snapshot shows the view as it is now.
                    v.destroyDrawingCache();
                    v.setDrawingCacheEnabled(true);
                    v.setDrawingCacheBackgroundColor(0);
                    Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));
                    // Cuts 8 pixels from the left and top edges: a 233x233 snapshot becomes
                    // 225x225 from (8, 8).
                    Bitmap bit = Bitmap.createBitmap(bm, 8, 8,
                            bm.getWidth() - 8, bm.getHeight() - 8);
                    startDrag(bit, x, y);
                    v.setVisibility(View.INVISIBLE);
                }else{
                    // Moves the overlay, then hides whichever tile its centre now covers.
                    onDrag(x, y);
                    hide(); // 隐藏被拖动图片覆盖的View
                    Log.v("OnTouch>>>>","动了！！！");
                }
            }else{
                Log.v("OnTouch>>>>","不移动");
            }
            break;
        case MotionEvent.ACTION_UP:
            // A release on the ScrollView itself rebuilds the tiles and then leaves before the
            // drag ending below.
            if(v.equals(scrollView)){
                flowlayout.removeAllViews();
                initViews();
            }
            if(v.equals(scrollView)) break; //滑动事件
            stopDrag();  // 停止拖动
            show(); // 显示所有View
            // A drop on the "more" tile only ends the drag; any other release tries a swap and
            // rebuilds the tiles if one happened.
            if(isMove && toPoint == (views.length-1)){
                isMove = false; // 取消拖动
            }else{
                isMove = false; // 取消拖动
                exchange(); // 交换两个位置的数据
                if(is_change){
                    flowlayout.removeAllViews();
                    initViews();
                    is_change = false;
                }
            }
            break;
        }
        return false;
    }

    /**
     * views must already be filled and the tiles laid out, or the rectangles come out wrong.
     */
    private void initPoints(){
        for (int i = 0; i < points.length; i++) {
            points[i]=getPoint(views[i]);
        }
    }
    /**
     * stopDrag runs first so only one overlay exists at a time. With x equal to dragPointX at the
     * start, the overlay lands at the view's screen origin, raised by 40 pixels: offsets (250,
     * 640) put it at (250, 600).
     */
    private void startDrag(Bitmap bm, int x, int y) {
        Log.v("startDrag>>>>>>","startDrag");
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY -40;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.alpha = 0.5f; // 透明度
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) context
                .getSystemService(context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    /**
     * The null check makes repeated calls harmless, which startDrag and ACTION_UP rely on.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            Log.v("StopDrag>>>>>>>","disappear");
        }
    }

    /**
     * Uses the same formula as startDrag, so the grab point stays under the finger: a move to
     * local x 80 with grab x 50 and offset 250 puts the overlay at 280.
     */
    private void onDrag(int x,int y) {
        Log.v("onDrag>>>>>>","onDrag");
        if(dragImageView != null){
            windowParams.alpha = 0.5f;
            windowParams.x = x - dragPointX + dragOffsetX;
            windowParams.y = y - dragPointY + dragOffsetY -40;
            Log.v("x",new StringBuilder(String.valueOf(x)).toString());
            Log.v("y",new StringBuilder(String.valueOf(y)).toString());
            Log.v("windowParams.x",new StringBuilder(String.valueOf(windowParams.x)).toString());
            Log.v("windowParams.y",new StringBuilder(String.valueOf(windowParams.y)).toString());
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    /**
     * A tile becomes the drop target when the overlay's centre lies strictly inside its rectangle;
     * a centre of (130, 410) is inside {21, 300, 254, 533}, but a centre on an edge is not.
     */
    private void hide() {
        int[] downpoints = getCentroPoint(dragImageView);
        for (int i = 0; i < views.length; i++) {
            if(downpoints[0] > points[i][0] && downpoints[1] > points[i][1]
                                    && downpoints[0] < points[i][2] && downpoints[1] < points[i][3]){

                 // Once the target is hidden, isShown turns false, so toPoint keeps that index
                 // until the centre leaves the tile, which clears it and shows the tile again.
                 if(views[i].isShown()){
                      toPoint = i; // 记录第二个点位置
                      views[i].setVisibility(View.INVISIBLE);
                }

            }else{
                    if(toPoint == i){
                           toPoint = -1; // 重置第二个点位置
                     }
                     if(!views[i].isShown()){
                            views[i].setVisibility(View.VISIBLE);
                     }
            }
        }
    }

    /**
     * With a null view the result stays {0, 0}, which falls outside any rectangle whose left and
     * top are not negative.
     */
    private int[] getCentroPoint(View view) {
    	int[] point = new int[2];
    	if(null != view){
    		point = new int[2];
    		view.getLocationOnScreen(point);
    		point[0] +=view.getWidth()/2;
    		point[1] +=view.getHeight()/2;
    		for (int i = 0; i < point.length; i++) {
    			System.out.println("point["+i+"]::::::"+point[i]);
    		}
    	}
        return point;
    }

    /**
     * Makes every tile visible again, including the dragged source and the last hidden target.
     */
    private void show() {
        for (int i = 0; i < views.length; i++) {
            if(!views[i].isShown()){
                views[i].setVisibility(View.VISIBLE);
             }
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps only the data: with [A, B, C], fromPoint 0 and toPoint 2 give [C, B, A]. The caller
     * rebuilds the tiles when is_change is set, and both indexes are reset on either path.
     */
    private boolean exchange() {
        if(fromPoint != -1 && toPoint != -1 && fromPoint != toPoint){
            QuickViewEntity fromEntity = new QuickViewEntity();
            fromEntity = listdata.get(fromPoint);

            QuickViewEntity toEntity = new QuickViewEntity();
            toEntity = listdata.get(toPoint);

            listdata.set(fromPoint, toEntity);
            listdata.set(toPoint, fromEntity);

            fromPoint = -1;
            toPoint = -1;
            is_change = true;
            return true;
        }else{
            fromPoint = -1;
            toPoint = -1;
            return false;
        }
    }
    /**
     * Uses reflection to make a new array of the same component type that is longer by length,
     * then copies the old elements in: an int[3] with 2 gives an int[5] ending in two zeros. Input
     * that is not an array returns null.
     */
    public Object arrayAddLength(Object arry, int length) { // 数组扩容
        Class<?> cl = arry.getClass();
        if (!cl.isArray())
            return null;
        Class<?> componentType = cl.getComponentType();
        int arryLenght = Array.getLength(arry);
        Object newArray = Array.newInstance(componentType, arryLenght+length);
        System.arraycopy(arry, 0, newArray, 0, arryLenght);
        return newArray;
    }

    @Override
    public void deleteImageOnclick(View view, final SingleItem singleItem) {
        for (int i=0;i<flowlayout.getChildCount();i++){
            if(singleItem.equals(flowlayout.getChildAt(i))) {
                final int  count = i;
                mMyPopupwindow.showDefineDialog(context, context.getString(R.string.title_delete_linkage),
                        context.getString(R.string.tip_delete_linkage), scrollView, new DialogPopupCallBack() {
                    @Override
                    public void onClick(PopupWindow popupWindow, Object obj) {
                        // A request is sent only if some linkage has the tile's name, and it
                        // deletes the tile's own id. If no name matches, no request is sent.
                        int  deleteID = -1;
                        for (int i=0;i<securityList.size();i++) {
                            // Reads the tile's name from listdata at the captured position, so the
                            // match depends on listdata still holding that tile there.
                            String listdataName = listdata.get(count).getQuick_control_name();
                            String securityListName = securityList.get(i).getSecurity_control_name();
                            if(listdataName.equals(securityListName)){
                                deleteID = securityList.get(i).getSecurity_control_id();
                                break;
                            }
                        }

                        if(deleteID != -1){
                            SecurityLinkageUtils securityLinkageUtils = new SecurityLinkageUtils(context);
                            securityLinkageUtils.deleteSecurityLinkage(listdata.get(count).getQuick_control_id(), new RecvierCallBack() {
                                @Override
                                public void onSuccess(Object response) {
                                    mMyPopupwindow.popupWindowDismiss();
                                    ToastUtil.show(context, R.string.tip_operate_succeed);
                                    // Applies the same local removal and save as the menu delete,
                                    // keeping flowlayout and listdata aligned.
                                    flowlayout.removeView(singleItem);
                                    listdata.remove(count);
                                    sp.saveObject(context, "linkageManagement_view", listdata);
                                }

                                @Override
                                public void onFailure(String errorCode, Object obj) {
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

    @Override
    public void deleteImageOnclick(View view, SingleItemTwo singleItemTwo) {

    }

    @Override
    public void onClick(View v) {
    }
}
