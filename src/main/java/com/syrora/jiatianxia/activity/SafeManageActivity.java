/*
 * Shows a grid of security-mode tiles (at home, away, sleep, disarm, records), queries and changes
 * the mode through XhcSendData, and paints the active mode's tile label red and the others white.
 * Tiles are built from listdata into flowLayout, and views, points and security_list are filled
 * from that same build, so their indexes and entries line up with listdata. Touches on a tile move
 * a floating snapshot through WindowManager, whose centre is hit-tested against the measured tile
 * rectangles; on release the two list entries are swapped and the grid is rebuilt. The mode state
 * in securityMode and remind_security is updated both by replies to senddata and by a local
 * broadcast, and both paths repaint through changeTextColor.
 */
package com.syrora.jiatianxia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.ViewBean;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.PasswordUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.NetStateCheck;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;
import com.syrora.jiatianxia.view.extendlayout.SingleItemTwo;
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
 * 安防管理
 */
public class SafeManageActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener, View.OnLongClickListener {

    private ScrollView scrollView;
    private FlowLayout flowLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ImageView dragImageView;
    /**
     * Screen position of the touched tile's origin, found as raw minus local touch coordinates
     * when a drag starts; used to place the drag overlay.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Last touch position, relative to the view that received the event.
     */
    private int x, y;
    /**
     * Local touch point at drag start; subtracting it from later points gives how far the finger
     * has moved.
     */
    private int dragPointX, dragPointY;
    private String TAG = getClass().getName();
    private List<ViewBean> listdata = new ArrayList<ViewBean>();
    /**
     * Tile views in the same order as listdata, so views[i] is the tile for listdata.get(i).
     */
    private View[] views;
    private boolean isMove = false;
    /**
     * One row per tile holding its screen rectangle as left, top, right, bottom; all zeros until
     * initPoints measures it.
     */
    private int[][] points;
    /**
     * Index of the dragged tile, or -1 for none; exchange resets it to -1 after every release.
     */
    private int fromPoint = -1;
    /**
     * Index of the tile under the drag image, or -1; hide sets it and clears it.
     */
    private int toPoint = -1;
    /**
     * Replaced in onCreate by two percent of the screen width before any tile is sized.
     */
    private int margin = 10;
    private int singleWidth;
    private int singleHeight;
    private int doubleHeight;
    private int doubleWidth;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    private PopupWindow myPopupWindow;
    private TextView tvPwdInfo;
    /**
     * Active mode as 1 home, 2 away, 3 sleep, 4 disarmed; 0 until a reply or broadcast sets it.
     */
    private int securityMode;
    /**
     * Entries of view, viewtype and viewsign for the mode tiles only, used by changeTextColor to
     * recolour labels.
     */
    private List<HashMap<String, Object>> security_list = new ArrayList<HashMap<String, Object>>();
    /**
     * Mode last passed to changeTextColor, reapplied after each grid rebuild because new tiles
     * start uncoloured.
     */
    private String remind_security = null;
    /**
     * Set by exchange when two tiles were swapped, telling ACTION_UP to rebuild the grid.
     */
    private boolean is_change = false;
    private String temp_str;
    private Drawable temp_img;
    private Animation flash;
    private Animation original;
    private Animation blink;
    /**
     * True only after a successful reply to a query command; any other reply of this type resets
     * it to false.
     */
    private boolean isQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        // The argument is margin * 0, so zero goes into the conversion whatever margin holds, and
        // margin is not yet recomputed here.
        flowLayout.setLineSpacing(ScreenUtils.px2dip(context, margin * 0));
        int xDpi = getWindowManager().getDefaultDisplay().getWidth();
        getWindowManager().getDefaultDisplay().getHeight();
        // Four tiles per row with seven margins of space; at a width of 1080, margin = 21,
        // singleWidth = (1080 - 147) / 4 = 233, and doubleWidth = 233 * 2 + 21 = 487.
        margin = (int) (xDpi * 0.02);
        singleWidth = (xDpi - margin * 7) / 4;
        singleHeight = singleWidth;
        doubleWidth = singleHeight * 2 + margin * 1;
        doubleHeight = singleHeight;
        flowLayout.setPadding(margin, 0, margin, 0);
        // initData must run first, because initAutoView sizes views and points from listdata.
        initData();
        initViews();
        registerListeners();
        registerBraodCast();
        // Asks for the current mode so the active tile is highlighted when the reply arrives.
        senddata("query", "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.safe_management));
        initAutoView();
        // Children are added in listdata order, so child i is the tile for listdata entry i; this
        // holds after rebuilds because the layout is cleared first.
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            views[i] = flowLayout.getChildAt(i);
        }
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * Fixed tile list, all of view type 1; list order gives the initial grid order, and show_id is
     * not read in this class.
     */
    private void initData() {
        ViewBean viewBean0 = new ViewBean();
        viewBean0.setShow_id(5);
        viewBean0.setViewType(1);
        viewBean0.setViewSign(SecurityModeEnum.atHome.getValue());
        viewBean0.setTextContent(getString(R.string.go_home));
        viewBean0.setIconName("safemanage_go_home");
        listdata.add(viewBean0);

        ViewBean viewBean1 = new ViewBean();
        viewBean1.setShow_id(4);
        viewBean1.setViewType(1);
        viewBean1.setViewSign(SecurityModeEnum.outHome.getValue());
        viewBean1.setTextContent(getString(R.string.out_home));
        viewBean1.setIconName("safemanage_out_home");
        listdata.add(viewBean1);

        ViewBean viewBean2 = new ViewBean();
        viewBean2.setShow_id(2);
        viewBean2.setViewType(1);
        viewBean2.setViewSign(SecurityModeEnum.sleep.getValue());
        viewBean2.setTextContent(getString(R.string.go_bed));
        viewBean2.setIconName("safemanage_go_bed");
        listdata.add(viewBean2);

        ViewBean viewBean3 = new ViewBean();
        viewBean3.setShow_id(5);
        viewBean3.setViewType(1);
        viewBean3.setViewSign(SecurityModeEnum.rmSecurity.getValue());
        viewBean3.setTextContent(getString(R.string.monitor_off));
        viewBean3.setIconName("safemanage_ckcf");
        listdata.add(viewBean3);

        ViewBean viewBean4 = new ViewBean();
        viewBean4.setShow_id(3);
        viewBean4.setViewType(1);
        // A literal sign rather than a mode value; onClick routes it to the alarm records screen,
        // and initSecurityList skips it, so its label is never recoloured.
        viewBean4.setViewSign("anfangjilu");
        viewBean4.setTextContent(getString(R.string.safegard_recoder));
        viewBean4.setIconName("safemanage_record");
        listdata.add(viewBean4);
    }

