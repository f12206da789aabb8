/*
 * Runs the screen that creates or edits an environment linkage: the user picks an air-monitor
 * device, a trigger metric, a condition and an action, then saves it through linkDataUtil.
 * onCreate reads the linkage id and work mode from the intent, sets the title, and for an existing
 * id loads the stored linkage into the form and then fetches the device list. Drop-down choices
 * come back through deviceTypeListener, which reads the mode field that onClick sets just before
 * each list opens. envTriggers, the per-metric level fields and envAirnut, an index into
 * aircheckdevList, carry the user's choices until the save validates them and builds the condition
 * strings.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.device.AirControlActivity2;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.EnvLinkageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.ENVLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvLinkageSettingActivity extends BaseActivity implements View.OnClickListener, LinkDataUtilMonitor {
    /**
     * The order fixes what envTriggers means: index 0 temperature, 1 humidity, 2 PM2.5, 3 air
     * quality, 4 CO2, 5 formaldehyde. getData, the save branch and the trigger drop-down all
     * depend on this order. The labels are resolved from the application context when the activity
     * is constructed.
     */
    private String[] arrTrigModes = {XHCApplication.getContext().getString(R.string.str_temperature), XHCApplication.getContext().getString(R.string.str_humidity)
            , XHCApplication.getContext().getString(R.string.str_pm25), XHCApplication.getContext().getString(R.string.str_airquality)
            , XHCApplication.getContext().getString(R.string.str_co2), XHCApplication.getContext().getString(R.string.str_formaldehyde)};
    /**
     * Offered instead of the full list when the chosen device's class type is "ir_socket". These
     * are the first two entries of arrTrigModes, so an index picked here means the same trigger.
     */
    private String[] arrTrigModes2 = {XHCApplication.getContext().getString(R.string.str_temperature), XHCApplication.getContext().getString(R.string.str_humidity)};

    /**
     * Level labels whose picked index, 0 to 2, is stored in envPM, envAQ, envCo2 and envMeth and
     * saved as the strings "0", "1" or "2".
     */
    private String[] arrSelect_str = {XHCApplication.getContext().getString(R.string.str_nice), XHCApplication.getContext().getString(R.string.str_good), XHCApplication.getContext().getString(R.string.str_poor)};
    /**
     * Operators saved for temperature and humidity, in the same order as arrSelect_mode_name, so a
     * picked label index maps straight to an operator. For example, index 2 gives "<".
     */
    private String[] arrSelect_mode = {">", "=", "<"};
    private String[] arrSelect_mode_name = {XHCApplication.getContext().getString(R.string.str_bigger), XHCApplication.getContext().getString(R.string.str_equal),XHCApplication.getContext().getString(R.string.str_littler)};
    private String[] arrAirQReference = {"0~50", "50~100", ">100"};
    private String[] arrPMReference = {"0~50", "50~100", ">100"};
    private String[] arrCO2Reference = {"<1000", "1000~2000", ">2000"};
    private String[] arrFDReference = {"<0.05", "0.05~0.02", ">0.2"};
    @ViewInject(id = R.id.relayout_env_condition)
    PercentLinearLayout relayoutCondition;//定义的线性布局为一体的控件
    @ViewInject(id = R.id.relayout_env_single_condition)
    PercentRelativeLayout relayoutSingleCondition;
    @ViewInject(id = R.id.relayout_env_linkage_trig_mode)
    PercentRelativeLayout relayoutTrigMode;
    @ViewInject(id = R.id.relayout_env_linkage_dev)
    PercentRelativeLayout relayoutDev;
    @ViewInject(id = R.id.relayout_env_linkage_room)
    PercentRelativeLayout relayoutRoom;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)//返回
    View returnBack;
    @ViewInject(click = "onClick", id = R.id.btn_top_save)
    Button btnSave;
    @ViewInject(click = "onClick", id = R.id.btn_single_condition)
    Button btn_single_condition;
    @ViewInject(click = "onClick", id = R.id.btn_env_condition)
    Button btn_env_condition;
    @ViewInject(id = R.id.etv_linkage_name)
    EditText etvLinkageName;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    /**
     * Stays null until getAirnutDevList succeeds, and then holds only the devices that pass its
     * filter. envAirnut indexes into this list.
     */
    private List<DevicesInfoEntity> aircheckdevList;
   private  String airDevName;
    @ViewInject(click = "onClick", id = R.id.btn_env_room)
    Button btnRoom;
    @ViewInject(click = "onClick", id = R.id.btn_env_dev)
    Button btnDev;
    @ViewInject(id = R.id.tv_env_dev)
    TextView tvEnvDev;
    @ViewInject(id = R.id.tv_env_room)
    TextView tvEnvRoom;
    @ViewInject(id = R.id.tv_trig_mode)
    TextView tvTrigMode;
    @ViewInject(id = R.id.tv_env_condition)
    TextView tvCondition;
    @ViewInject(id = R.id.tv_single_condition)
    TextView tvSingleCondition;
    @ViewInject(id = R.id.etv_env_condition)
    EditText etvEnvCondition;
    @ViewInject(click = "onClick", id = R.id.btn_trig_mode)
    Button btnTrigMode;
    @ViewInject(id = R.id.rl_env_condition)
    PercentRelativeLayout rl_env_condition;
    @ViewInject(click = "onClick", id = R.id.tv_env_opt)
    TextView tvEnvOpt;
    /**
     * Records which drop-down was opened last: 4 for trigger mode, 5 for operator, 6 for level, 10
     * for device. deviceTypeListener uses it to decide what an incoming index means.
     */
    private int mode;
    private LinkagePopUtil linkDataUtil;
    /**
     * -1 means a new linkage. Any other value comes from the intent, makes getData load the stored
     * record, and picks the edit title and messages.
     */
    private int envLinkageId = -1;
    /**
     * Read from the intent with a default of 0 and passed unchanged to the save call.
     */
    private int envLinkageState = 0;
    private List<EnvLinkageEntity> envLinkList = new ArrayList<EnvLinkageEntity>();
    /**
     * -1 until a trigger is loaded or picked. Otherwise it is an index into arrTrigModes.
     */
    private int envTriggers = -1;
    /**
     * Index of the chosen device in aircheckdevList, or -1 when none is resolved. The save reads
     * the device id from this entry.
     */
    private int envAirnut = -1;

    /**
     * Each level field is -1 while unset. envTemp and envHum index arrSelect_mode; the other four
     * index arrSelect_str.
     */
    private int envTemp = -1;
    private int envHum = -1;
    private int envPM = -1;
    private int envAQ = -1;
    private int envMeth = -1;
    private int envCo2 = -1;

    /**
     * Rebuilt on every save before they are passed to saveEmvLink.
     */
    private String envirConditions;
    private String envir_tempr_conditions;
    private String envir_humidity_conditions;
    private String envir_pm_conditions;
    private String envir_airq_conditions;
    private String envir_methanal_conditions;
    private String envir_co2_conditions;
    /**
     * Only the temperature and humidity values are assigned in this class. The others keep Java's
     * default of 0 when they are passed to the save call.
     */
    private int envir_temper_value;
    private int envir_humidity_value;
    private int envir_pm_value;
    private int envir_airq_value;
    private int envir_methanal_value;
    private int envir_co2_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_env_linkage_setting);
        // initData must come first: initViews reads envLinkageId, and getData uses linkDataUtil,
        // which initData creates.
        initData();
        initViews();
        getData();
    }

    /**
     * Does nothing for a new linkage. For an existing one it queries the record and maps its
     * stored strings back onto the form fields and the level indexes.
     */
    private void getData() {
        if (envLinkageId != -1) {
            new ENVLinkageUtils(context).queryEnvLinkage(envLinkageId, new RecvierCallBack() {
                @Override
                public void onSuccess(Object result) {
                    envLinkList = (List<EnvLinkageEntity>) result;

                    // Only the first entry of the result list is read.
                    EnvLinkageEntity envLinkageEntity = envLinkList.get(0);
                    if (envLinkageEntity == null) {
                        return;
                    }
                    etvLinkageName.setText(envLinkageEntity.getEnvir_control_name());
                     airDevName = envLinkageEntity.getEnvir_dev_name();
                    // Shown as "name(room)", which is why the device lookup after loading matches
                    // on the name followed by "(".
                    tvEnvDev.setText(envLinkageEntity.getEnvir_dev_name() + "(" + envLinkageEntity.getEnvir_room_name() + ")");
                    // Maps the stored operator back to an index: ">" gives 0, "=" gives 1 and "<"
                    // gives 2. For example, "<" with value 18 sets envTemp and envHum to 2, the
                    // label to arrSelect_mode_name[2] and the field to "18℃". equals is called
                    // directly on each condition string, so the getters must return non-null
                    // values.
                    if (envLinkageEntity.getEnvir_tempr_conditions().equals(">")) {
                        envTriggers = 0;
                        envTemp = 0;
                        envHum = 0;
                        tvCondition.setText(arrSelect_mode_name[0]);
                        etvEnvCondition.setText(envLinkageEntity.getEnvir_temper_value()
                                + "℃");

                    } else if (envLinkageEntity.getEnvir_tempr_conditions().equals("=")) {
                        envTriggers = 0;
                        envTemp = 1;
                        envHum = 1;
                        tvCondition.setText(arrSelect_mode_name[1]);
                        etvEnvCondition.setText(envLinkageEntity
                                .getEnvir_temper_value() + "℃");

                    } else if (envLinkageEntity.getEnvir_tempr_conditions().equals("<")) {
                        envTriggers = 0;
                        envTemp = 2;
                        envHum = 2;
                        tvCondition.setText(arrSelect_mode_name[2]);
                        etvEnvCondition.setText(envLinkageEntity
                                .getEnvir_temper_value() + "℃");

                    } else {
                        envTemp = -1;
                    }
                    // Checked after temperature, so if both conditions are stored, the humidity
                    // branch overwrites envTriggers, the label and the value field.
                    if (envLinkageEntity.getEnvir_humidity_conditions().equals(">")) {
                        etvEnvCondition.setText(envLinkageEntity
                                .getEnvir_humidity_value() + "%");
                        envTriggers = 1;
                        tvCondition.setText(arrSelect_mode_name[0]);
                        envHum = 0;
                        envTemp = 0;
                    } else if (envLinkageEntity.getEnvir_humidity_conditions().equals("=")) {
                        tvCondition.setText(arrSelect_mode_name[1]);
                        etvEnvCondition.setText(envLinkageEntity
                                .getEnvir_humidity_value() + "%");
 envTriggers = 1;
                        envHum = 1;
                        envTemp = 1;
                    } else if (envLinkageEntity.getEnvir_humidity_conditions().equals("<")) {
                        tvCondition.setText(arrSelect_mode_name[2]);

                        etvEnvCondition.setText(envLinkageEntity
                                .getEnvir_humidity_value() + "%");
                        envTriggers = 1;
                        envHum = 2;
                        envTemp = 2;
                    } else {
                        envHum = -1;
                    }
                    // Level conditions are stored as "0", "1" or "2". The checks run in the order
                    // PM, air quality, CO2, formaldehyde, and each match overwrites envTriggers,
                    // so the last non-empty one decides the trigger, from 2 to 5.
                    if (envLinkageEntity.getEnvir_pm_conditions().equals("0")) {
                        envTriggers = 2;
                        envPM = 0;
                        tvSingleCondition.setText(arrSelect_str[0]);
                    } else if (envLinkageEntity.getEnvir_pm_conditions().equals("1")) {
                        envTriggers = 2;
                        envPM = 1;
                        tvSingleCondition.setText(arrSelect_str[1]);
                    } else if (envLinkageEntity.getEnvir_pm_conditions().equals("2")) {
                        envTriggers = 2;
                        envPM = 2;
                        tvSingleCondition.setText(arrSelect_str[2]);
                    } else {
                        envPM = -1;
                    }
                    if (envLinkageEntity.getEnvir_airq_conditions().equals("0")) {
                        envTriggers = 3;
                        tvSingleCondition.setText(arrSelect_str[0]);
                        envAQ = 0;
                    } else if (envLinkageEntity.getEnvir_airq_conditions().equals("1")) {
                        envTriggers = 3;
                        envAQ = 1;
                        tvSingleCondition.setText(arrSelect_str[1]);
                    } else if (envLinkageEntity.getEnvir_airq_conditions().equals("2")) {
                        envTriggers = 3;
                        envAQ = 2;

                        tvSingleCondition.setText(arrSelect_str[2]);
                    } else {
                        envAQ = -1;
                    }

                    if (envLinkageEntity.getEnvir_co2_conditions().equals("0")) {
                        envTriggers = 4;
                        envCo2 = 0;
                        tvSingleCondition.setText(arrSelect_str[0]);
                    } else if (envLinkageEntity.getEnvir_co2_conditions().equals("1")) {
                        envTriggers = 4;
                        envCo2 = 1;
                        tvSingleCondition.setText(arrSelect_str[1]);
                    } else if (envLinkageEntity.getEnvir_co2_conditions().equals("2")) {
                        envTriggers = 4;
                        envCo2 = 2;
                        tvSingleCondition.setText(arrSelect_str[2]);
                    } else {
                        envCo2 = -1;
                    }

                    if (envLinkageEntity.getEnvir_methanal_conditions().equals("0")) {
                        envTriggers = 5;
                        envMeth = 0;
                        tvSingleCondition.setText(arrSelect_str[0]);
                    } else if (envLinkageEntity.getEnvir_methanal_conditions().equals("1")) {
                        envTriggers = 5;
                        envMeth = 1;
                        tvSingleCondition.setText(arrSelect_str[1]);
                    } else if (envLinkageEntity.getEnvir_methanal_conditions().equals("2")) {
                        envTriggers = 5;
                        envMeth = 2;
                        tvSingleCondition.setText(arrSelect_str[2]);
                    } else {
                        envMeth = -1;
                    }

                    // Shows the operator-and-value layout for triggers 0 and 1, and the level
                    // layout for triggers 2 to 5. The trigger label is taken from arrTrigModes by
                    // the same index.
                    if (envTriggers != -1) {
                        if (envTriggers == 0 || envTriggers == 1) {
                            relayoutSingleCondition.setVisibility(View.GONE);
                            relayoutCondition.setVisibility(View.VISIBLE);
                        } else {
                            relayoutCondition.setVisibility(View.GONE);
                            relayoutSingleCondition.setVisibility(View.VISIBLE);
                        }
                        tvTrigMode.setText(arrTrigModes[envTriggers]);
                    }
                    linkDataUtil.initEnvData(envLinkageEntity, tvEnvOpt);

                    // With isup false, the device fetch only resolves envAirnut from the
                    // "name(room)" label; the view argument is used only when isup is true.
                    getAirnutDevList(tvTitle,false);
                }

                @Override
                public void onFailure(String errMsg, Object errCode) {
                    // If the stored linkage can't be loaded, the screen closes after a message.
                    ToastUtil.show(context, R.string.tip_operate_failure);
                    finish();
                }
            }, false);

        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        if (envLinkageId != -1) {
            // The title tells the user whether they are editing an existing linkage or adding a
            // new one, based on whether an id arrived in the intent.
            tvTitle.setText(XHCApplication.getContext().getString(R.string.str_updateenvlinkage));

        } else {
            tvTitle.setText(XHCApplication.getContext().getString(R.string.str_addenvlinkage));
        }

    }

    protected void initData() {
        // The activity is passed in twice, as context and as the LinkDataUtilMonitor that receives
        // deviceTypeListener calls.
        linkDataUtil = new LinkagePopUtil(this, this);
        envLinkageId = getIntent().getIntExtra("env_linkage_id", -1);
        envLinkageState = getIntent().getIntExtra("env_linkage_workmode", 0);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every click is handled, so popups are not covered by it.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        switch (v.getId()) {
            case R.id.lv_left_tab: {
                finish();
            }
            break;
            case R.id.tv_env_opt: {
                // parientView is set before each popup is opened, here and in the other branches.
                linkDataUtil.parientView = v;
                linkDataUtil.initOptPopupWindow(tvEnvOpt);

            }
            break;
            // Validation runs in a fixed order and stops at the first failure, each with its own
            // toast: name, device label, device list loaded, trigger, level, action text, and
            // finally a resolved device index.
            case R.id.btn_top_save: {
                String linkageName = etvLinkageName.getText().toString();
                if (StringUtil.isEmpty(linkageName)) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast74));
                    return;
                }
              // This exact match only finds labels that hold the bare device name, as the list
              // from getAirnutDevList with isup true sets them. When nothing matches, envAirnut
              // keeps the index set earlier by a drop-down or by the lookup done when loading.
              airDevName = tvEnvDev.getText().toString();
                if (StringUtil.isEmpty(airDevName)) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast75));
                    return;
                }
                if (aircheckdevList == null || aircheckdevList.size() == 0) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast73));
                    return;
                }

                for (int index = 0; index < aircheckdevList.size(); index++) {
                    if (airDevName.equals(aircheckdevList.get(index).getDev_name())) {
                        envAirnut = index;
                        break;
                    }
                }
                if (envTriggers == -1) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast76));
                    return;
                } else {
                    if (envTriggers > 1) {
                        String tigValue = tvSingleCondition.getText().toString();
                        // Picks the level field for the current trigger: 2 is PM, 3 is air
                        // quality, 4 is CO2 and anything else is formaldehyde. Picking a level
                        // sets all four to the same index, so each of them holds the picked index.
                        int level = envTriggers == 2 ? envPM : envTriggers == 3 ? envAQ : envTriggers == 4 ? envCo2 : envMeth;
                        if (StringUtil.isEmpty(tigValue) || level == -1) {
                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast77));
                            return;
                        }
                    }
                }

                String optText = tvEnvOpt.getText().toString();
                if (StringUtil.isEmpty(optText)) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast78));
                    return;
                }
                if (envAirnut == -1) {
                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast75));
                    return;
                }
                int dev_id = aircheckdevList.get(envAirnut).getDev_id();


                // Every condition string is reset before each save, so only the active trigger's
                // condition is non-empty when the strings are sent.
                envirConditions = "||";
                envir_tempr_conditions = "";
                envir_humidity_conditions = "";
                envir_pm_conditions = "";
                envir_airq_conditions = "";
                envir_methanal_conditions = "";
                envir_co2_conditions = "";
                // Removes the unit that the form adds, so "25℃" becomes "25" and "40%" becomes
                // "40" before parsing.
                String value = etvEnvCondition.getText().toString().replace("℃",
                        "").replace("%", "");

                if (envTriggers == 0) {
                    if (envTemp == -1 || StringUtil.isEmpty(value)) {
                        ToastUtil.show(context, R.string.tip_same_empty);
                        return;
                    }
                    // Integer.valueOf throws NumberFormatException on text such as "25.5" or
                    // "abc". The catch turns that into a toast and stops the save.
                    try {
                        if (value != null && !value.equals("")) {
                            int envir_temper_value = Integer.valueOf(value);
                            //判断是否为数字
                        }
                    }catch (Exception e){

                        ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast115));
                        return;
                    }

                    // For example, envTemp 2 and "18" give the operator "<" and the value 18.
                    envir_tempr_conditions = arrSelect_mode[envTemp];
                    envir_temper_value = Integer.valueOf(value);
                } else if (envTriggers == 1) {
                    // When the value is empty, this branch is skipped and the humidity condition
                    // stays empty.
                    if (!StringUtil.isEmpty(value)) {
                        if (envHum == -1) {
                            ToastUtil.show(context, R.string.tip_same_empty);
                            return;
                        }
                        try {
                            if (value != null && !value.equals("")) {
                                int envir_humidity_value = Integer.valueOf(value);
                                //判断是否为数字
                            }
                        }catch (Exception e){
                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast115));
                            return;
                        }
                        envir_humidity_conditions = arrSelect_mode[envHum];
                        int mValue = Integer.valueOf(value);
                        // Values above 100 are rejected. For example, "120%" parses to 120 and
                        // shows toast79.
                        if (mValue > 100) {
                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast79));
                            return;
                        }
                        envir_humidity_value = mValue;
                    }
                } else {
                    // The level is saved as its index in text form. For example, envAQ 1 with
                    // trigger 3 becomes "1".
                    if (envTriggers == 2) {
                        envir_pm_conditions = envPM + "";
                    } else if (envTriggers == 3) {
                        envir_airq_conditions = envAQ + "";
                    } else if (envTriggers == 4) {
                        envir_co2_conditions = envCo2 + "";
                    } else if (envTriggers == 5) {
                        envir_methanal_conditions = envMeth + "";
                    }
                }

                ENVLinkageUtils utils = new ENVLinkageUtils(context);
                // The callback below reports the result of the save.
                linkDataUtil.saveEmvLink(utils,envLinkageId,linkageName,envLinkageState, envirConditions, envir_tempr_conditions,
                        envir_temper_value,
                        envir_humidity_conditions,
                        envir_humidity_value, envir_pm_conditions,
                        envir_pm_value,
                        envir_airq_conditions,
                        envir_airq_value,
                        envir_methanal_conditions,
                        envir_methanal_value,
                        envir_co2_conditions, envir_co2_value, dev_id, new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // The message differs for edit and add. On success the screen
                                // closes; on failure it stays open so the user can retry.
                                if (envLinkageId != -1) {
                                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast59));
                                } else {
                                    ToastUtil.show(context, R.string.tip_operate_succeed);
                                }
                                finish();
                            }

                            @Override
                            public void onFailure(String errMsg, Object errCode) {
                                if (envLinkageId != -1) {
                                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast60));
                                } else {
                                    ToastUtil.show(context, R.string.tip_operate_failure);
                                }
                            }
                        });
            }
            break;
        case R.id.btn_single_condition:
        {
            // The level list opens with mode 6, so deviceTypeListener writes the picked index to
            // all four level fields.
            mode = 6;
            List<String> selectStrArr = new ArrayList<String>();
            for (int i = 0; i < arrSelect_str.length; i++) {
                selectStrArr.add(arrSelect_str[i]);
            }
            linkDataUtil.parientView = v;
            linkDataUtil.initDropPopupWindow(relayoutSingleCondition, tvSingleCondition, selectStrArr, 6);
        }
        break;
    case R.id.btn_env_condition:
    {
        // The operator list opens with mode 5, so the picked index goes to both envTemp and
        // envHum.
        mode = 5;

        List<String> selectStrArr = new ArrayList<String>();
        for (int i = 0; i < arrSelect_mode_name.length; i++) {
            selectStrArr.add(arrSelect_mode_name[i]);
        }

        linkDataUtil.parientView = v;
        linkDataUtil.initDropPopupWindow(rl_env_condition, tvCondition, selectStrArr, 5);
    }
    break;
    case R.id.btn_trig_mode:
    {
        mode = 4;
        // The trigger list depends on the device's class type, so a device must be resolved first.
        // getDev_class_type must be non-null because equals is called on it.
        if (aircheckdevList == null || envAirnut == -1) {
            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast75));
            return;
        }
        DevicesInfoEntity devices = aircheckdevList.get(envAirnut);
        String class_type =devices .getDev_class_type();
        List<String> trigModeStrArr = new ArrayList<String>();
        if (class_type.equals("ir_socket")) {
            for (int i = 0; i < arrTrigModes2.length; i++) {
                trigModeStrArr.add(arrTrigModes2[i]);
            }
        }else{
            for (int i = 0; i < arrTrigModes.length; i++) {
                trigModeStrArr.add(arrTrigModes[i]);
            }
        }

        linkDataUtil.parientView = v;
        linkDataUtil.initDropPopupWindow(relayoutTrigMode, tvTrigMode, trigModeStrArr, 4);

    }
    break;
    case R.id.btn_env_dev: {
        // If the list was never loaded, it is fetched and then the picker opens with bare names
        // (isup true). Otherwise the picker opens at once with "name(room)" labels, in list order,
        // so a picked index matches aircheckdevList.
        mode = 10;
        if (aircheckdevList == null) {

            getAirnutDevList(v, true);
        } else {
            if (aircheckdevList.size() == 0) {
                ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast73));
                return;
            }
            List<String> devNameList = new ArrayList<>();
            for (int i = 0; i < aircheckdevList.size(); i++) {
                devNameList.add(aircheckdevList.get(i).getDev_name() + "(" + aircheckdevList.get(i).getRoom_name() + ")");
            }
            linkDataUtil.parientView = v;
            linkDataUtil.initDropPopupWindow(relayoutDev, tvEnvDev, devNameList, 10);

        }
    }
    break;
    default:

        break;
}
    }

    /**
     * Hides the keyboard and hands the clicked view to linkDataUtil.onOptSelect.
     */
    public void onOptSelect(View v) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
