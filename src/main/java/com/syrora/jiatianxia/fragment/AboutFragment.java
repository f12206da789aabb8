/*
 * Runs the settings page that shows the installed version name and handles four rows: an app
 * update check, a password change, a logout and a host system update screen. The update check,
 * password change and logout act only when the hosting activity is a BaseActivity. That activity's
 * "com.syrora.jiatianxia_userinfo" preferences supply the current user name and password. The
 * password change and logout send command maps through RemoteControlUtils; a successful change and
 * every logout end with XHCAppConfig.Logout and finishing the activity. The system update row puts
 * AboutUpdateFragment in place of this page.
 */
package com.syrora.jiatianxia.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCAppConfig;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.DialogUpdataCheck;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RemoteControlUtils;
import com.syrora.jiatianxia.utils.DBManager;
import com.syrora.jiatianxia.utils.DataBaseHelper;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.service.SocketServer;

/**
 * Acts as its own click listener for the rows; mView and tv stay null until onCreateView runs.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private TextView tv;
    /**
     * Created with the fragment and reused for every password-change popup.
     */
    private MyPopupwindow mMyPopupwindow=new MyPopupwindow();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; initView
        // has to follow because it looks children up in mView.
        mView = inflater.inflate(R.layout.fragment_about, null, false);
        initView();
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.rl_updata_check).setOnClickListener(this);
        mView.findViewById(R.id.system_update).setOnClickListener(this);
        mView.findViewById(R.id.rl_modify_pw).setOnClickListener(this);
        mView.findViewById(R.id.rl_logout).setOnClickListener(this);
        try {
            this.tv = (TextView) this.mView.findViewById(R.id.app_version);
            // Reads this app's own package info; NameNotFoundException is caught only because the
            // API declares it, and the label then keeps its layout text.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Appending an empty string turns a null versionName into the text "null".
            this.tv.setText(info.versionName + "");
            Log.d("qrs", "versionName:" + info.versionName);
            Log.d("qrs", "versionCode:" + info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            //检查更新
            case R.id.rl_updata_check:
                // The toasts and dialog need a BaseActivity; in any other host the click does
                // nothing.
                if (getActivity() instanceof BaseActivity) {
                    final BaseActivity context = (BaseActivity) getActivity();
                    // Checks on any network and turns off the agent's own popup, so only the
                    // listener below decides what the user sees.
                    XiaomiUpdateAgent.setCheckUpdateOnlyWifi(false);
                    XiaomiUpdateAgent.setUpdateAutoPopup(false);
                    // The listener is registered before update() starts the check, so this check's
                    // result reaches it.
                    XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            LogUtil.e("tmn111=>","==updateStatus1=fragment=>"+updateStatus);
                            if (updateInfo != null) {
                                LogUtil.e("tmn111=>","==versionName=fragment=>"+updateInfo.versionName);
                                LogUtil.e("tmn111=>","==versionCode=fragment=>"+updateInfo.versionCode);
                            }
                            // Status values other than 0, 1, 3 and 4 give the user no message.
                            switch (updateStatus) {
                                    //有更新, 回调此方法, UpdateResponse参数为版本更新信息
                                case 0:
                                    // Status 0 without response data is dropped, because the
                                    // dialog needs the version details.
                                    if(updateInfo==null){
                                        return;
                                    }
                                    Log.d("qrs", "versionCode:" + updateInfo.versionCode);
                                    //有更新
                                    new DialogUpdataCheck().updataCheck(updateInfo, context, view, new DialogPopupCallBack() {
                                        @Override
                                        public void onClick(PopupWindow mView, Object object) {
                                            ToastUtil.show(context,R.string.tip_downloading);
                                        }
                                    });
                                    break;
                                //没有更新
                                case 1:
                                    ToastUtil.show(context,R.string.tip_no_updata);
                                    break;
                                //检查更新失败
                                case 4:
                                    ToastUtil.show(context,R.string.tip_updata_fail);
                                    break;
                                //网络异常
                                case 3:
                                    ToastUtil.show(context,R.string.tip_net_wrong);
                                    break;
                            }
                        }
                    });
                    // Starts the check; the result arrives later in onUpdateReturned.
                    XiaomiUpdateAgent.update(getContext(), false);
                }
                break;
            //修改密码
            case R.id.rl_modify_pw:
                if (getActivity() instanceof BaseActivity) {
                    final BaseActivity context = (BaseActivity) getActivity();
                    // The popup returns a HashMap with "oldpassword" and "newpassword"; the checks
                    // below run in order, and the first that fails shows a toast and returns
                    // before anything is sent.
                    mMyPopupwindow.showModifyPW(context, view, new DialogPopupCallBack() {
                        @Override
                        public void onClick(PopupWindow mView, Object object) {
                            HashMap<String, Object> data = new HashMap<>();
                            data = (HashMap<String, Object>) object;
                            String oldPassWord = (String) data.get("oldpassword");
                            String newPassWord = (String) data.get("newpassword");
                            // Only length is checked: "12345" is rejected, "123456" passes.
                            if (newPassWord.length() < 6) {
                                ToastUtil.show(context, R.string.password_too_short);
                                return;
                            }
                            // The old password is compared locally only when one is stored;
                            // otherwise the server alone judges it.
                            if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserPassword") != null) {
                                if (!oldPassWord.equals((String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserPassword"))) {
                                    ToastUtil.show(context, R.string.old_password_error);
                                    return;
                                }
                            }
                            // Runs after the stored-password check, so a wrong old password is
                            // reported before "same as new".
                            if (oldPassWord.equals(newPassWord)) {
                                ToastUtil.show(context, R.string.old_new_pw_same);
                                return;
                            }
                            // With no stored user name there is no account to address, so the
                            // change stops silently.
                            final String username = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
                            if (StringUtil.isEmpty(username)) {
                                return;
                            }
                            // 1027 goes both into the map and into the request code; the reply
                            // counts only if its cmd echoes 1027.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("cmd", 1027);
                            map.put("username", username);
                            map.put("oldpwd", oldPassWord);
                            map.put("newpwd", newPassWord);
                            RemoteControlUtils.getInstance().sendDataToRemoteServer(
                                    context, 1027, map, new RecvierCallBack() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            try {
                                                JSONObject object1 = new JSONObject(object.toString());
                                                // The defaults -1 and "" make a reply lacking either
                                                // key count as a failure.
                                                int servercmd = -1;
                                                String result = "";
                                                if (object1.has("cmd"))
                                                    servercmd = object1.getInt("cmd");
                                                if (object1.has("result"))
                                                    result = object1.getString("result");
                                                if (result.equals("0") && servercmd == 1027) {
                                                    //重置成功
                                                    new DBManager(XHCApplication.getContext(), DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION).insertOrUpdate(username, "", 0);
                                                    ToastUtil.show(context, R.string.pw_relogin);
                                                    // Logout and finish wait 2000 ms so the re-login
                                                    // toast can be read; this Handler takes the looper
                                                    // of the thread running onSuccess.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            XHCAppConfig.Logout(context, null);
                                                            context.finish();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    // Codes 55 and 54 each show their own toast first;
                                                    // every failure, these included, then also shows the
                                                    // generic failure toast.
                                                    if (result.equals("55")) {
                                                        ToastUtil.show(context, R.string.old_new_pw_same);
                                                    } else if (result.equals("54")) {
                                                        ToastUtil.show(context, R.string.pwd_error);
                                                    }
                                                    ToastUtil.show(context, R.string.tip_operate_failure);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String err, Object failObj) {
                                            // A send failure is only logged.
                                            Log.e("", "" + failObj);
                                        }
                                    }, true, null, 5000L);

                        }
                    });
                }
                break;

            case R.id.rl_logout:
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity context = (BaseActivity) getActivity();
                    // Nothing happens when no user name is stored; an empty stored name skips the
                    // server notice but still logs out.
                    if (context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName") != null) {
                        String username = (String) context.getFromSharedPreferences("com.syrora.jiatianxia_userinfo", "curUserName");
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("cmd", 1043);
                        if (StringUtil.isEmpty(username)) {
                            // Both branches clear the socket's target user name, finish the
                            // activity and then call Logout; they differ only in the server
                            // notice.
                            SocketServer.setToUsername("");
                            context.finish();
                            XHCAppConfig.Logout(context, null);
                        } else {
                            SocketServer.setToUsername("");
                            data.put("username", username);
                            // Blanks this user's entry in the "hostconnect" preferences, keyed by
                            // the user name.
                            context.putInSharedPreferences("hostconnect", username, "");
                            // Sends command 1043 with the user name through the overload that
                            // takes no callback, so no reply is awaited.
                            RemoteControlUtils.getInstance().sendDataToRemoteServer(data);
                            context.finish();
                            XHCAppConfig.Logout(context, null);
                        }
                    }
                }
                break;
            //系统更新
            case R.id.system_update:
                LogUtil.e("tmn11=>","==CONTROL_TYPE==>"+GlobalConstant.CONTROL_TYPE);
                // Only CONTROL_TYPE 1 opens the host update screen; any other value shows the
                // toast below.
                if (GlobalConstant.CONTROL_TYPE==1) {
                    // Replaces the content of the fragment_about container and adds the step to
                    // the back stack, so Back returns to this page.
                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.fragment_about, new AboutUpdateFragment())
                            .addToBackStack(null)
                            .commit();
                }else {
                    ToastUtil.showLong(getContext(),XHCApplication.getStringResources(R.string.host_nonsupport_updata));//当前主机不支持系统更新功能
                }

                break;
        }
    }
}
