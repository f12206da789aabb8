/*
 * Remote-control screen for an audio device whose buttons each map to a Config command code and a
 * numeric key. onCreate inflates the layout, hides the top-bar add icon, reads the device from the
 * intent and pulls remote_id out of its extra JSON. When a remote_id is found, getAllkey loads the
 * learned keys asynchronously. sendCMD then sends the Config code directly or, for a learned
 * remote, only after the numeric key, translated through GlobalConstant.iirAudKeyValueLink, is
 * found among the learned keys.
 */
package com.syrora.jiatianxia.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class AudioControlActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.btn_tv_vol_add)
    Button btn_tv_vol_add;
    @ViewInject(click = "onClick", id = R.id.btn_tv_vol_sub)
    Button btn_tv_vol_sub;
    @ViewInject(click = "onClick", id = R.id.btn_mute)
    Button btn_mute;
    @ViewInject(click = "onClick", id = R.id.btn_menu)
    Button btn_menu;
    @ViewInject(click = "onClick", id = R.id.btn_tv_up)
    Button btn_tv_up;
    @ViewInject(click = "onClick", id = R.id.btn_tv_down)
    Button btn_tv_down;
    @ViewInject(click = "onClick", id = R.id.btn_tv_left)
    Button btn_tv_left;
    @ViewInject(click = "onClick", id = R.id.btn_tv_right)
    Button btn_tv_right;
    @ViewInject(click = "onClick", id = R.id.btn_tv_ok)
    Button btn_tv_ok;
    @ViewInject(click = "onClick", id = R.id.btn_on_off)
    Button btn_on_off;
    @ViewInject(id = R.id.iv_top_add)
    ImageView iv_top_add;

    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View returnView; // 返回Button

    private DevicesInfoEntity devEntity;

    /**
     * -1 means commands go out without the learned-key check; otherwise it holds dev_additional's
     * remote_id.
     */
    private int remote_id = -1;

    /**
     * Null until getAllkey succeeds, so learned-mode presses before then only show the copy-learn
     * toast.
     */
    private ArrayList<KeyItem> keys;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_control_audio);
        // initViews only hides a view, so it does not need devEntity, which is read afterwards.
        initViews();

        devEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("devEntity");
        tvTitle.setText(devEntity.getDev_name());
        // Malformed dev_additional leaves remote_id at -1, and no key list is fetched.
        try {
            JSONObject addjson = new JSONObject(devEntity.getDev_additional());
            if (addjson.has("remote_id")) {
                remote_id = addjson.getInt("remote_id");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (remote_id != -1) {
            getAllkey();
        }

    }

    /**
     * The reply is a JSON string; keys is replaced only when its dev_id equals this device's id
     * and result is success, and a null reply shows the data-error toast.
     */
    public void getAllkey() {
        new DeviceManageUtils(this).getAllKeysByRemoteId(devEntity.getDev_additional(), devEntity.getDev_net_addr(),
                devEntity.getDev_id(), remote_id, new RecvierCallBack() {

            @Override
            public void onSuccess(Object data2) {

                try {
                    if (data2 == null) {
                        ToastUtil.showLong(context,
                                context.getResources().getString(R.string.tips_data_error));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject((String) data2);
                    LogUtil.e("chb11=>", "=jsonArray::=>" + jsonObject.getString("result"));
                    if (!jsonObject.has("dev_id")) {
                        return;
                    }
                    int irdevId = jsonObject.getInt("dev_id");
                    if (irdevId == devEntity.getDev_id()) {
                        if ("success".equals(jsonObject.getString("result"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("keys_id");
                            keys = (ArrayList<KeyItem>) JSON.parseArray(jsonArray
                                    .toString(), KeyItem.class);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String errormsg, Object data2) {

                LogUtil.e("chb11=>", "=errormsg::data2=>" + data2);
            }
        });

    }

    @Override
    protected void initViews() {

        iv_top_add.setVisibility(View.GONE);

    }

    @Override
    protected void registerListeners() {

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_tv_vol_add: // 音量+

                // The second number is not what gets sent; it is the key looked up in
                // iirAudKeyValueLink for the learned check.
                sendCMD(Config.AUDIO_VOL_UP, 3);

                break;
            case R.id.btn_tv_vol_sub: // 音量-

                sendCMD(Config.AUDIO_VOL_DOWN, 4);
                break;
            case R.id.btn_mute: // 静音

                sendCMD(Config.AUDIO_MUTE, 14);

                break;
            case R.id.btn_menu: // 菜单

                sendCMD(Config.AUDIO_MENU, 15);

                break;
            case R.id.btn_tv_up:// 方向键上

                sendCMD(Config.AUDIO_MENU_UP, 77);

                break;
            case R.id.btn_tv_down:// 方向键下

                sendCMD(Config.AUDIO_MENU_DOWN, 78);

                break;
            case R.id.btn_tv_left:// 方向键左

                sendCMD(Config.AUDIO_MENU_LEFT, 79);

                break;
            case R.id.btn_tv_right:// 方向键右

                sendCMD(Config.AUDIO_MENU_RIGHT, 80);
                break;
            case R.id.btn_tv_ok:// OK键

                sendCMD(Config.AUDIO_MENU_OK, 12);

                break;
            case R.id.btn_on_off:// 电源开关

                sendCMD(Config.AUDIO_POWER, 0);

                break;
            case R.id.lv_left_tab:
                finish();
                break;
        }

    }

    /**
     * In both paths the Config code p is what gets sent; remote_id only adds the learned check and
     * lengthens the progress dialog from 1 to 2 seconds. The dialog is shown before sending
     * without a remote and after sending with one.
     */
    private void sendCMD(int p, int key) {
        if (remote_id == -1) {
            showProgressDialog(getString(R.string.realplay_loading), 1000L, false);
            ControlIrDevUtil.sendCMD(this, devEntity, p);
        } else {
            // Translates the button's number into a learned key id before searching the list.
            if (isLearned(GlobalConstant.iirAudKeyValueLink.get(key))) {
                ControlIrDevUtil.sendCMD(this, devEntity, p);
                showProgressDialog(getString(R.string.realplay_loading), 2000L, false);
            } else {
                ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
                return;

            }
        }
    }

    /**
     * Linear scan for a matching key id; returns false while keys is null.
     */
    private boolean isLearned(int key) {
        if (keys != null) {
            for (int i = 0, k = keys.size(); i < k; i++) {
                if (key == keys.get(i).getKey_id()) {
                    return true;
                }
            }
        }
        return false;
    }


}
