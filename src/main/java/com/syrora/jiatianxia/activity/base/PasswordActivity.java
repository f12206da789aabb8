/*
 * Changes the host password by collecting the old, new and confirmation passwords as gesture
 * patterns instead of typed text. Tapping any of the three fields opens a popup gesture pad
 * through initMyPopupWindow, and the finished pattern is written back into the tapped field. The
 * confirm button checks the three values, hashes the old and the new one with MD5 and sends a
 * modify request through DeviceControlUtils. The screen closes on success. myPopupWindow is shared
 * between the popup builder and the gesture listener, which dismisses it once a field has been
 * filled.
 */
package com.syrora.jiatianxia.activity.base;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.gesturelockview.GestureLockView;

import java.util.HashMap;
import java.util.Map;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Injected before initViews runs; it is also the anchor view that the gesture popup is centred
     * on.
     */
    @ViewInject(id = R.id.tv_title)
            TextView textViewTitle;

    /**
     * The click attribute routes taps on the back tab to this activity's onClick, which finishes
     * it.
     */
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)View lv_return;

    private TextView etvOld_password; //密码输入框
    private TextView etvNew_password; //密码输入框
    private TextView etvConfirm_new_password; //密码输入框 确认密码
    private TextView tvPwdInfo;

    /**
     * Holds the most recently built gesture popup so the gesture callback can dismiss it; each
     * call to initMyPopupWindow replaces it.
     */
    private PopupWindow myPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_host_modify_pw);

        // initViews needs the content view set above, because every findViewById call inside it
        // searches that layout.
        initViews();
    }
    /**
     * @Description: 初始化Views
     */
    @Override
    protected void initViews(){
        textViewTitle.setText(context.getString(R.string.edite_host_pw));

        Button btnSure = (Button) findViewById(R.id.btn_sure);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        etvOld_password = (TextView) findViewById(R.id.etv_old_password);
        etvNew_password = (TextView) findViewById(R.id.etv_new_password);
        etvConfirm_new_password = (TextView) findViewById(R.id.etv_confirm_new_password);

        // These fields are filled only through the gesture popup; the number passed selects which
        // field receives the pattern: 2 for old, 3 for new and 4 for the confirmation.
        etvOld_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyPopupWindow("",2);
            }
        });

        etvNew_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyPopupWindow("",3);
            }
        });

        etvConfirm_new_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyPopupWindow("",4);
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPWd = etvOld_password.getText().toString();
                String newPwd = etvNew_password.getText().toString();
                String confirmNewPwd = etvConfirm_new_password.getText().toString();

                // The checks run in a fixed order and stop at the first failure: any empty field,
                // then new and confirmation differing, then old equal to new.
                if (StringUtil.isEmpty(oldPWd) || StringUtil.isEmpty(newPwd)
                        || StringUtil.isEmpty(confirmNewPwd)) {
                    ToastUtil.show(PasswordActivity.this.context, R.string.tip_same_empty);
                    return;
                }

                if (!newPwd.equals(confirmNewPwd)) {
                    ToastUtil.show(PasswordActivity.this.context,
                            R.string.tip_pw_not_matching);
                    return;
                }

                if (oldPWd.equals(newPwd)) {
                    ToastUtil.show(PasswordActivity.this.context,
                            R.string.tip_oldpw_equals_newpw);
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("msg_type", "system_password_manager");
                map.put("command", "modify");
                map.put("from_role", "phone");
                map.put("from_account", XHCApplication.FROM_ACCOUNT);

                // Only hashes are sent; the confirmation value goes out as the new password, and
                // it equals newPwd once the check above has passed.
                map.put("password", MD5.Md5(oldPWd));
                map.put("new_password", MD5.Md5(confirmNewPwd));

                DeviceControlUtils controlUtils = new DeviceControlUtils(context);
                // The activity closes only when the server reports success; on failure it stays
                // open so the user can retry.
                controlUtils.sendDataToServer(map, new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.show(PasswordActivity.this.context, R.string.tip_operate_succeed);
                        finish();
                    }

                    @Override
                    public void onFailure(String code, Object obj) {
                        // A "password_error" code means the old password was rejected and gets its
                        // own message; every other code shows the generic failure text.
                        if ("password_error".equals(code))
                            ToastUtil.show(context,
                                    R.string.old_password_error);
                        else {
                            ToastUtil.show(context,
                                    R.string.tip_operate_failure);
                        }
                    }
                }, true);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.this.finish();
            }
        });
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 密码输入框
     *
     * @param hostname
     * @param type 1 修改主机名； 2 输入原密码； 3 输入新密码； 4 确认新密码
     */
    public void initMyPopupWindow(String hostname, final int type) {

        // 获取自定义布局文件的视图
        View popupView = getLayoutInflater().inflate(
                R.layout.dialog_alarm_cancel_lock, null);
        // The popup spans 90 percent of the display width, e.g. 972 pixels on a 1080-pixel-wide
        // display, and wraps its content in height.
        final int popupWidth = (int) (  getWindowManager().getDefaultDisplay()
                .getWidth() * 0.9);
        getWindowManager().getDefaultDisplay().getHeight();

        tvPwdInfo = (TextView) popupView.findViewById(R.id.tv_alarm_updata_pwd);
        GestureLockView lock = (GestureLockView) popupView.findViewById(R.id.gv_alarm_update_lock);

        lock.setIsSetting(false, true);
        lock.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success) {

            }

            @Override
            public void OnSettingFinish(String password) {
                // Patterns shorter than three characters are refused and the popup stays open, so
                // a two-character pattern only shows the too-short message.
                if (password.length() < 3) {
                    ToastUtil.show(context, R.string.password_short);
                    return;
                }

                // The hash is used only by type 1; types 2 to 4 put the raw pattern string in the
                // field and leave the hashing to the confirm button.
                final String sValue = MD5.Md5(password);
                // Type 1 renames the host and sends the hashed pattern as its password; within
                // this class only types 2, 3 and 4 are requested, each with an empty hostname.
                if (type == 1) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("msg_type", "controller_info_manager");
                    map.put("command", "modify");
                    map.put("from_role", "phone");
                    map.put("from_account", XHCApplication.FROM_ACCOUNT);
                    map.put("displayname", hostname);
                    map.put("password", sValue);

                    DeviceControlUtils controlUtils = new DeviceControlUtils(context);
                    controlUtils.sendDataToServer(map, new RecvierCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            ToastUtil.show(context, R.string.tip_operate_succeed);
                            // The check covers a popup that has already been closed by the time
                            // the server answers.
                            if (myPopupWindow != null && myPopupWindow.isShowing()) {
                                myPopupWindow.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(String code, Object obj) {

                        }
                    }, true);
                } else if (type == 2) {
                    etvOld_password.setText(password);
                    if (myPopupWindow != null && myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                }else if (type == 3) {
                    etvNew_password.setText(password);
                    if (myPopupWindow != null && myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                }else if (type == 4) {
                    etvConfirm_new_password.setText(password);
                    if (myPopupWindow != null && myPopupWindow.isShowing()) {
                        myPopupWindow.dismiss();
                    }
                }
            }
        });

        // The last argument makes the popup focusable, so it receives input ahead of the activity
        // window while it is open.
        myPopupWindow = new PopupWindow(popupView, popupWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        // 设置点击popuwindow外屏幕其它地方消失
        myPopupWindow.setOutsideTouchable(true);
        // 必须配置背景,否则点击屏幕其他地方不能隐藏popuWindow
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (myPopupWindow.isShowing())
            myPopupWindow.dismiss();
        else {
            // Shown centred on the screen; the title view only supplies the window the popup
            // attaches to.
            myPopupWindow.showAtLocation(textViewTitle, Gravity.CENTER, 0, 0);
        }
    }
}
