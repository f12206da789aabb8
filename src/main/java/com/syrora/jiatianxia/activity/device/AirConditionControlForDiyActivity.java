/*
 * Remote-controls an air conditioner by sending key codes as JSON messages and reporting each
 * reply as a toast. The screen keeps the current mode, fan speed, temperature and power key in
 * fields. Each button click updates its field, sends the matching key through control(), and
 * redraws the related icon or digits. Replies reach getdata() through the shared listener.
 * getdata() parses the reply's "result" and shows a toast on the UI thread.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class AirConditionControlForDiyActivity extends BaseActivity implements
        View.OnClickListener {

    private View back;
    private TextView title;
    private View btn_air_mode, btn_air_wind_speed;
    private View btn_air_temp_add, btn_air_temp_sub;
    private ImageView iv_air_mode, iv_air_wind_speed;
    private ImageView iv_temp_one, iv_temp_two;
    private ImageView iv_top_add;
    /**
     * Mode cycles through 2..6 and starts at 2, which showMode draws with the cold icon; it is
     * also the prefix of every temperature key.
     */
    private int cruMode = 2;
    /**
     * Fan speed cycles through 1..4, where 4 is drawn with the auto icon.
     */
    private int cruWind = 1;
    /**
     * Temperature stays within 16..32 because the add and subtract buttons stop at those bounds;
     * 26 is drawn in onCreate.
     */
    private int cruTemp = 26;
    private int id = 0;
    private String devName = "";
    private String additional = "";
    /**
     * Power key sent on the next toggle; it flips between "1" and "0" before being sent, so the
     * first press sends "0".
     */
    private String power = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aircondition_control);
        Intent a_intent = getIntent();
        // The device id goes into every control message as dev_id and falls back to 0 if the extra
        // is absent.
        id = a_intent.getIntExtra("id", 0);
        devName = a_intent.getStringExtra("DevName");
        additional = a_intent.getStringExtra("additional");
        initViews();
        // This runs after initViews because the digit ImageViews must already be bound.
        showTem(cruTemp);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.lv_left_tab);
        title = (TextView) findViewById(R.id.tv_title);
        iv_top_add = (ImageView) findViewById(R.id.iv_top_add);
        iv_air_mode = (ImageView) findViewById(R.id.iv_air_mode);
        iv_air_wind_speed = (ImageView) findViewById(R.id.iv_air_wind_speed);
        btn_air_mode = findViewById(R.id.btn_air_mode);
        btn_air_wind_speed = findViewById(R.id.btn_air_wind_speed);
        btn_air_temp_add = findViewById(R.id.btn_air_temp_add);
        btn_air_temp_sub = findViewById(R.id.btn_air_temp_sub);
        iv_temp_one = (ImageView) findViewById(R.id.iv_temp_one);
        iv_temp_two = (ImageView) findViewById(R.id.iv_temp_two);
        btn_air_temp_add.setOnClickListener(this);
        btn_air_temp_sub.setOnClickListener(this);
        btn_air_mode.setOnClickListener(this);
        btn_air_wind_speed.setOnClickListener(this);
        iv_top_add.setVisibility(View.GONE);
        title.setText(devName);
        back.setOnClickListener(this);

        // The same top-right view hidden a few lines up is taken again as the power toggle and
        // made visible, so it ends up shown with the open icon.
        ivAdd = (ImageView) findViewById(R.id.iv_top_add);
        ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.air_con_open));
        ivAdd.setOnClickListener(this);
        ivAdd.setVisibility(View.VISIBLE);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;

            case R.id.btn_air_mode:
                // Wraps from 6 back to 2, e.g. 3 becomes 4 and 6 becomes 2, so the mode never
                // leaves 2..6 and the key sent is "m2" to "m6".
                if (cruMode == 6) {
                    cruMode = 2;
                } else {
                    cruMode = cruMode + 1;
                }
                control("m" + cruMode);
                showMode();
                break;
            case R.id.btn_air_wind_speed:
                // Wraps 4 back to 1, sending "w1" to "w4".
                if (cruWind == 4)
                    cruWind = 1;
                else
                    cruWind = cruWind + 1;
                control("w" + cruWind);
                showWind();
                break;
            case R.id.btn_air_temp_add:
                // At 32 the handler returns early, so nothing is sent and the display is not
                // redrawn.
                if (cruTemp == 32) {
                    return;
                } else {
                    cruTemp = cruTemp + 1;
                }
                // The temperature key is the mode digit followed by the temperature, e.g. mode 2
                // at 27 sends "227".
                control(cruMode + "" + cruTemp);
                showTem(cruTemp);
                break;
            case R.id.btn_air_temp_sub:
                if (cruTemp == 16) {
                    return;
                } else {
                    cruTemp = cruTemp - 1;
                }
                control(cruMode + "" + cruTemp);
                showTem(cruTemp);
                break;

            case R.id.iv_top_add:
                // The flipped value is sent first, then the icon is chosen from it: after sending
                // "1" the close icon is shown, after sending "0" the open icon.
                if (power.equals("0")) {
                    power = "1";
                } else {
                    power = "0";
                }
                control(power);

                if (power.equals("1")) {
                    ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.air_con_close));
                } else {
                    ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.air_con_open));
                }
                break;

            default:
                break;
        }
    }

    /**
     * The parameter carries any key code, not only power: "m3", "w2", "227", "0" or "1".
     */
    private void control(String power) {
        try {
            JSONObject json = new JSONObject();
            JSONObject func_value = new JSONObject();
            // The key goes in as keyValue, while the inner "power" field is always "on", even when
            // the key is "0".
            func_value.put("keyValue", power);
            func_value.put("power", "on");
            func_value.put("value", 0);
            json.put("dev_id", id);
            // func_value is embedded as a serialized string rather than a nested object.
            json.put("func_value", func_value.toString());
            json.put("from_role", "phone");
            json.put("from_account", XHCApplication.FROM_ACCOUNT);
            json.put("func_command", "mode");
            json.put("msg_type", "device_control");
            json.put("command", "control");
            json.put("brand", "tiqiaa");
            XhcSendData.sendMessage(json.toString(), listener);
            LogUtil.f("AirConditionControlForDiyActivity modeControl :" + json.toString());
        } catch (Exception e) {
            LogUtil.f("AirConditionControlForDiyActivity modeControl Exception:" + e.toString());
        }
    }

    // Shows the two temperature digits using the lcd_num_<digit> drawables
    private void showTem(int temp) {
        // For 26, 26/10 = 2 and 26%10 = 6 select lcd_num_2 and lcd_num_6; this works only for
        // two-digit values, which the 16..32 range ensures.
        int temOne = temp / 10;
        int temOneId = context.getResources().getIdentifier(
                "lcd_num_" + temOne, "drawable", context.getPackageName());
        iv_temp_one.setBackgroundResource(temOneId);
        int temTwo = temp % 10;
        int temTwoId = context.getResources().getIdentifier(
                "lcd_num_" + temTwo, "drawable", context.getPackageName());
        iv_temp_two.setBackgroundResource(temTwoId);
    }

    /**
     * Draws the fan icon for the current speed; there is no case outside 1..4, so any other value
     * leaves the icon unchanged.
     */
    private void showWind() {
        switch (cruWind) {
            case 1:
                iv_air_wind_speed.setBackgroundResource(R.drawable.air_wind_speed_low);
                break;

            case 2:
                iv_air_wind_speed.setBackgroundResource(R.drawable.air_wind_speed_mid);
                break;

            case 3:
                iv_air_wind_speed.setBackgroundResource(R.drawable.air_wind_speed_hig);
                break;

            case 4:
                iv_air_wind_speed.setBackgroundResource(R.drawable.air_con_auto);
                break;
        }
    }

    /**
     * Draws the mode icon for the current mode; only 2..6 have cases, matching the wrap in
     * onClick.
     */
    private void showMode() {
        switch (cruMode) {
            case 2:
                iv_air_mode.setBackgroundResource(R.drawable.air_con_cold);
                break;

            case 3:
                iv_air_mode.setBackgroundResource(R.drawable.air_con_warm);
                break;

            case 4:
                iv_air_mode.setBackgroundResource(R.drawable.air_con_tongfeng);
                break;

            case 5:
                iv_air_mode.setBackgroundResource(R.drawable.air_con_dry);
                break;

            case 6:
                iv_air_mode.setBackgroundResource(R.drawable.air_con_auto);
                break;
        }
    }

    ImageView ivAdd;

    /**
     * Shared by every control() call, so replies are not matched to the key that caused them.
     */
    private XhcGetDataBackListener listener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String content, String urlCode,
                                     String payloadJson) {
            // Empty replies are ignored without a toast.
            if (TextUtils.isEmpty(payloadJson)) {
                return;
            }

            getdata(payloadJson);

        }

        @Override
        public void IDataBackError(String phone, String errcode) {
            // The error code is handed to the same parser, so it produces a toast only if it is
            // JSON with a "result" field; otherwise the parse exception is logged.
            if (TextUtils.isEmpty(errcode)) {
                return;
            }

            getdata(errcode);

        }
    };

    private void getdata(String payload) {
        LogUtil.f("AirConditionControlForDiyActivity getdata :"
                + payload.toString());
        try {
            JSONObject data = new JSONObject(payload);
            String result = data.getString("result");

            if (data.has("result")) {
                // The toast is posted to the UI thread, whatever thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result string is first mapped to a number; any text other than the
                        // five known values leaves -1, which matches no case and shows nothing.
                        int case1 = -1;
                        switch (result) {
                            case "failure":
                                case1 = 0;
                                break;
                            case "no plug":
                                case1 = 1;
                                break;
                            case "no remote":
                                case1 = 2;
                                break;
                            case "no key":
                                case1 = 3;
                                break;
                            case "success":
                                case1 = 4;
                                break;
                        }
                        // The cases 0..4 stand for failure, no plug, no remote, no key and
                        // success, each shown as its own string resource.
                        switch (case1) {
                            case 0:
                                ToastUtil.show(AirConditionControlForDiyActivity.this,
                                        getString(R.string.ir_control_err));
                                break;
                            case 1:
                                ToastUtil.show(AirConditionControlForDiyActivity.this,
                                        getString(R.string.ir_control_no_plug));
                                break;
                            case 2:
                                ToastUtil.show(AirConditionControlForDiyActivity.this,
                                        getString(R.string.ir_control_no_remote));
                                break;
                            case 3:
                                ToastUtil.show(AirConditionControlForDiyActivity.this,
                                        getString(R.string.ir_control_no_key));
                                break;
                            case 4:
                                ToastUtil.show(AirConditionControlForDiyActivity.this,
                                        getString(R.string.ir_control_sucess));
                                break;
                        }

                    }
                });
            }

        } catch (Exception e) {
            LogUtil.f("AirConditionControlForDiyActivity getdata Exception:"
                    + e.toString());
        }
    }

}
