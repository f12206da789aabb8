/*
 * Shows a gesture-lock popup and, once the user draws a pattern, sends the MD5 hash of that
 * pattern with caller-supplied parameters through DeviceControlUtils. The reply is posted to
 * mHandler. On success the popup is dismissed and the caller's onSuccess runs. On failure a
 * password-error text is shown and the popup stays open so the user can try again.
 */
package com.syrora.jiatianxia.tool;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;

import java.util.HashMap;

/**
 * 密码工具类
 */
public class PasswordUtils {

    private Activity activity;
    /**
     * Created from the activity in the constructor and used for every send.
     */
    DeviceControlUtils utils=null;

    public PasswordUtils(Activity activity) {

        this.activity = activity;
        utils=new DeviceControlUtils(activity);
    }



    /**
     * Holds the most recent popup; each call to showPasswordWindow replaces it, and the success
     * branch of mHandler dismisses it.
     */
    private PopupWindow myPopupWindow;
    /**
     * 显示手势密码窗口，输入完成后将加密的密码随参数发送
     * @param paramsMap  发送参数
     * @param lockLoaction  父对象
     * @param width  窗口宽度占屏幕宽度的比例，0 为自适应
     * @param height  窗口高度占屏幕高度 80% 的比例，0 为自适应
     */
    public void showPasswordWindow(HashMap<String,Object> paramsMap, View lockLoaction, Double width,
                                   Double height, RecvierCallBack recvierCallBack){

        View conentView = activity.getLayoutInflater().inflate(R.layout.dialog_alarm_cancel_lock,null);

        // h holds the full screen width and w holds 80% of the screen height; the width ratio
        // multiplies h and the height ratio multiplies w.
        int h = activity.getWindowManager().getDefaultDisplay().getWidth();
        int w = (int) (activity.getWindowManager().getDefaultDisplay().getHeight()*0.8);

        // tvPwdInfo is reassigned on each call, so an error text always lands in the latest popup.
        tvPwdInfo = (TextView) conentView.findViewById(R.id.tv_alarm_updata_pwd);
        tvPwdInfo.setText("");

        GestureLockView gestureLockView=(GestureLockView) conentView.findViewById(R.id.gv_alarm_update_lock);
        gestureLockView.setIsSetting(false,true);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnSettingFinish(String data) {
                // The hashed pattern is written into the caller's own map under "password", so the
                // map passed in is changed by this call.
                String pwd= MD5.Md5(data);
                paramsMap.put("password",pwd);
                // Sent with a false flag, unlike most request methods elsewhere, which use true or
                // the caller's value.
                utils.sendDataToServer(paramsMap, new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        ReturnValue returnValue = new ReturnValue();
                        returnValue.recvierCallBack = recvierCallBack;
                        returnValue.result = result;
                        Message message = mHandler.obtainMessage();
                        message.what = Msg_Cancel_Lock_Success;
                        message.obj = returnValue;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String msg, Object result) {
                        ReturnValue returnValue = new ReturnValue();
                        returnValue.recvierCallBack = recvierCallBack;
                        returnValue.result = result;
                        returnValue.msg = msg;
                        Message message = mHandler.obtainMessage();
                        message.what = Msg_Cancel_Lock_Failure;
                        message.obj = returnValue;
                        mHandler.sendMessage(message);
                    }
                },false);
            }

            @Override
            public void OnGestureFinish(boolean success) { }
        });

        // Width and height are unboxed here, so a null Double throws NullPointerException.
        // Example: on a 1080×1920 screen, width 0.9 with height 0 gives a 972 px wide,
        // wrap-content-high window.
        if(height==0&&width!=0){
            myPopupWindow = new PopupWindow(conentView,
                    (int) (h*width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }else if(width==0&&height!=0){
            myPopupWindow = new PopupWindow(conentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (w*height), true);
        }else if(height!=0&&width!=0){
            myPopupWindow = new PopupWindow(conentView,
                    (int) (h*width), (int) (w*height), true);
        }else{
            myPopupWindow = new PopupWindow(conentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        myPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so the outside-touchable setting can dismiss the popup when
        // the user taps outside it.
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
        } else {
            myPopupWindow.showAtLocation(lockLoaction, Gravity.CENTER, 0, 0); //显示窗口
        }
    }
    private TextView tvPwdInfo;


    private final static int Msg_Cancel_Lock_Success=0x8010;
    private final static int Msg_Cancel_Lock_Failure=0x8100;
    /**
     * Bound to the looper of the thread that creates PasswordUtils, so the popup and the text view
     * are touched on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            ReturnValue returnValue;
            switch (msg.what){
                case Msg_Cancel_Lock_Success:
                    // The popup closes only after a successful reply; if the user already closed
                    // it, the isShowing check skips the dismiss.
                    if(myPopupWindow!=null&&myPopupWindow.isShowing()){
                        myPopupWindow.dismiss();
                    }

                    returnValue =(ReturnValue) msg.obj;
                    RecvierCallBack recvierCallBack = returnValue.recvierCallBack;
                    if(returnValue.result!=null){
                        recvierCallBack.onSuccess(returnValue.result);
                    }
                    break;

                case Msg_Cancel_Lock_Failure:
                    // On failure the popup stays open with an error text, so the user can draw the
                    // pattern again without reopening it.
                    tvPwdInfo.setText(XHCApplication.getContext().
                            getString(R.string.str_passworderror));

                    returnValue =(ReturnValue) msg.obj;
                    recvierCallBack = returnValue.recvierCallBack;
                    recvierCallBack.onFailure(returnValue.msg,returnValue.result);
                    break;
            }
        }
    };
}
