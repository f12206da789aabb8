/*
 * Screen that sends infrared commands to a TV set-top box. onCreate takes the DevicesInfoEntity
 * from the "devEntity" intent extra, shows its name, and reads an optional remote_id from
 * dev_additional. If one is found, getAllkey fetches the keys learned on that remote into keys.
 * Button taps reach sendCMD through onClick or onTVNumClick with a Config TV_TOP command and a key
 * index. With no remote_id every command is sent directly; otherwise only keys whose index maps,
 * through GlobalConstant.iirJingdingheKeyValueLink, to a learned key id are sent.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.ir.remoteui.KeyItem;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.Config;
import com.syrora.jiatianxia.utils.ControlIrDevUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvTopBoxControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * binding context
     */
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View returnView;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.btn_tv_num, click = "onClick")
    Button btn_tv_num;
    /**
     * Unlike the other buttons, this field's annotation names no click handler; initViews attaches
     * the listener instead.
     */
    @ViewInject(id = R.id.btn_replay1)
    Button btn_replay1;
    /**
     * Digit buttons go to onTVNumClick, whose switch holds their index mapping.
     */
    @ViewInject(id = R.id.btn_tv_num_1, click = "onTVNumClick")
    Button btn_tv_num_1;
    @ViewInject(id = R.id.btn_tv_num_2, click = "onTVNumClick")
    Button btn_tv_num_2;
    @ViewInject(id = R.id.btn_tv_num_3, click = "onTVNumClick")
    Button btn_tv_num_3;
    @ViewInject(id = R.id.btn_tv_num_4, click = "onTVNumClick")
    Button btn_tv_num_4;
    @ViewInject(id = R.id.btn_tv_num_5, click = "onTVNumClick")
    Button btn_tv_num_5;
    @ViewInject(id = R.id.btn_tv_num_6, click = "onTVNumClick")
    Button btn_tv_num_6;
    @ViewInject(id = R.id.btn_tv_num_7, click = "onTVNumClick")
    Button btn_tv_num_7;
    @ViewInject(id = R.id.btn_tv_num_8, click = "onTVNumClick")
    Button btn_tv_num_8;
    @ViewInject(id = R.id.btn_tv_num_9, click = "onTVNumClick")
    Button btn_tv_num_9;
    @ViewInject(id = R.id.btn_tv_num_0, click = "onTVNumClick")
    Button btn_tv_num_0;
    @ViewInject(id = R.id.btn_menu, click = "onClick")
    Button btn_menu;
    @ViewInject(id = R.id.btn_mute, click = "onClick")
    Button btn_mute;
    @ViewInject(id = R.id.btn_return, click = "onClick")
    Button btn_return;
    @ViewInject(id = R.id.btn_tv_vol_add, click = "onClick")
    Button btn_tv_vol_add;
    @ViewInject(id = R.id.btn_tv_vol_sub, click = "onClick")
    Button btn_tv_vol_sub;
    @ViewInject(id = R.id.btn_tv_ch_add, click = "onClick")
    Button btn_tv_ch_add;
    @ViewInject(id = R.id.btn_tv_ch_sub, click = "onClick")
    Button btn_tv_ch_sub;
    @ViewInject(id = R.id.btn_tv_left, click = "onClick")
    Button btn_tv_left;
    @ViewInject(id = R.id.btn_tv_right, click = "onClick")
    Button btn_tv_right;
    @ViewInject(id = R.id.btn_tv_up, click = "onClick")
    Button btn_tv_up;
    @ViewInject(id = R.id.btn_tv_down, click = "onClick")
    Button btn_tv_down;
    @ViewInject(id = R.id.btn_tv_ok, click = "onClick")
    Button btn_tv_ok;
    /**
     * Power for this screen; it sends index 19 and has no icon to toggle.
     */
    @ViewInject(id = R.id.btn_on_off, click = "onClick")
    Button btn_on_off;

    /**
     * The shared top-bar icon is hidden on this screen in initViews.
     */
    @ViewInject(id = R.id.iv_top_add, click = "onClick")
    ImageView iv_top_add;


    /**
     * global object
     */
    private DevicesInfoEntity devEntity;
    private PopupWindow mPopupWindow = null;
    /**
     * Learned keys for remote_id. This stays null until a matching success reply, so isLearned
     * returns false for every key before then.
     */
    private ArrayList<KeyItem> keys;

    /**
     * Stays -1 unless dev_additional parses and holds "remote_id". -1 makes sendCMD skip the
     * learned-key check.
     */
    private int remote_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_control_tvtopbox);
        initViews();
        devEntity = ((DevicesInfoEntity) getIntent().getSerializableExtra("devEntity"));
        tvTitle.setText(devEntity.getDev_name());
        // Only JSONException is caught, for example non-JSON dev_additional or a non-integer
        // remote_id, and it leaves remote_id at -1.
        try {
            JSONObject json = new JSONObject(devEntity.getDev_additional());
            if (json.has("remote_id"))
                remote_id = json.getInt("remote_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Learned keys are only needed, and only fetched, when a remote is configured.
        if (remote_id != -1) {
            getAllkey();
        }

    }

    public void getAllkey() {
        // 获取当前红外转发器所有学习的按键值
        DeviceManageUtils mDeviceManageUtils = new DeviceManageUtils(this);
        // Asynchronous. keys is set later in onSuccess, so taps before the reply are treated as
        // unlearned.
        mDeviceManageUtils.getAllKeysByRemoteId(devEntity.getDev_additional(), devEntity.getDev_net_addr(), devEntity.getDev_id(), remote_id,
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        try {
                            if (data != null) {
                                JSONObject msg = new JSONObject((String) data);
                                LogUtil.e("chb11=>", "=jsonArray::=>" + msg.getString("result"));
                                // Replies without dev_id are dropped silently.
                                if (!msg.has("dev_id")) return;
                                // Both checks must pass: the dev_id must equal this device's and
                                // result must be "success". Otherwise keys keeps its previous
                                // value.
                                if ((msg.getInt("dev_id") == devEntity.getDev_id()) && "success".equals(msg.getString("result"))) {
                                    JSONArray jsonArray = msg.getJSONArray("keys_id");
                                    // fastjson turns each keys_id entry into a KeyItem whose
                                    // key_id isLearned compares against.
                                    keys = (ArrayList<KeyItem>) JSON.parseArray(jsonArray.toString(), KeyItem.class);
                                }
                            } else {
                                // A null reply shows an error toast, and keys is unchanged.
                                ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errormsg, Object data2) {
                        // Only logged, so unlearned-key toasts keep appearing.
                        LogUtil.e("chb11=>", "=errormsg::data2=>" + data2);
                    }
                });
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        // Wires this button by hand because its injection names no click handler; its taps then
        // reach the replay case in onClick.
        btn_replay1.setOnClickListener(this);
        // The set-top box uses btn_on_off for power, so the top icon is hidden.
        iv_top_add.setVisibility(View.GONE);
    }


    /**
     * Every case except back and the digit-pad button passes a Config TV_TOP command and an index
     * for iirJingdingheKeyValueLink.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.btn_tv_num:
                showDefineDialog();
                break;
            case R.id.btn_tv_vol_add:
                sendCMD(Config.TV_TOP_VOL_UP, 3);
                break;
            case R.id.btn_tv_vol_sub:
                sendCMD(Config.TV_TOP_VOL_DOWN, 4);
                break;
            case R.id.btn_tv_ch_add:
                sendCMD(Config.TV_TOP_CHANNEL_UP, 1);
                break;
            case R.id.btn_tv_ch_sub:
                sendCMD(Config.TV_TOP_CHANNEL_DOWN, 2);
                break;
            case R.id.btn_on_off:
                sendCMD(Config.TV_TOP_POWER, 19);
                break;
            case R.id.btn_mute:
                sendCMD(Config.TV_TOP_MUTE, 14);
                break;
            case R.id.btn_menu:
                sendCMD(Config.TV_TOP_MENU, 15);
                break;
            case R.id.btn_return:
                sendCMD(Config.TV_TOP_RETURN, 16);
                break;
            // Handled the same as btn_menu, with index 15.
            case R.id.ly_tv_menu:
                sendCMD(Config.TV_TOP_MENU, 15);
                break;
            case R.id.btn_tv_up:
                sendCMD(Config.TV_TOP_MENU_UP, 77);
                break;
            case R.id.btn_tv_down:
                sendCMD(Config.TV_TOP_MENU_DOWN, 78);
                break;
            case R.id.btn_tv_left:
                sendCMD(Config.TV_TOP_MENU_LEFT, 79);
                break;
            case R.id.btn_tv_right:
                sendCMD(Config.TV_TOP_MENU_RIGHT, 80);
                break;
            case R.id.btn_tv_ok:
                sendCMD(Config.TV_TOP_MENU_OK, 12);
                break;
            // Replay sends index 81 and then writes a log line.
            case R.id.btn_replay1:
                sendCMD(Config.TV_TOP_REPLAY, 81);
                LogUtil.e("chb11=>","=10::=>");
                break;
        }
    }


    /**
     * Digits 0 to 9 map to indexes 20 to 29 (for example 7 → 27), and the more button maps to 30.
     */
    public void onTVNumClick(View view) {
        switch (view.getId()) {
            // Return also dismisses a showing popup and clears mPopupWindow.
            case R.id.btn_tv_num_return:
                sendCMD(Config.TV_TOP_RETURN, 16);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                break;
            case R.id.btn_tv_num_0:
                sendCMD(Config.TV_TOP_ZERO, 20);
                break;

            case R.id.btn_tv_num_1:
                sendCMD(Config.TV_TOP_ONE, 21);
                break;
            case R.id.btn_tv_num_2:
                sendCMD(Config.TV_TOP_TWO, 22);
                break;
            case R.id.btn_tv_num_3:
                sendCMD(Config.TV_TOP_THREE, 23);
                break;
            case R.id.btn_tv_num_4:
                sendCMD(Config.TV_TOP_FOUR, 24);
                break;
            case R.id.btn_tv_num_5:
                sendCMD(Config.TV_TOP_FIVE, 25);
                break;
            case R.id.btn_tv_num_6:
                sendCMD(Config.TV_TOP_SIX, 26);
                break;
            case R.id.btn_tv_num_7:
                sendCMD(Config.TV_TOP_SEVEN, 27);
                break;
            case R.id.btn_tv_num_8:
                sendCMD(Config.TV_TOP_EIGHT, 28);
                break;
            case R.id.btn_tv_num_9:
                sendCMD(Config.TV_TOP_NINE, 29);
                break;
            case R.id.btn_tv_num_more:
                sendCMD(Config.TV_TOP_PER, 30);
                break;

        }
    }

    /**
     * Without a remote_id the command is sent at once. With one, the index must first resolve to a
     * learned key id, or the user gets a toast to learn the key.
     */
    private void sendCMD(int cmd, int index) {
        if (remote_id == -1) {
            // The dialog comes before the send here, with 1000 where the learned path passes 2000.
            showProgressDialog(getString(R.string.realplay_loading), 1000, false);
            ControlIrDevUtil.sendCMD(this, devEntity, cmd);

        } else {
            // For example, channel up passes index 2; iirJingdingheKeyValueLink.get(2) must match
            // some KeyItem key_id. The Config command, not the key id, is what ControlIrDevUtil
            // sends.
            if (isLearned(GlobalConstant.iirJingdingheKeyValueLink.get(index))) {
                ControlIrDevUtil.sendCMD(this, devEntity, cmd);
                showProgressDialog(getString(R.string.realplay_loading), 2000, false);
            } else ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
        }

    }

    /**
     * Scans every entry without breaking early. A null or empty list yields false, and repeated
     * key ids still yield true.
     */
    private boolean isLearned(int key_id) {
        boolean is = false;
        if (keys != null) {
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                if (key_id == keys.get(i).getKey_id()) is = true;
            }
        }
        return is;
    }

    /**
     * Each call creates a new focusable PopupWindow that is 85% of the display width, cast down to
     * int (for example 720 → 612), and wraps the content height.
     */
    private void showDefineDialog() {
        int popwindow_width;
        int popwindow_height;
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_tv_control, null);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        popwindow_width = (int) (width * 0.85);
        popwindow_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(mView, popwindow_width,
                popwindow_height, true);
        // tvTitle only provides the window to show in. Gravity.CENTER with zero offsets centres
        // the popup on screen.
        mPopupWindow.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
    }

}
