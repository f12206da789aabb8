/*
 * Screen that sends infrared TV commands for one device. onCreate takes the DevicesInfoEntity
 * passed in the "devEntity" intent extra, shows its name, and reads an optional remote_id from the
 * device's dev_additional JSON. When a remote_id is present, getAllkey asks DeviceManageUtils for
 * the keys learned on that remote and fills keys when the reply arrives. Taps go through onClick
 * or onTVNumClick to sendCMD, which pairs a Config command with a key index. Without a remote_id
 * the command is sent straight away; otherwise it is sent only if isLearned finds that index's
 * mapped key id in keys.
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
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * binding context
     */
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View returnView;
    /**
     * Serves both as the power button and as the on/off indicator that setOnOff swaps between two
     * images.
     */
    @ViewInject(id = R.id.iv_top_add, click = "onClick")
    ImageView iv_top_add;
    @ViewInject(id = R.id.ly_tv_menu, click = "onClick")
    PercentLinearLayout ly_tv_menu;
    @ViewInject(id = R.id.ly_tv_return, click = "onClick")
    PercentLinearLayout ly_tv_return;
    @ViewInject(id = R.id.ly_tv_more, click = "onClick")
    PercentLinearLayout ly_tv_more;
    @ViewInject(id = R.id.ly_tv_mute, click = "onClick")
    PercentLinearLayout ly_tv_mute;

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.btn_tv_av, click = "onClick")
    Button btn_tv_av;
    /**
     * Opens the digit popup through showDefineDialog instead of sending a command.
     */
    @ViewInject(id = R.id.btn_tv_num, click = "onClick")
    Button btn_tv_num;
    /**
     * The digit buttons are routed to onTVNumClick rather than onClick, so their ids are handled
     * in that switch.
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
     * Learned keys for remote_id. This stays null until a matching success reply arrives, so
     * isLearned answers false for every key until then.
     */
    private ArrayList<KeyItem> keys;

    /**
     * global object
     */

    private DevicesInfoEntity devEntity;
    @ViewInject(id = R.id.btn_tv_vol_add, click = "onClick")
    Button btn_tv_vol_add;
    @ViewInject(id = R.id.btn_tv_vol_sub, click = "onClick")
    Button btn_tv_vol_sub;
    @ViewInject(id = R.id.btn_tv_ch_add, click = "onClick")
    Button btn_tv_ch_add;
    @ViewInject(id = R.id.btn_tv_ch_sub, click = "onClick")
    Button btn_tv_ch_sub;


    /**
     * Replaced by each showDefineDialog call and set back to null after the popup's return key
     * closes it.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Power icon state. It starts false in initViews and only changes through setOnOff.
     */
    private boolean is_open;

    /**
     * -1 means dev_additional held no usable remote_id, and that value selects the direct-send
     * path in sendCMD.
     */
    private int remote_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_control_tv);

        initViews();
        devEntity = ((DevicesInfoEntity) getIntent().getSerializableExtra("devEntity"));

        // Any exception here is printed and leaves remote_id at -1, so the screen falls back to
        // sending without a learned-key check. Examples are a missing extra, non-JSON
        // dev_additional, or a non-integer remote_id.
        try {
            tvTitle.setText(devEntity.getDev_name());
            JSONObject json = new JSONObject(devEntity.getDev_additional());
            if (json.has("remote_id"))
                remote_id = json.getInt("remote_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The learned-key list is only fetched when a remote is configured, because only that path
        // of sendCMD consults it.
        if (remote_id != -1) {
            getAllkey();
        }

    }

    public void getAllkey() {
        // 获取当前红外转发器所有学习的按键值
        DeviceManageUtils mDeviceManageUtils = new DeviceManageUtils(this);
        // The request is asynchronous. keys is filled later in onSuccess, so taps made before the
        // reply see no learned keys.
        mDeviceManageUtils.getAllKeysByRemoteId(devEntity.getDev_additional(), devEntity.getDev_net_addr(), devEntity.getDev_id(), remote_id,
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        try {
                            if (data != null) {
                                // The reply is expected as a JSON string. A non-string or
                                // malformed reply ends in the catch block with keys unchanged.
                                JSONObject msg = new JSONObject((String) data);
                                LogUtil.e("chb11=>", "=jsonArray::=>" + msg.getString("result"));
                                if (!msg.has("dev_id")) return;
                                // The reply must carry this device's dev_id and a "success"
                                // result. For example, a reply for another dev_id is ignored and
                                // keys keeps its previous value.
                                if ((msg.getInt("dev_id") == devEntity.getDev_id()) && "success".equals(msg.getString("result"))) {
                                    JSONArray jsonArray = msg.getJSONArray("keys_id");
                                    // fastjson maps each object of the keys_id array to a KeyItem,
                                    // whose key_id is what isLearned compares.
                                    keys = (ArrayList<KeyItem>) JSON.parseArray(jsonArray.toString(), KeyItem.class);
                                }
                            } else {
                                // A null reply only shows an error toast, and keys is left as it
                                // was.
                                ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errormsg, Object data2) {
                        // Failures are only logged, so sendCMD will keep asking the user to learn
                        // keys.
                        LogUtil.e("chb11=>", "=errormsg::data2=>" + data2);
                    }
                });
    }

    @Override
    protected void initViews() {
        //设置默认视图
        is_open = false;
        // The open image pairs with is_open false, so the first setOnOff call switches to the
        // close image.
        iv_top_add.setImageResource(R.drawable.air_con_open);

    }

    @Override
    protected void registerListeners() {

    }


    /**
     * Each case except back and the digit-pad button passes a Config command and an index into
     * GlobalConstant.irTvKeyValueLink.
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
            case R.id.iv_top_add:
                // Power uses index 0. On the no-remote_id path it also flips the on/off icon.
                sendCMD(Config.TV_POWER, 0);
                break;
            case R.id.btn_tv_av:
                sendCMD(Config.TV_SIGNAL, 31);
                break;
            case R.id.ly_tv_mute:
                sendCMD(Config.TV_MUTE, 14);
                break;
            case R.id.btn_tv_vol_add:
                sendCMD(Config.TV_VOL_UP, 3);
                break;
            case R.id.btn_tv_vol_sub:
                sendCMD(Config.TV_VOL_DOWN, 4);
                break;
            case R.id.btn_tv_ch_add:
                sendCMD(Config.TV_CHANNEL_UP, 1);
                break;
            case R.id.btn_tv_ch_sub:
                sendCMD(Config.TV_CHANNEL_DOWN, 2);
                break;
            case R.id.ly_tv_menu:
                sendCMD(Config.TV_MENU, 15);
                break;
            case R.id.ly_tv_more:
                sendCMD(Config.TV_HOME_PAGE, 17);
                break;
            case R.id.ly_tv_return:
                sendCMD(Config.TV_RETURN, 16);
                break;
            case R.id.btn_tv_up:
                sendCMD(Config.TV_MENU_UP, 77);
                break;
            case R.id.btn_tv_down:
                sendCMD(Config.TV_MENU_DOWN, 78);
                break;
            case R.id.btn_tv_left:
                sendCMD(Config.TV_MENU_LEFT, 79);
                break;
            case R.id.btn_tv_right:
                sendCMD(Config.TV_MENU_RIGHT, 80);
                break;
            case R.id.btn_tv_ok:
                sendCMD(Config.TV_MENU_OK, 12);
                break;

        }
    }


    /**
     * Digits map to indexes 20 to 29 (0 → 20, 9 → 29), and the more button maps to 30.
     */
    public void onTVNumClick(View view) {
        switch (view.getId()) {
            // Besides sending return, this closes the popup if it is showing and drops the
            // reference.
            case R.id.btn_tv_num_return:
                sendCMD(Config.TV_RETURN, 16);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                break;
            case R.id.btn_tv_num_0:
                sendCMD(Config.TV_ZERO, 20);
                break;

            case R.id.btn_tv_num_1:
                sendCMD(Config.TV_ONE, 21);
                break;
            case R.id.btn_tv_num_2:
                sendCMD(Config.TV_TWO, 22);
                break;
            case R.id.btn_tv_num_3:
                sendCMD(Config.TV_THREE, 23);
                break;
            case R.id.btn_tv_num_4:
                sendCMD(Config.TV_FOUR, 24);
                break;
            case R.id.btn_tv_num_5:
                sendCMD(Config.TV_FIVE, 25);
                break;
            case R.id.btn_tv_num_6:
                sendCMD(Config.TV_SIX, 26);
                break;
            case R.id.btn_tv_num_7:
                sendCMD(Config.TV_SEVEN, 27);
                break;
            case R.id.btn_tv_num_8:
                sendCMD(Config.TV_EIGHT, 28);
                break;
            case R.id.btn_tv_num_9:
                sendCMD(Config.TV_NINE, 29);
                break;
            case R.id.btn_tv_num_more:
                sendCMD(Config.TV_PER, 30);
                break;

        }
    }

    /**
     * Flips the icon and the flag together. For example, from is_open false it shows the close
     * image and sets is_open to true.
     */
    private void setOnOff() {
        if (is_open) {
            iv_top_add.setImageDrawable(getResources().getDrawable(R.drawable.air_con_open));
            is_open = false;
        } else {
            iv_top_add.setImageDrawable(getResources().getDrawable(R.drawable.air_con_close));
            is_open = true;
        }
    }

    /**
     * Sends cmd through ControlIrDevUtil either unconditionally (no remote_id) or only after index
     * is resolved to a learned key id.
     */
    private void sendCMD(int cmd, int index) {
        if (remote_id == -1) {
            if (cmd == Config.TV_POWER) setOnOff();

            // The dialog is shown before sending here, with 1000 where the learned path passes
            // 2000.
            showProgressDialog(getString(R.string.realplay_loading), 1000, false);
            ControlIrDevUtil.sendCMD(this, devEntity, cmd);
        } else {
            // For example, volume up passes index 3; the key id that irTvKeyValueLink maps 3 to
            // must appear in keys, otherwise a toast asks the user to learn the key. The command
            // sent is still cmd, not that key id.
            if (isLearned(GlobalConstant.irTvKeyValueLink.get(index))) {
                ControlIrDevUtil.sendCMD(this, devEntity, cmd);
                showProgressDialog(getString(R.string.realplay_loading), 2000, false);
            } else ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
        }
    }

    /**
     * Linear scan over keys with no early exit. A null or empty list gives false, and duplicate
     * key ids still give true.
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
     * Builds a new focusable PopupWindow on every call. Its width is 85% of the display width,
     * truncated to int (for example 1080 → 918), and its height wraps the content.
     */
    private void showDefineDialog() {
        int popwindow_width;
        int popwindow_height;
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_tv_control, null);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        popwindow_width = (int) (width * 0.85);
        popwindow_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(mView, popwindow_width,
                popwindow_height, true);
        // tvTitle only supplies the window to attach to. The popup is centred with zero offsets.
        mPopupWindow.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
    }

}
