/*
 * Air-conditioner remote screen that keeps power, mode, fan speed and temperature as local state,
 * draws them as icons, and turns each control press into a command. initViews takes the device and
 * an optional saved state from the intent, reads remote_id from the device's extra JSON, and
 * passes the state to initData, which draws it and, for a learned remote, fetches the learned key
 * list. Control presses that change state go through sendCMD(p, key): without remote_id the p code
 * is used, otherwise the key is used only if it appears in keys. sendCMD(int) snapshots the state
 * into func_value, which the save button returns to the caller.
 */
package com.syrora.jiatianxia.activity.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.ir.SyroraManager;
import com.syrora.ir.remoteui.KeyItem;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; onClick switches on the ids of the views annotated with click =
 * "onClick".
 */
public class AirControlActivity2 extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.iv_temp_one)
    ImageView ivTempOne;// 温度第一为，十位
    @ViewInject(id = R.id.iv_temp_two)
    ImageView ivTempTwo;// 温度第二位，个位
    /**
     * The power toggle sits in the title bar's iv_top_add slot; its image is air_con_open when
     * conoff is 0 and air_con_close otherwise.
     */
    @ViewInject(id = R.id.iv_top_add, click = "onClick")
    ImageView ivPower;
    @ViewInject(id = R.id.iv_air_mode)
    ImageView ivAirMode;// 显示空调当前模式的ImageView
    @ViewInject(id = R.id.iv_air_wind_speed)
    ImageView ivAirWindSpeed;// 空调当前风速ImaveView

    @ViewInject(id = R.id.btn_air_temp_sub, click = "onClick")
    Button btnAirTempSub;// 降温按钮
    @ViewInject(id = R.id.btn_air_temp_add, click = "onClick")
    Button btnAirTempAdd;// 升温按钮
    @ViewInject(id = R.id.btn_air_mode, click = "onClick")
    Button btnAirMode;// 空调模式按钮
    @ViewInject(id = R.id.btn_air_wind_speed, click = "onClick")
    Button btnAirWindSpeed; // 空调风速按钮

    private DevicesInfoEntity devEntity;
    /**
     * -1 means no learned remote; any other value, read from dev_additional, makes sendCMD and the
     * temperature buttons depend on the learned key list.
     */
    private int remote_id = -1;

    @ViewInject(id = R.id.btn_save1, click = "onClick")
    Button btn_save1; // 保存空调参数

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View returnView; // 返回Button

    /**
     * Learned keys of the remote, filled asynchronously by getAllkey; while this is null,
     * isLearned returns false, so learned-mode presses only show the copy-learn toast.
     */
    private ArrayList<KeyItem> keys;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircondition_control);
        initViews();
    }

    /**
     * Asks for camera and external-storage write access together, only on API 23 and above and
     * only when camera access is missing, with request code 1.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //权限还没有授予
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请一个权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                //权限已经被授予，在这里直接写要执行的相应方法即可
                Log.i("MainActivity", "已经获取了权限");
            }
        } else {
            //6.0才用动态权限
            Log.i("MainActivity", "这个说明系统版本在6.0之下，不需要动态获取权限。");
        }
    }

    /**
     * Parses the stored state and redraws every indicator from it; if the string is empty or a key
     * fails to parse, the fields keep their defaults or whatever values were read before the
     * failure.
     */
    private void initData(String functionValue) {
        if (!TextUtils.isEmpty(functionValue)) {
            try {
                JSONObject func = new JSONObject(functionValue);
                cwind = func.getInt("cwind");
                conoff = func.getInt("conoff");
                cmode = func.getInt("cmode");
                ctemp = func.getInt("ctemp");
                // The stored temperature is an offset: 10 in the JSON becomes 26 here, and sendCMD
                // subtracts 16 again on the way out.
                ctemp = ctemp + 16;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //set Temp show
        setTempShow(ctemp);
        if (conoff == 0) {
            ivPower.setImageDrawable(getResources().getDrawable(R.drawable.air_con_open));
        } else {
            ivPower.setImageDrawable(getResources().getDrawable(R.drawable.air_con_close));
        }
        // set Mode show
        ivAirMode.setBackgroundResource(modeDrawableIds[cmode]);// 模式图片

        // set wind show
        ivAirWindSpeed.setBackgroundResource(windSpeedDrawableIds[cwind]);// 风速图片

        // The learned key list is needed only when commands go through a learned remote.
        if (remote_id != -1) {
            getAllkey();
        }
    }

    /**
     * Called from onCreate right after setContentView; the devEntity extra must be present, since
     * its name, id and extra JSON are read directly.
     */
    @Override
    protected void initViews() {
        devEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("devEntity");
        String functionValue = getIntent().getStringExtra("funValue");

        // A funValue extra marks entry from scene linkage: the save button appears and sendCMD
        // only records state. Otherwise the last state stored for this device id is loaded from
        // SyroraManager.
        if (functionValue != null) {
            btn_save1.setVisibility(View.VISIBLE);
            fromLink = true;
        } else {
            btn_save1.setVisibility(View.GONE);
            fromLink = false;
            functionValue = SyroraManager.getInstance().getAirFuncValueById(devEntity.getDev_id());
        }

        // Malformed or missing dev_additional leaves remote_id at -1, so the screen sends plain
        // command codes.
        try {
            JSONObject addjson = new JSONObject(devEntity.getDev_additional());
            LogUtil.e("chb112=>", "=getDev_additional==>" + devEntity.getDev_additional());
            if (addjson.has("remote_id")) {
                remote_id = addjson.getInt("remote_id");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tvTitle.setText(devEntity.getDev_name());
        initData(functionValue);
    }

    @Override
    protected void registerListeners() {
    }

    /**
     * Indexed by a single decimal digit in setTempShow.
     */
    int[] numIcon = {R.drawable.lcd_num_0, R.drawable.lcd_num_1, R.drawable.lcd_num_2, R.drawable.lcd_num_3,
            R.drawable.lcd_num_4, R.drawable.lcd_num_5, R.drawable.lcd_num_6, R.drawable.lcd_num_7, R.drawable.lcd_num_8,
            R.drawable.lcd_num_9};// 温度显示的所有十位或个位icon

    private int conoff = 1; // 电源模式0/打开,1/关闭 (根据实际的相反)
    private int cwind = 0; // 风速0:自动 1/低风速,2/中风速,3/高风速
    private int ctemp = 26; // 温度16-30
    /**
     * Never reassigned in this class, so it is always written into the JSON as 0.
     */
    private int cwindaddr = 0;
    private int cmode = 0;// 0:自动 1:制冷 2:抽湿 3:送风 4:制热
    private int ckey;

    /**
     * Order follows cmode: auto, cooling, dry, fan, heating.
     */
    private int[] modeDrawableIds = {R.drawable.air_con_auto, R.drawable.air_con_cold, R.drawable.air_con_dry,
            R.drawable.air_con_tongfeng, R.drawable.air_con_warm};
    /**
     * Index 0 reuses the auto-mode icon for automatic fan speed.
     */
    private int[] windSpeedDrawableIds = {R.drawable.air_con_auto, R.drawable.air_wind_speed_low,
            R.drawable.air_wind_speed_mid, R.drawable.air_wind_speed_hig};

    private boolean fromLink = false; // 这个标志是判断是否从情景连动中进入的此界面


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_air_mode:// 控制模式
                LogUtil.e("chb11=>", "==模式==");
                // Cycles through 0 to 4 and wraps back to 0; every mode is sent with p = 1 plus
                // its own key number.
                cmode = (cmode + 1) % 5;
                ivAirMode.setBackgroundResource(modeDrawableIds[cmode]);// 模式图片

                switch (cmode) {
                    case 0: // 自动
                        sendCMD(1, 44);
                        break;
                    case 1: // 制冷
                        sendCMD(1, 40);
                        break;
                    case 2: // 抽湿
                        sendCMD(1, 42);
                        break;
                    case 3: // 送风
                        sendCMD(1, 35);
                        break;
                    case 4: // 制热
                        sendCMD(1, 41);
                        break;

                    default:
                        break;
                }

                break;
            case R.id.btn_air_temp_sub: // 温度减

                // At 16 the value is not changed; with a learned remote, modes other than cooling
                // (1) and heating (4) get the mode-status toast instead of the too-low one.
                if (ctemp <= 16) {
                    if (remote_id != -1) {
                        if (cmode != 1 && cmode != 4) {
                            ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
                            break;
                        }
                        ToastUtil.showLong(this, getString(R.string.tip_temp_too_low));
                    } else {
                        ToastUtil.show(context, R.string.tip_temp_too_low);
                    }

                } else {
                    // Decremented first so the key numbers use the new value: going from 17 to 16
                    // sends key 29 + 16 = 45 in cooling and 44 + 16 = 60 in heating.
                    ctemp--;
                    if (remote_id != -1) {
                        if (cmode == 1) {
                            setTempShow(ctemp);
                            sendCMD(ctemp - 16, 29 + ctemp);
                        } else if (cmode == 4) {
                            setTempShow(ctemp);
                            sendCMD(ctemp - 16, 44 + ctemp);
                        } else {
                            // Learned mode sends temperature only in cooling or heating; other
                            // modes restore the value and leave the display unchanged.
                            ctemp++;
                            ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
                            break;
                        }
                    } else {
                        setTempShow(ctemp);
                        // Without remote_id only p = ctemp - 16 is used as ckey, so the key
                        // argument here has no effect.
                        sendCMD(ctemp - 16, 44 + ctemp);
                    }

                }

                break;
            case R.id.btn_air_temp_add: // 温度加
                // Upper limit at 30, with the same mode-status check as the lower limit.
                if (ctemp >= 30) {
                    if (remote_id != -1) {
                        if (cmode != 1 && cmode != 4) {
                            ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
                            break;
                        }
                        ToastUtil.showLong(this, getString(R.string.tip_temp_too_hight));
                    } else {
                        ToastUtil.show(context, R.string.tip_temp_too_hight);
                    }

                } else {
                    // Going from 25 to 26 sends key 29 + 26 = 55 in cooling and 44 + 26 = 70 in
                    // heating.
                    ctemp++;
                    if (remote_id != -1) {
                        if (cmode == 1) {
                            setTempShow(ctemp);
                            sendCMD(ctemp - 16, 29 + ctemp);
                        } else if (cmode == 4) {
                            setTempShow(ctemp);
                            sendCMD(ctemp - 16, 44 + ctemp);
                        } else {
                            ctemp--;
                            ToastUtil.showLong(this, getString(R.string.ari_mode_staus));
                            break;
                        }
                    } else {
                        setTempShow(ctemp);
                        sendCMD(ctemp - 16, 29 + ctemp);
                    }

                }
                break;
            case R.id.btn_air_wind_speed: // 风速

                // Cycles 0 to 3 and wraps; fan commands use p = 3 with a key number for each
                // speed.
                cwind = (cwind + 1) % 4;
                ivAirWindSpeed.setBackgroundResource(windSpeedDrawableIds[cwind]);
                switch (cwind) {
                    case 0:
                        sendCMD(3, 32);
                        break;

                    case 1:
                        sendCMD(3, 36);
                        break;
                    case 2:
                        sendCMD(3, 37);
                        break;

                    case 3:
                        sendCMD(3, 38);
                        break;

                    default:
                        break;
                }
                break;
            case R.id.iv_top_add:// 空调电源开关的按钮
                LogUtil.e("chb11=>", "==开关==");
                // conoff is inverted, with 1 meaning off, so this branch switches on with p = 0
                // and key 33; switching off uses key 34.
                if (conoff == 1) {// 当前为关闭状态，点击后就是打开
                    conoff = 0;

                    sendCMD(0, 33);

                    ivPower.setImageDrawable(getResources().getDrawable(R.drawable.air_con_open));

                } else { // 当前处于打开状态，点击后就要关闭
                    conoff = 1;
                    ivPower.setImageDrawable(getResources().getDrawable(R.drawable.air_con_close));
                    sendCMD(0, 34);

                }


                break;
            case R.id.btn_save1:// 保存空调数据
                // func_value stays null until sendCMD(int) has run. With a learned remote the user
                // must first send a learned key; otherwise the current state is packed with ckey
                // 0.
                if (func_value == null) {
                    if (remote_id != -1) {
                        ToastUtil.showLong(XHCApplication.getContext(), getString(R.string.select_copy_learn_key));
                        break;
                    }
                    func_value = new JSONObject();
                    try {
                        func_value.put("conoff", conoff);
                        func_value.put("cwind", cwind);
                        func_value.put("ctemp", ctemp - 16);
                        func_value.put("cwindaddr", cwindaddr);
                        func_value.put("cmode", cmode);
                        func_value.put("ckey", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("functionValue", func_value.toString());
                // The caller receives the JSON string under functionValue with result code 100.
                setResult(100, returnIntent);
                finish();
                break;

            case R.id.lv_left_tab:
                finish();
                break;
        }

    }

    /**
     * Last state snapshot built by sendCMD(int); the save button returns it.
     */
    JSONObject func_value = null;

    /**
     * Routes a press: with no remote_id the p code becomes ckey; otherwise key is used and must be
     * in the learned list, or only a toast is shown.
     */
    private void sendCMD(int p, int key) {

        LogUtil.e("chb112=>", "=value==>" + p + "========key=======>" + key);
        LogUtil.e("chb112=>", "=remote_id==>" + remote_id);
        if (remote_id == -1) {
            sendCMD(p);
        } else {
            if (isLearned(key)) {
                sendCMD(key);

            } else {
                ToastUtil.showLong(context, context.getResources().getString(R.string.copy_learn_key));
                return;

            }
        }
    }

    /**
     * Linear scan comparing key ids; while keys is null nothing counts as learned.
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

    /**
     * Splits a two-digit value into tens and units: 26 becomes "26", giving numIcon[2] and
     * numIcon[6]. 0 draws 00, and 1 to 9 change nothing.
     */
    private void setTempShow(int temp) {
        LogUtil.e("chb11=>", "=temp==>" + temp);
        // set Temperature show
        if (temp == 0) {
            ivTempOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));// 温度十位//
            ivTempTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.lcd_num_0));// 温度个位
        } else {
            if (temp >= 10) {
                String tmp = String.valueOf(temp);
                int one = Integer.valueOf(tmp.substring(0, 1));
                int two = Integer.valueOf(tmp.substring(1, 2));
                ivTempOne.setBackgroundResource(numIcon[one]);
                ivTempTwo.setBackgroundResource(numIcon[two]);

            }

        }

    }

    /**
     * Packs all state fields plus ckey into func_value and, in linkage mode, stops there.
     * Otherwise it shows a 2-second progress dialog, stores the JSON under this device id in
     * SyroraManager so initViews can reload it, and sends it with deviceControl2, whose callbacks
     * only log.
     */
    public void sendCMD(int ckey) {

        func_value = new JSONObject();
        try {
            func_value.put("conoff", conoff); // 电源 0开 1关
            func_value.put("cwind", cwind);
            func_value.put("ctemp", ctemp - 16); // 记录实际显示的，发送的时候减16
            func_value.put("cwindaddr", cwindaddr);
            func_value.put("cmode", cmode);
            func_value.put("ckey", ckey);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (!fromLink) {

            showProgressDialog(getString(R.string.realplay_loading), 2000L, false);
            SyroraManager.getInstance().setAirFuncValueById(devEntity.getDev_id(), func_value.toString());
            Log.d("chb11=>", "sendCMD" + func_value);
            new DeviceManageUtils(this).deviceControl2(devEntity, func_value, new RecvierCallBack() {

                @Override
                public void onSuccess(Object data2) {

                    Log.d("chb11=>", "onSuccess" + data2);
                }

                @Override
                public void onFailure(String errormsg, Object data2) {

                    Log.d("chb11=>", "onFailure" + data2);

                }
            }, false);
        }


    }

    /**
     * Requests the keys learned on remote_id; the reply is a JSON string, and a null reply shows
     * the data-error toast.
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
                    // Replies for other devices, or without a success result, leave keys as it
                    // was; otherwise keys_id is parsed with fastjson into KeyItem objects.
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


}