    private void initAutoView() {
        views = null;
        views = new View[listdata.size()];
        int[] dimen = new int[]{listdata.size(), 4};
        // Builds a zero-filled tiles-by-4 array; onTouch reads a zero in points[0][0] as not yet
        // measured.
        points = (int[][]) Array.newInstance(int.class, dimen);
        for (int i = 0; i < listdata.size(); i++) {
            ViewBean viewBean = new ViewBean();
            viewBean = listdata.get(i);
            if (viewBean.getViewType() == 1) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth,
                        singleHeight);
                params.setMargins(margin, margin, 0, 0);
                SingleItem singleItem = new SingleItem(this, singleWidth,
                        singleHeight);
                // The tag is the tile's listdata index at build time.
                singleItem.setTag(i);
                singleItem.setTextViewText(listdata.get(i).getTextContent());
                // Looks the icon up by drawable name in this package; a blank name or the text
                // "null" uses the launcher icon instead.
                if (!TextUtils.isEmpty(viewBean.getIconName())
                        && !"null".equalsIgnoreCase(viewBean.getIconName())) {
                    singleItem
                            .setImageSrc(getResources().getIdentifier(
                                    viewBean.getIconName().toString(),
                                    "drawable", context.getPackageName()));
                } else {
                    singleItem.setImageSrc(R.drawable.ic_launcher);
                }

                singleItem.setOnClickListener(this);
                singleItem.setOnLongClickListener(this);
                // Every tile gets the touch listener, which drives dragging in onTouch.
                singleItem.setOnTouchListener(this);
                flowLayout.addView(singleItem, params);
                // Registers the tile for mode highlighting when its sign is one of the four modes.
                initSecurityList(singleItem, viewBean);

            } else {
                // Any view type other than 1 gets the wide tile, one margin wider than two single
                // tiles; initData creates none.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(doubleWidth,
                        doubleHeight);
                params.setMargins(margin, margin, 0, 0);
                SingleItemTwo signleItemTwo = new SingleItemTwo(this,
                        doubleWidth, doubleHeight);
                signleItemTwo.setTag(i);
                signleItemTwo.setTextViewText(listdata.get(i).getTextContent());
                if (!TextUtils.isEmpty(viewBean.getIconName())
                        && !"null".equalsIgnoreCase(viewBean.getIconName()))
                    signleItemTwo.setIconImage(getResources().getIdentifier(
                            viewBean.getIconName().toString(), "drawable",
                            context.getPackageName()));
                else
                    signleItemTwo.setIconImage(R.drawable.ic_launcher);