linkDataUtil.onOptSelect(v);
    }
    /**
     * Queries devices of type "airnut", removes some remote entries, then either resolves
     * envAirnut from the current label (isup false) or opens the device picker (isup true).
     */
    private void getAirnutDevList(View v,boolean isup) {
      new DeviceManageUtils(context).queryDevices("", "", "airnut", new RecvierCallBack() {
          @Override
          public void onSuccess(Object result) {
              try {
                  if(result ==null){
                      ToastUtil.showLong(XHCApplication.getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                      return;
                  }
                  // Replaces any earlier list, so indexes set before this point now refer to the
                  // new list.
                  aircheckdevList = (List<DevicesInfoEntity>) result;
                  if(aircheckdevList!=null){
                      int devSize=aircheckdevList.size();
                      // i is advanced only when an entry is kept. After a removal the next entry
                      // moves into slot i and is checked on the next pass. For example, with [A,
                      // R, B] where R is removed: A is kept at 0, R is removed at 1, and B, now at
                      // 1, is checked next.
                      for (int i = 0; i < devSize; ) {
                          //自编码红外过滤掉
                          String brand_logo = aircheckdevList.get(i).getBrand_logo();
                          String dev_class_type = aircheckdevList.get(i).getDev_class_type();
                          // Drops only entries whose brand is "syrora_ir" and whose class is
                          // "ir_remote". Putting the constant first in equals also handles null
                          // fields.
                          if (!("syrora_ir".equals(brand_logo) && "ir_remote".equals(dev_class_type))) {
                              i++;
                              continue;
                          }
                          aircheckdevList.remove(i);
                          devSize=devSize-1;
                      }
                      // If nothing remains after filtering, a toast is shown and envAirnut is left
                      // unchanged.
                      if (aircheckdevList.size()== 0) {
                          ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast73));
                          return;
                      }

                      if(!isup){
                              String devTxt = tvEnvDev.getText().toString();
                              for (int i = 0; i < aircheckdevList.size(); i++) {
                                  // The label holds "name(room)" here, so the match checks that
                                  // the label starts with the device name followed by "(". The
                                  // first device that matches wins.
                                  if(devTxt.startsWith(aircheckdevList.get(i).getDev_name() + "(")){
                                      envAirnut = i;
                                      break;
                                  }

                              }



                      }else{
                          // These labels are bare names, unlike the "name(room)" labels built in
                          // onClick, so the exact-name match during save finds them.
                          List<String> arrnamelist = new ArrayList<String>();

                          for (DevicesInfoEntity devices : aircheckdevList) {
                              arrnamelist.add(devices.getDev_name());

                          }
                          linkDataUtil.parientView = v;
                          linkDataUtil.initDropPopupWindow(relayoutDev, tvEnvDev, arrnamelist, 10);
                      }

                  }

              } catch (Exception e) {
                  // Any exception in this handler is only printed; the form keeps whatever state
                  // it reached.
                  e.printStackTrace();
              }
          }



          // A failed query is ignored. aircheckdevList keeps its previous value, so while it is
          // null the device button will query again.
          @Override
          public void onFailure(String errMsg, Object errCode) {
          }
      });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("chb11=>", "==requestCode=>" + requestCode + "=resultCode=" + resultCode);
        // Handles only request code 100, which deviceTypeListener uses to start
        // AirControlActivity2, and only result code 100 with data attached. The returned
        // functionValue is parsed as JSON.
        if (requestCode == 100 && resultCode == 100 &&
                data != null) {
            String strData = data.getStringExtra("functionValue");
            LogUtil.e("chb11=>", "==strData==>" + strData);

            try {
                // functionCommand is set before setActionText receives the parsed object.
                linkDataUtil.functionCommand = "ir_transport";
                linkDataUtil.setActionText(new JSONObject(strData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void deviceTypeListener(DevicesInfoEntity bean, JSONObject devstruct, int deviceType, int mode) {
        if (bean == null && mode == -1) {
           int modes= this.mode ;
            // A new trigger gets defaults: temperature gets "20℃" with operator index 0 and envHum
            // -1, while humidity gets "20%" with envTemp -1. Level triggers only switch layouts
            // and keep their earlier level values.
            if (modes == 4) {
                this.envTriggers = deviceType;
                if(envTriggers==0){
                    relayoutSingleCondition.setVisibility(View.GONE);
                    relayoutCondition.setVisibility(View.VISIBLE);
                    etvEnvCondition.setText("20℃");
                    envTemp=0;
                    envHum=-1;
                    tvCondition.setText(arrSelect_mode_name[0]);
                }else if(envTriggers==1){
                    relayoutSingleCondition.setVisibility(View.GONE);
                    relayoutCondition.setVisibility(View.VISIBLE);
                    etvEnvCondition.setText("20%");
                    envTemp=-1;
                    envHum=0;
                    tvCondition.setText(arrSelect_mode_name[0]);
                }else{
                    relayoutCondition.setVisibility(View.GONE);
                    relayoutSingleCondition.setVisibility(View.VISIBLE);
                }

            } else if (modes == 5) {

                // Both are set because only one of them is read, depending on whether the trigger
                // is temperature or humidity.
                envTemp = deviceType;
                envHum = deviceType;
            } else if (modes == 6) {
                // All four are set to the same index, so the save reads the picked level whatever
                // the trigger is.
                envPM=deviceType;
                envAQ = deviceType;
                envMeth=deviceType;
                envCo2=deviceType;
            } else if (modes == 10) {
                // The picked index lines up with aircheckdevList because both picker lists are
                // built in list order.
                envAirnut = deviceType;
            }
        } else if (devstruct != null) {
            // Opens AirControlActivity2 with the device entity and its JSON. onActivityResult
            // handles the reply under request code 100.
            Intent intent = new Intent(context, AirControlActivity2.class);
            intent.putExtra("devEntity", bean);
            intent.putExtra("funValue", devstruct.toString() == null ? "" : devstruct.toString());
            startActivityForResult(intent, 100);

        }

    }
}
