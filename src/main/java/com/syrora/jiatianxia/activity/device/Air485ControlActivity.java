/*
 * Drives one air conditioner's control screen: mode, fan speed, power and a set point kept between
 * 16 and 32 by the plus and minus buttons. Each button press goes out through
 * DeviceManageUtils.deviceControl as a command name plus a small JSON state. For the zhonghong
 * brand the screen changes only when the shared listener applies a device state report on the UI
 * thread; for other brands each press also updates the local fields and icons at once. initViews
 * must run before initData, because initData needs the brand and device id that initViews reads
 * from the launching intent. The mode and fan buttons step through fixed cycles, and the set point
 * is drawn as two LCD digit images.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class Air485ControlActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View returnView;
    @ViewInject(click = "onClick", id = R.id.iv_air_power)
    ImageView ivPower;
    private String dev_name;
    /**
     * Read from the DeviceId extra (0 when it is absent); a state report is applied only when its
     * dev_id equals this value.
     */
    private int device_id;
    @ViewInject(click = "onClick", id = R.id.btn_air_mode)
    Button btnAirMode;
    @ViewInject(id = R.id.iv_air_mode)
    ImageView ivAirMode;
    @ViewInject(click = "onClick", id = R.id.btn_air_wind_speed)
    Button btnAirWindSpeed;
    @ViewInject(id = R.id.iv_air_wind_speed)
    ImageView ivAirWindSpeed;

    @ViewInject(id = R.id.indoor_temp)
    TextView indoor_temp;
   @ViewInject(id = R.id.indoor_temp_txt)
    TextView indoor_temp_txt;

    @ViewInject(click = "onClick", id = R.id.btn_air_temp_add)
    Button btnAirTempAdd;
    @ViewInject(click = "onClick", id = R.id.btn_air_temp_sub)
    Button btnAirTempSub;
    @ViewInject(id = R.id.iv_temp_one)
    ImageView ivTempOne;
    @ViewInject(id = R.id.iv_temp_two)
    ImageView ivTempTwo;

    /**
     * Indexed by digit: numIcon[d] is the LCD drawable for digit d, so the order 0 to 9 must stay
     * as it is.
     */
    int[] numIcon = {R.drawable.lcd_num_0, R.drawable.lcd_num_1, R.drawable.lcd_num_2, R.drawable.lcd_num_3, R.drawable.lcd_num_4, R.drawable.lcd_num_5, R.drawable.lcd_num_6, R.drawable.lcd_num_7, R.drawable.lcd_num_8, R.drawable.lcd_num_9};

    @ViewInject(id = R.id.tv_air_mode)
    TextView tv_air_mode;
    @ViewInject(id = R.id.tv_air_wind)
    TextView tv_air_wind;
    /**
     * Starts false, so the first power press on a fresh screen sends on.
     */
    private boolean is_power;
    /**
     * mode and wind_mode start as null until a report or a press sets them; the button handlers
     * treat null like any unknown value and send the first step of their cycle.
     */
    private String mode;
    private String wind_mode;
    /**
     * Local set point, 25 until a state report replaces it; setTempShow draws it and the plus and
     * minus buttons step from it.
     */
    private int temp=25;

    DialogImpl dialog = new DialogImpl();
    private String brand_logo;
    DeviceManageUtils utils = null;
    /**
     * Shared by the initial state query and every control command; the success path acts only on
     * device_state_info messages whose state is up, and everything else is just logged.
     */
    private XhcGetDataBackListener listener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String type, String state, String data) {
            LogUtil.v("aircondition", "onsuccess data = " + data.toString());
            if (type.equals("device_state_info")) {
                if ("up".equals(state)) {
                    // The devices array is mapped to entities with fastjson, while each entity's
                    // dev_state string is parsed later with org.json.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data.toString());// 将字符串转换成json对象。
                    String json = jsonObject.getJSONArray("devices").toJSONString();

                    List<DevicesInfoEntity> list = JSON.parseArray(json, DevicesInfoEntity.class);
                    // Only the first device in the report is looked at; an empty list is ignored.
                    if (list.size() > 0) {
                        final DevicesInfoEntity entity = list.get(0);

                        // The widgets are updated from a task posted with runOnUiThread, and the
                        // device id check runs inside that task.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A report for another device is dropped, and any loading dialog
                                // then stays up until its own time limit.
                                if (entity.getDev_id() == Air485ControlActivity.this.device_id) {

                                    // A matching report ends the wait that sendCMD or initData
                                    // started with the progress dialog.
                                    dialog.stopLoadingDialogShow();
                                    String value = entity.getDev_state();

                                    JSONObject jsonObject;
                                    try {
                                        // Each key of dev_state is optional and applied on its
                                        // own, in the order wind, power, mode, temperature,
                                        // indoorTmpr; a report with only power leaves the rest of
                                        // the screen as it was. A bad value makes getString or
                                        // getInt throw, and the keys handled before it stay
                                        // applied.
                                        jsonObject = new JSONObject(value);

                                        if (jsonObject.has("wind")) {
                                            Air485ControlActivity.this.wind_mode = jsonObject.getString("wind");
                                            setAirConWindSpeed(wind_mode);
                                        }

                                        if (jsonObject.has("power")) {
                                            String sate = jsonObject.getString("power");
                                            if ("on".equals(sate)) {
                                                is_power = true;
                                                ivPower.setImageResource(R.drawable.air_485_power_on);
                                            } else {
                                                is_power = false;
                                                ivPower.setImageResource(R.drawable.air_485_power_off);
                                            }
                                        }
                                        if (jsonObject.has("mode")) {
                                              Air485ControlActivity.this.mode = jsonObject.getString("mode");
                                            setAirConMode(mode);
                                        }
                                        if (jsonObject.has("temperature")) {
                                            // The reported set point replaces temp without the 16
                                            // to 32 check: after a report of 35, plus only shows a
                                            // toast and minus sends 34.
                                            temp = jsonObject.getInt("temperature");

                                          setTempShow(temp);
                                        }
                                        if (jsonObject.has("indoorTmpr")) {
                                            // The indoor temperature label and value become
                                            // visible once a report includes indoorTmpr, and the
                                            // value is shown as a whole number followed by ℃.
                                            indoor_temp_txt.setVisibility(View.VISIBLE);
                                            indoor_temp.setVisibility(View.VISIBLE);
                                            indoor_temp.setText(jsonObject.getInt("indoorTmpr")+"℃");

                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }

                        });


                    }

                }

            }


        }

        @Override
        public void IDataBackError(String type, String data) {
            // Errors are only logged; any progress dialog stays up until its time limit.
            LogUtil.v("aircondition", "onFail data = " + data.toString());
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircondition_485control);
        // initViews fills brand_logo and device_id, which initData reads right after.
        initViews();
        initData();
    }

    private void initData() {
        utils = new DeviceManageUtils(context);
        // For zhonghong the current state is fetched first: the request is an array holding one
        // object, dev_id set to this device's id, and it goes out under a 2000 ms dialog whose
        // callback shows a toast.
        if("zhonghong".equals(brand_logo)) {
            dialog.showProgressDialog(context, null, 2000L, callBack);

            JSONObject id = new JSONObject();
            JSONArray ja = new JSONArray();
            try {
                id.put("dev_id", device_id);
                ja.put(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 监听接口返回数据的类

            utils.queryDeviceState(ja, listener);
        }else{
            // Other brands send no query and just draw the starting set point, 25, as digits 2 and
            // 5.
            setTempShow(temp);
        }
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        dev_name = intent.getStringExtra("DevName");
        // Missing DeviceId falls back to 0.
        device_id = intent.getIntExtra("DeviceId", 0);
        brand_logo = intent.getStringExtra("brand_logo");
        tvTitle.setText(dev_name);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.btn_air_mode:
                // The mode button steps cool, hot, wet, wind, then back to cool; null or any other
                // value sends cool.
                if ("mode_cool".equals(mode)) {
                    sendCMD("mode_hot", 0);
                    // For zhonghong nothing local changes here; mode and its icon wait for the
                    // listener to apply the device's report.
                    if (!"zhonghong".equals(brand_logo)) {
                        mode = "mode_hot";
                        ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_warm));
                        tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_warm));
                    }
                } else if ("mode_hot".equals(mode)) {

                    sendCMD("mode_wet", 0);

                    if (!"zhonghong".equals(brand_logo)) {
                        mode = "mode_wet";
                        ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_dry));
                        tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_dry));
                    }
                } else if ("mode_wet".equals(mode)) {

                    sendCMD("mode_wind", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        mode = "mode_wind";
                        ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_tongfeng));
                        tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_tongfeng));
                    }
                } else if ("mode_wind".equals(mode)) {
                    sendCMD("mode_cool", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        mode = "mode_cool";
                        ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_cold));
                        tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_cold));
                    }
                } else {
                    sendCMD("mode_cool", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        mode = "mode_cool";
                        ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_cold));
                        tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_cold));
                    }
                }
                break;
            case R.id.btn_air_wind_speed:
                // The fan button steps low, middle, height, then back to low; wind_auto, null or
                // any other value sends low.
                if ("wind_low".equals(wind_mode)) {

                    sendCMD("wind_middle", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        wind_mode = "wind_middle";
                        ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_mid));
                        tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_mid));
                    }
                } else if ("wind_middle".equals(wind_mode)) {

                    sendCMD("wind_height", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        wind_mode = "wind_height";
                        ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_hig));
                        tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_hig));
                    }
                } else if ("wind_height".equals(wind_mode)) {

                    sendCMD("wind_low", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        wind_mode = "wind_low";
                        ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
                        tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_low));
                    }
                } else if ("wind_auto".equals(wind_mode)) {

                    sendCMD("wind_low", 0);
                    if (!"zhonghong".equals(brand_logo)) {

                        wind_mode = "wind_low";
                        ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
                        tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_low));
                    }
                }else{
                    sendCMD("wind_low", 0);
                    if (!"zhonghong".equals(brand_logo)) {

                        wind_mode = "wind_low";
                        ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
                        tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_low));
                    }
                }
                break;
            case R.id.iv_air_power:
                // Off is sent with value 0 and on with value 100; the flag and icon flip here at
                // once except for zhonghong, which waits for a report.
                if (is_power) {
                    sendCMD("off", 0);
                    if (!"zhonghong".equals(brand_logo)) {
                        is_power = false;
                       ivPower.setImageResource(R.drawable.air_485_power_off);
                  }
                } else {
                    sendCMD("on", 100);
                    if (!"zhonghong".equals(brand_logo)) {
                        is_power = true;
                    ivPower.setImageResource(R.drawable.air_485_power_on);
                   }
                }
                break;
            case R.id.btn_air_temp_add:

                // The check uses temp before sending, so the highest value sent is 32: at 31 a
                // press sends 32, at 32 it shows a toast and returns with no command and no
                // dialog.
                if (temp >= 32) {
                    ToastUtil.show(context, R.string.tip_temp_too_hight);
                    return;
                }
                sendCMD("temperature", temp + 1);
                if (!"zhonghong".equals(brand_logo)) {
                    temp++;
                    setTempShow(temp);
                }
                break;

            case R.id.btn_air_temp_sub:

                // At 17 a press sends 16; at 16 or below it shows a toast and returns without
                // sending.
                if (temp<=16) {
                    ToastUtil.show(context, R.string.tip_temp_too_low);
                    return;
                }

                sendCMD("temperature", temp - 1);
                if (!"zhonghong".equals(brand_logo)) {
                    temp--;
                    setTempShow(temp);
                }
                break;


        }
    }

    private void setAirConWindSpeed(String wind) {
        // Values not listed leave the icon and label as they were; wind_auto can be shown here
        // although the fan button never selects it.
        switch (wind) {
            case "wind_low":
                ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_low));
                tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_low));
                break;
            case "wind_middle":
                ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_mid));
                tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_mid));
                break;
            case "wind_height":
                ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_wind_speed_hig));
                tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_hig));
                break;
            case "wind_auto":
                ivAirWindSpeed.setImageDrawable(getResources().getDrawable(R.drawable.air_con_auto));
                tv_air_wind.setText(XHCApplication.getContext().getString(R.string.str_auto));
                break;

        }

    }
    private void setAirConMode(String mode) {
        // A mode not listed leaves the icon and label as they were.
        switch (mode) {
            case "mode_cool":
                ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_cold));
                tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_cold));
                break;
            case "mode_hot":
                ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_warm));
                tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_warm));
                break;
            case "mode_wet":
                ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_dry));
                tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_dry));
                break;
            case "mode_wind":
                ivAirMode.setImageDrawable(getResources().getDrawable(R.drawable.air_con_tongfeng));
                tv_air_mode.setText(XHCApplication.getContext().getString(R.string.str_tongfeng));
                break;

        }


    }

    private void sendCMD(String cmd, int value) {

        // zhonghong gets a 2000 ms dialog with the timeout callback, because its screen only
        // changes when a report arrives; other brands get a 1000 ms dialog with no callback.
        if("zhonghong".equals(brand_logo))
         dialog.showProgressDialog(context, null, 2000L, callBack);
        else
        dialog.showProgressDialog(context, null, 1000L, null);

        // The JSON has the same shape for every command: power fixed to on plus the numeric value,
        // so the action itself travels in cmd.
        JSONObject stateJSON = new JSONObject();
        try {
            stateJSON.put("power", "on");
            stateJSON.put("value", value);
        }catch (Exception e) {
            e.printStackTrace();
        }

        String json = stateJSON.toString();
        // Passes the shared listener, so any device_state_info report it receives is handled as in
        // the initial query.
        utils.deviceControl(device_id,cmd, json, listener);
    }

    /**
     * Given to showProgressDialog with the 2000 ms limit; when called it logs a timeout and shows
     * the str_toast89 toast, and it does not read the popup or the id.
     */
    private DialogPopupCallBack callBack = new DialogPopupCallBack() {
        @Override
        public void onClick(PopupWindow popupWindow, final Object id) {

            LogUtil.v("aircondition", "timeout");
            ToastUtil.show(Air485ControlActivity.this.context, context.getString(R.string.str_toast89));
        }

    };

    private void setTempShow(int temp) {
        // A set point of 0 shows two zeros; from 1 to 9 or below 0 neither branch runs, and the
        // digits keep their last images.
        if (temp == 0) {
            ivTempOne.setBackgroundResource(R.drawable.lcd_num_0);
            ivTempTwo.setBackgroundResource(R.drawable.lcd_num_0);

        } else if (temp >= 10) {

            // The decimal string is split into its first two characters: 25 gives "25", so
            // numIcon[2] and numIcon[5].
            String airTemp = "" + temp;
            int tempOne = Integer.valueOf(airTemp.substring(0, 1));
            int tempTwo = Integer.valueOf(airTemp.substring(1, 2));
            ivTempOne.setBackgroundResource(numIcon[tempOne]);
            ivTempTwo.setBackgroundResource(numIcon[tempTwo]);
        }
    }
}