                signleItemTwo.setOnClickListener(this);
                signleItemTwo.setOnLongClickListener(this);
                signleItemTwo.setOnTouchListener(this);
                // The wide tile's right image only logs the tile's tag.
                signleItemTwo
                        .setRightImageOnclickLitener(new SingleItemTwo.RightImageOnclickLitener() {

                            @Override
                            public void rightImageOnclick(View viewOnclick,
                                                          SingleItemTwo signleItemTwo) {
                                Log.d("print",
                                        " rightImageOnclick "
                                                + signleItemTwo.getTag());
                            }
                        });
                flowLayout.addView(signleItemTwo, params);
                initSecurityList(signleItemTwo, viewBean);
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        Log.v("onLongClick>>>>>", "LongClick");
        // Returning true consumes the long press, so a click is not also delivered for it.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back button in the title bar closes the screen.
        if (v.getId() == R.id.lv_left_tab) {
            finish();
            return;
        }
        ViewBean viewBean = new ViewBean();
        // Finds the tapped tile by identity in views; the matching index gives its listdata entry.
        for (int i = 0; i < listdata.size(); i++) {
            if (v.equals(views[i])) {
                listdata.get(i).getTextContent();
                viewBean = listdata.get(i);
                break;
            }
        }
        // The cases are literal strings, so a tile acts only when its sign equals one of them;
        // modes are sent as SecurityModeEnum values.
        switch (viewBean.getViewSign()) {
            case "home":
                // No request is sent when the tapped mode is already active, as recorded from the
                // last reply or broadcast.
                if (securityMode == 1) {
                    break;
                }
                senddata("modify", SecurityModeEnum.atHome.getValue(), "");
                break;
            case "out":
                if (securityMode == 2) {
                    break;
                }
                senddata("modify", SecurityModeEnum.outHome.getValue(), "");
                break;
            case "sleep":
                if (securityMode == 3) {
                    break;
                }
                senddata("modify", SecurityModeEnum.sleep.getValue(), "");
                break;
            case "chekuchefang":
                ToastUtil.show(context, "chekuchefang");
                break;
            case "chekubufang":
                ToastUtil.show(context, "chekubufang");
                break;
            case "disarm":

                // Disarming needs a password, so the request map is prepared without one and
                // handed to the password window.
                PasswordUtils passwordUtils = new PasswordUtils(context);
                // The password is filled in by the password window itself
                HashMap<String, Object> disarmContent = new HashMap<String, Object>();
                disarmContent.put("msg_type", "security_mode_change");
                disarmContent.put("command", "modify");
                disarmContent.put("from_account", XHCApplication.FROM_ACCOUNT);
                disarmContent.put("from_role", "phone");
                disarmContent.put("security_mode", SecurityModeEnum.rmSecurity.getValue());
                // The tapped view is given to the window; both result callbacks are empty, so this
                // class does nothing with the outcome.
                passwordUtils.showPasswordWindow(disarmContent, v, 1.0,
                        0.0, new RecvierCallBack() {

                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public void onFailure(String errorCode, Object o) {

                            }
                        });

                break;
            case "anfangjilu":
                Intent intent = new Intent(this, AlarmRecorderActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the same request map as senddata: a password is added as its MD5 only for a modify to
     * the disarmed mode, otherwise as an empty string.
     */
    private HashMap<String, Object> setSendData(String command,
                                                String security_mode, String password) {
        HashMap<String, Object> sendContent = new HashMap<String, Object>();
        sendContent.put("msg_type", "security_mode_change");
        sendContent.put("command", command);
        sendContent.put("from_account", XHCApplication.FROM_ACCOUNT);
        sendContent.put("from_role", "phone");
        sendContent.put("security_mode", security_mode);
        if (command.equals("modify")
                && security_mode
                .equals(SecurityModeEnum.rmSecurity.getValue())) {
            String md5_password = MD5.Md5(password);
            sendContent.put("password", md5_password);
        } else {
            sendContent.put("password", "");
        }
        return sendContent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Local coordinates; after a drag starts, this.x and this.y minus dragPointX and
        // dragPointY give the finger's movement.
        x = (int) event.getX();
        y = (int) event.getY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Allocates the rectangle table if it is missing and skips measuring for this
                // event.
                if (points == null) {
                    int[] dimen = new int[]{listdata.size(), 4};
                    points = (int[][]) Array.newInstance(int.class, dimen);
                    break;
                }

                // Tile rectangles are measured once, on the first press after the table is
                // (re)built, since laid-out positions are needed.
                if (points[0][0] == 0) {
                    initPoints();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Dragging happens only while isMove is true; otherwise moves are logged and
                // ignored.
                if (isMove) {
                    if (dragImageView == null) {
                        dragPointX = x;
                        dragPointY = y;
                        // Raw minus local coordinates gives the view's screen origin; a raw X of
                        // 300 with local X of 50 gives an offset of 250.
                        dragOffsetX = ((int) event.getRawX()) - x;
                        dragOffsetY = ((int) event.getRawY()) - y;
                        String x = String.valueOf(this.x);
                        String x_ = String.valueOf(event.getX());
                        Log.v("getX", x + "=====" + x_);
                        String y = String.valueOf(this.y);
                        String y_ = String.valueOf(event.getY());
                        Log.v("getY", y + "=====" + y_);
                        Log.v("getLeft",
                                String.valueOf(v.getLeft()) + "====="
                                        + String.valueOf(event.getX() - v.getLeft()));
                        Log.v("getgetTop",
                                String.valueOf(v.getTop()) + "====="
                                        + String.valueOf(event.getY() - v.getTop()));
                        Log.v("getRawX", String.valueOf(event.getRawX())
                                + "=====" + String.valueOf(event.getRawX() - event.getX()));
                        Log.v("getRawY", String.valueOf(event.getRawY())
                                + "=====" + String.valueOf(event.getRawY() - event.getY()));
                        // Clearing and re-enabling the drawing cache makes the snapshot reflect
                        // the tile's current look.
                        v.destroyDrawingCache();
                        v.setDrawingCacheEnabled(true);
                        v.setDrawingCacheBackgroundColor(0x0);
                        Bitmap bm = Bitmap.createBitmap(v.getDrawingCache(true));

                        // The copy starts 8 pixels in from the left and top, trimming that strip
                        // off the overlay image.
                        startDrag(
                                Bitmap.createBitmap(bm, 8, 8, bm.getWidth() - 8,
                                        bm.getHeight() - 8), this.x, this.y);
                        // The real tile is hidden so only the floating copy is seen.
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        // Later moves reposition the overlay, then hit-test its centre to pick and
                        // hide the target tile.
                        onDrag(this.x, this.y);
                        hide();
                        Log.v("OnTouch>>>>", "动了！！！");
                    }
                } else {
                    Log.v("OnTouch>>>>", "不移动");
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release on the scroll view rebuilds the grid and reapplies the highlight,
                // which restores tiles left hidden by a drag.
                if (v.equals(scrollView)) {

                    flowLayout.removeAllViews();
                    initViews();

                    if (!("null".equalsIgnoreCase(remind_security))
                            && !TextUtils.isEmpty(remind_security)) {
                        changeTextColor(remind_security);
                    }
                }
                // A release on a tile ends any drag, shows all tiles, then swaps entries and
                // rebuilds only if exchange changed listdata.
                if (!v.equals(scrollView)) {
                    stopDrag();
                    show();
                    isMove = false;

                    exchange();

                    if (is_change) {

                        flowLayout.removeAllViews();
                        initViews();
                        is_change = false;

                        if (!("null".equalsIgnoreCase(remind_security))
                                && !TextUtils.isEmpty(remind_security)) {
                            changeTextColor(remind_security);
                        }
                    }
                }

                break;
        }
        // Returning false leaves the event to the view, so scrolling, clicks and long clicks still
        // work.
        return false;

    }

    /**
     * Swaps the dragged and target entries in listdata when both are set and differ, and sets
     * is_change; the grid changes only when the caller rebuilds. Both indexes go back to -1 either
     * way.
     */
    private boolean exchange() {
        if (fromPoint != -1 && toPoint != -1 && fromPoint != toPoint) {
            ViewBean temp_viewBean = new ViewBean();
            ViewBean temp_viewBean1 = new ViewBean();
            temp_viewBean = listdata.get(fromPoint);

            temp_viewBean1 = listdata.get(toPoint);
            listdata.set(fromPoint, temp_viewBean1);
            listdata.set(toPoint, temp_viewBean);
            fromPoint = -1;
            toPoint = -1;
            is_change = true;
            return true;
        } else {
            fromPoint = -1;
            toPoint = -1;
            return false;
        }

    }

    /**
     * Makes every tile visible, undoing hide and the hiding of the dragged tile.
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
     * Returns the view's centre in screen coordinates, or {0, 0} for a null view.
     */
    private int[] getCentroPoint(View obj) {
        int[] point = new int[2];
        if (obj != null) {
            point = new int[2];
            obj.getLocationOnScreen(point);
            point[0] += obj.getWidth() / 2;
            point[1] += obj.getHeight() / 2;
            for (int j = 0; j < point.length; j++) {
                System.out.println("point[" + j + "]::::::" + point[j]);
            }
        }
        return point;
    }

    /**
     * A tile whose rectangle strictly contains the overlay centre becomes the target and is
     * hidden; tiles the centre has left are shown again, and toPoint is cleared when it pointed at
     * one of them. With rectangle {21, 300, 254, 533}, a centre of (150, 400) hits.
     */
    private void hide() {
        int[] point = getCentroPoint(dragImageView);
        for (int i = 0; i < views.length; i++) {
            if (point[0] > points[i][0] && point[1] > points[i][1]
                    && point[0] < points[i][2] && point[1] < points[i][3]) {

                if (views[i].isShown()) {
                    toPoint = i;
                    views[i].setVisibility(View.INVISIBLE);
                }
            } else {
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
     * Needs views and points filled for the same tiles, which initViews ensures.
     */
    private void initPoints() {

        for (int i = 0; i < points.length; i++) {
            points[i] = getPoint(views[i]);
        }
    }

    /**
     * Screen rectangle of a view as left, top, right, bottom; a 233-wide view at (21, 300) gives
     * {21, 300, 254, 533}.
     */
    private int[] getPoint(View obj) {
        int[] point = new int[4];
        obj.getLocationOnScreen(point);
        point[2] = point[0] + obj.getWidth();
        point[3] = point[1] + obj.getHeight();
        for (int j = 0; j < point.length; j++) {
            System.out.println("point[" + j + "]::::::" + point[j]);
        }
        return point;
    }

    /**
     * Any earlier overlay is removed first, so at most one drag image is on screen.
     */
    private void startDrag(Bitmap bm, int x, int y) {
        Log.v("startDrag>>>>>>", "startDrag");
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // On the first call x equals dragPointX, so the overlay starts at the tile's screen
        // origin, shifted 40 pixels up.
        windowParams.x = x - dragPointX + dragOffsetX;
        windowParams.y = y - dragPointY + dragOffsetY - 40;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.alpha = 0.5f;
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) this
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    /**
     * Removes the overlay and clears dragImageView, which makes the next drag take a fresh
     * snapshot.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            Log.v("StopDrag>>>>>>>", "disappear");
        }
    }

    /**
     * Moves the overlay by the finger's travel: with dragPointX 50 and offset 250, a local x of 80
     * gives window x 280.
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
     * Returns a new array of the same component type, longer by addLength, with the old elements
     * copied in; a non-array gives null. addLength must not be negative, since all old elements
     * are always copied.
     */
    public Object arrayAddLength(Object objArray, int addLength) {
        Class<?> cl = objArray.getClass();
        if (!cl.isArray()) {
            return null;
        }
        Class<?> componentType = cl.getComponentType();
        int length = Array.getLength(objArray);
        int newLength = length + addLength;
        Object newArray = Array.newInstance(componentType, newLength);
        System.arraycopy(objArray, 0, newArray, 0, length);
        return newArray;
    }

    /**
     * Sends a query or mode change and handles the reply; nothing is sent when there is no network
     * connection.
     */
    private void senddata(String command, final String security_mode,
                          String password) {

        if (!NetStateCheck.getInstance().isConnectingToInternet()) {
            ToastUtil.show(context, "网络未连接，请检查网络！");
            return;
        }

        XhcGetDataBackListener back = new XhcGetDataBackListener() {

            @Override
            public void IDataBackSuccess(final String msgtype,
                                         final String command,
                                         final String datacontent) {

                // Reply handling touches views, so it is posted to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("security_mode_change".equals(msgtype)) {
                            context.stopProgressDialog();
                            // Any reply of this message type closes the progress dialog and clears
                            // isQuery before parsing.
                            isQuery = false;
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        datacontent);
                                // A reply without security_mode throws JSONException, which is
                                // caught, so nothing changes.
                                String temp_security_mode = jsonObject
                                        .getString("security_mode");
                                if ("success".equals(jsonObject.get("result"))) {

                                    // A successful query marks isQuery; the command is the one
                                    // passed back with the reply.
                                    if (command.equals("query")) {
                                        isQuery = true;
                                    }
                                    // Each known mode value sets the number the tap handlers
                                    // compare against and highlights its tile; an unknown value
                                    // leaves both unchanged.
                                    if (temp_security_mode
                                            .equals(SecurityModeEnum.atHome
                                                    .getValue())) {
                                        // 回家模式
                                        securityMode = 1;
                                        changeTextColor(SecurityModeEnum.atHome
                                                .getValue());

                                    } else if (temp_security_mode
                                            .equals(SecurityModeEnum.outHome
                                                    .getValue())) {
                                        // 离家模式
                                        securityMode = 2;
                                        changeTextColor(SecurityModeEnum.outHome
                                                .getValue());

                                    } else if (temp_security_mode
                                            .equals(SecurityModeEnum.sleep
                                                    .getValue())) {
                                        // 睡觉模式
                                        securityMode = 3;
                                        changeTextColor(SecurityModeEnum.sleep
                                                .getValue());

                                    } else if (temp_security_mode
                                            .equals(SecurityModeEnum.rmSecurity
                                                    .getValue())) {
                                        // 撤防模式
                                        securityMode = 4;
                                        changeTextColor(SecurityModeEnum.rmSecurity.getValue());

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void IDataBackError(final String errorCode, final String errorMsg) {

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A wrong password is shown in the gesture popup only if that popup has
                        // been created; an alarm_trigger code shows a toast.
                        if ("password_error".equalsIgnoreCase(errorCode)) {
                            if (tvPwdInfo != null) {
                                tvPwdInfo.setText(getString(R.string.pwd_error));
                            }
                        } else if ("alarm_trigger".equals(errorCode)) {
                            ToastUtil.show(context, XHCApplication.getContext()
                                    .getString(R.string.str_safetoast));
                        }
                    }
                });

            }
        };

        HashMap<String, Object> sendContent = new HashMap<String, Object>();
        sendContent.put("msg_type", "security_mode_change");
        sendContent.put("command", command);
        sendContent.put("from_account", XHCApplication.FROM_ACCOUNT);
        sendContent.put("from_role", "phone");
        sendContent.put("security_mode", security_mode);
        // Only a modify to the disarmed mode carries a password, sent as its MD5; every other
        // request sends an empty string.
        if (command.equals("modify")
                && security_mode
                .equals(SecurityModeEnum.rmSecurity.getValue())) {
            String md5_password = MD5.Md5(password);
            sendContent.put("password", md5_password);
        } else {
            sendContent.put("password", "");
        }
        // The dialog is closed again in the success handler.
        context.showProgressDialog("", 3000L, false);
        XhcSendData.sendMessage(sendContent, back);

    }

    /**
     * Only the four mode tiles are recorded; any other sign, such as the records tile, adds
     * nothing.
     */
    private void initSecurityList(View singleItem, ViewBean viewBean) {

        HashMap<String, Object> map = new HashMap<String, Object>();

        if (viewBean.getViewSign().equals(SecurityModeEnum.atHome.getValue())) {

            map.put("view", singleItem);
            map.put("viewtype", viewBean.getViewType());
            map.put("viewsign", viewBean.getViewSign());
            security_list.add(map);

        } else if (viewBean.getViewSign().equals(
                SecurityModeEnum.outHome.getValue())) {

            map.put("view", singleItem);
            map.put("viewtype", viewBean.getViewType());
            map.put("viewsign", viewBean.getViewSign());
            security_list.add(map);

        } else if (viewBean.getViewSign()
                .equals(SecurityModeEnum.sleep.getValue())) {

            map.put("view", singleItem);
            map.put("viewtype", viewBean.getViewType());
            map.put("viewsign", viewBean.getViewSign());
            security_list.add(map);

        } else if (viewBean.getViewSign().equals(
                SecurityModeEnum.rmSecurity.getValue())) {

            map.put("view", singleItem);
            map.put("viewtype", viewBean.getViewType());
            map.put("viewsign", viewBean.getViewSign());
            security_list.add(map);
        }
    }

    /**
     * Paints the tile matching security_mode red and every other registered tile white, casting by
     * view type: 1 is SingleItem, 2 is SingleItemTwo.
     */
    private void changeTextColor(String security_mode) {

        for (int i = 0; i < security_list.size(); i++) {
            HashMap<String, Object> temp_map = new HashMap<String, Object>();
            temp_map = security_list.get(i);
            if (temp_map.get("viewsign").equals(security_mode)) {

                if (temp_map.get("viewtype").equals(1)) {
                    ((SingleItem) temp_map.get("view")).setTextViewColor(context.getResources()
                            .getColor(R.color.red));

                } else if (temp_map.get("viewtype").equals(2)) {
                    ((SingleItemTwo) temp_map.get("view")).setTextViewColor(context
                            .getResources().getColor(R.color.red));

                }

            } else {
                if (temp_map.get("viewtype").equals(1)) {
                    ((SingleItem) temp_map.get("view")).setTextViewColor(context.getResources()
                            .getColor(R.color.white));

                } else if (temp_map.get("viewtype").equals(2)) {
                    ((SingleItemTwo) temp_map.get("view")).setTextViewColor(context.getResources()
                            .getColor(R.color.white));

                }

            }
            // Set inside the loop, so remind_security changes only when security_list has entries.
            remind_security = security_mode;
        }

    }

    // 弹出顶页
    public void initMyPopupWindow() {

        // 用于PopupWindow的View
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_alarm_cancel_lock, null);

        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
        int xDpi = getWindowManager().getDefaultDisplay().getWidth();

        getWindowManager().getDefaultDisplay().getHeight();

        // Kept in a field so the error handler in senddata can show a wrong-password message here.
        tvPwdInfo = (TextView) contentView.findViewById(R.id.tv_alarm_updata_pwd);
        tvPwdInfo.setText("");
        // 手势解锁
        GestureLockView gestureLockView = (GestureLockView) contentView.findViewById(R.id.gv_alarm_update_lock);
        gestureLockView.setIsSetting(false, true);
        // A finished gesture is sent as the disarm password, and senddata hashes it with MD5.
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnSettingFinish(String drawPassword) {

                senddata("modify", SecurityModeEnum.rmSecurity.getValue(), drawPassword);
            }

            @Override
            public void OnGestureFinish(boolean flag) {

            }
        });

        // The popup is as wide as the screen and focusable, and is shown centred over the grid.
        myPopupWindow = new PopupWindow(contentView, xDpi,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        myPopupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 如果PopupWindow已经显示，则取消显示，反之则显示
        if (myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
            myPopupWindow = null;

        } else {

            myPopupWindow.showAtLocation(flowLayout, Gravity.CENTER, 0,
                    0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listdata.clear();
        // Matches the registration made in onCreate through registerBraodCast.
        unregisterReceiver(mybroadcastReceive);
    }

    /**
     * Listens for local disarm notices so the highlight follows mode changes made elsewhere.
     */
    private void registerBraodCast() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalConstant.NATIVE_SECURITY_DISARM);
        registerReceiver(mybroadcastReceive, intentFilter);
    }

    private BroadcastReceiver mybroadcastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("data");
            // Only the disarm action is handled; its security_mode extra is mapped to the same
            // numbers the reply handler uses.
            if (action.equals(GlobalConstant.NATIVE_SECURITY_DISARM)) {
                String temp_security_mode = intent
                        .getStringExtra("security_mode");
                if (temp_security_mode.equals(SecurityModeEnum.atHome
                        .getValue())) {
                    // 回家模式
                    securityMode = 1;
                } else if (temp_security_mode.equals(SecurityModeEnum.outHome
                        .getValue())) {
                    // 离家模式
                    securityMode = 2;
                } else if (temp_security_mode.equals(SecurityModeEnum.sleep
                        .getValue())) {
                    // 睡觉模式
                    securityMode = 3;
                } else if (temp_security_mode.equals(SecurityModeEnum.rmSecurity
                        .getValue())) {
                    // 撤防模式
                    securityMode = 4;
                }
                // The highlight is repainted even for an unknown mode, which turns every mode tile
                // white.
                changeTextColor(temp_security_mode);

            }

        }
    };

}
