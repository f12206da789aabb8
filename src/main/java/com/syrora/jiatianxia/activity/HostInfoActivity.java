/*
 * Shows one gateway's name, IP, icon and work mode, a list of related gateways, and a Zigbee
 * network switch, and sends rename, mode-change and Zigbee requests for that gateway. Most
 * requests are HashMaps sent through XhcSendData with xhcGetDataBackListener, which wraps each
 * reply in a Message whose what code picks a branch of handler, where the JSON is parsed and the
 * views are updated. onResume starts the chain: the work-mode query reply fills the screen and
 * then sends the Zigbee status query. mHostInfo holds the gateway that the requests target, status
 * holds the last known Zigbee state, and isInfo, read from the launching Intent, decides whether
 * the list shows slave entries or host entries. Tapping a list row opens another instance of this
 * activity for that row with isInfo set to 1.
 */
package com.syrora.jiatianxia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.HostInfoAdapter;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.bean.HostInfo;
import com.syrora.jiatianxia.dialog.DialogImpl;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.ShowErrorInfo;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.CustomDialog;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * Acts as its own click, adapter-row, touch and editor-action listener; the touch and editor
 * callbacks return false, so those views keep their default handling.
 */
public class HostInfoActivity extends BaseActivity implements View.OnClickListener, HostInfoAdapter.MyClickListener, View.OnTouchListener, TextView.OnEditorActionListener {
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View returnView;
    @ViewInject(id = R.id.iv_host_modify)
    ImageView ivHost;
    /**
     * Clicks are routed to onClick, whose switch has no case for this id, so a tap only reaches
     * the default branch; the editing look is driven by the keyboard listener in
     * addSoftInputListener instead.
     */
    @ViewInject(click = "onClick", id = R.id.tv_connected_host_name)
    EditText etName;
    @ViewInject(id = R.id.tv_connected_host_ip)
    TextView tvIP;
    @ViewInject(id = R.id.bt_icon)
    Button btnType;
    /**
     * Its background image is the only on/off display of the Zigbee network, changed solely by
     * replies 102 and 103; its click listener is set in initViews.
     */
    @ViewInject(id = R.id.sw_zigbee_status)
    ImageView swZigbeeStatus;
    @ViewInject(id = R.id.lv_host_manage)
    ListView smvHostMange;
    /**
     * These four codes are put into Message.what by xhcGetDataBackListener; handler's switch
     * repeats them as the literals 100 to 103, because fields that are not final cannot be case
     * labels, so a change to one must be made in both places.
     */
    public int QUERRY_HOST_WORK_MODE_LIST=100;
    public int CONFIG_HOST_WORK_MODE=101;
    public int ZIGBEE_STATE_QUERRY=102;
    public int ZIGBEE_STATE_CONTROL=103;
    @ViewInject(id = R.id.tv_list_title)
    TextView tvListTitle;
    @ViewInject(id = R.id.rg_host_switch_role)
    RadioGroup radioGroup;
    @ViewInject(click = "onClick", id = R.id.rb_host_main)
    RadioButton rb1;
    @ViewInject(click = "onClick", id = R.id.rb_host_extension)
    RadioButton rb2;
    @ViewInject(click = "onClick", id = R.id.btn_top_save)
    Button btnTopSave;
    @ViewInject(click = "onClick", id = R.id.zfj_btn_save)
    Button btnSave;
    @ViewInject(click = "onClick", id = R.id.pl_editor2)
    PercentLinearLayout plEditor;
    /**
     * Last name loaded from the Intent or query, or accepted by the server; the keyboard listener
     * and both rename callbacks write it back into etName, which discards any unsaved edit.
     */
    private String oldDisplayName;
    private HostInfoAdapter mHostInfoAdapter;
    /**
     * The same list object is given to the adapter in initData and refilled in place by handler,
     * so its row order is what clickListener indexes by the row tag.
     */
    private ArrayList<HostInfo> listdata = new ArrayList<HostInfo>();
    CustomDialog dialog;
    /**
     * One builder is reused for every mode dialog; each radio tap sets the title, message and both
     * buttons again before create, so no earlier handler is left on it.
     */
    CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
    /**
     * Starts from the Intent extra, is forced to host when case 100 finds a host-mode entry, and
     * takes requestedMode after a successful config reply; it selects the radio labels and which
     * confirmation dialog opens.
     */
    private int currentMode = XHCApplication.WORK_MODE_DEFAULT;
    /**
     * Remembered by ChangeWorkMode because the config reply handled in case 101 carries only a
     * result, not the mode that was asked for.
     */
    private int requestedMode = XHCApplication.WORK_MODE_DEFAULT;
    /**
     * 0 when the activity is opened normally, 1 when opened from a list row by clickListener; it
     * picks the branch of case 100 and is passed to the adapter.
     */
    private int isInfo = 0;
    /**
     * Gateway whose account is sent with config, Zigbee query and Zigbee control requests, and
     * against whose account Zigbee replies are matched; seeded from the Intent in initData and
     * possibly replaced in case 100.
     */
    private HostInfo mHostInfo = new HostInfo();

    private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String msgType, String command, String recvJsonData) {
            LogUtil.d("HostInfoActivity recv msg: " + recvJsonData.toString());
            // A reply whose type and command match none of the four pairs keeps what at 0 and
            // falls into handler's default case, where it is ignored.
            Message message = new Message();
            if ("host_work_mode_manager".equals(msgType) && "query".equals(command)) {
                message.what = QUERRY_HOST_WORK_MODE_LIST;
            } else if ("host_work_mode_config".equals(msgType) && "config".equals(command)) {
                message.what = CONFIG_HOST_WORK_MODE;
            }else if("zigbee_network_config".equals(msgType) && "query".equals(command)){
                message.what = ZIGBEE_STATE_QUERRY;
            }else if("zigbee_network_config".equals(msgType) && "control".equals(command)){
                message.what = ZIGBEE_STATE_CONTROL;
                // Only a control reply closes the progress popup opened by the switch tap, and it
                // closes it whether or not the reply's account matches mHostInfo.
                loadingDialog.stopLoadingDialogShow();
            }

            // The raw JSON travels in the Bundle under the key obj; parsing and every view change
            // happen in handler, not in this callback.
            Bundle dataBundle = new Bundle();
            dataBundle.putString("obj", recvJsonData);
            message.setData(dataBundle);
            handler.sendMessage(message);
        }

        @Override
        public void IDataBackError(String msgType, String command) {

        }
    };


    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper; each case reads the reply JSON from the obj key and parses it with
     * fastjson.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message == null) {
                return;
            }
            String recvData = message.getData().getString("obj");
            List<HostInfo> list = null;
            int msg_what = message.what;

            switch (msg_what) {
                case 100:
                    try {
                        JSONObject jsonObj = JSON.parseObject(recvData);
                        JSONArray obj = jsonObj.getJSONArray("hosts");
                        // An empty hosts array returns before the list refresh and before
                        // querryZigbeeStatus, so both the list and the switch keep their previous
                        // state.
                        if (obj.size() <= 0) {
                            return;
                        }
                        list = JSON.parseArray(obj.toString(), HostInfo.class);
                        // With isInfo 0 the header is filled from the host-mode entry and the list
                        // shows slave entries; otherwise the header keeps the Intent values and
                        // the list shows host-mode entries.
                        if(isInfo==0){
                            if (listdata.size() > 0) {
                                listdata.clear();
                            }
                            boolean hostFound = false;
                            for (int i = 0; i < list.size(); i++) {
                                //获取数据赋值给控件
                                if(list.get(i).getHost_work_mode()== XHCApplication.WORK_MODE_HOST){
                                    // The icon is looked up by name, e.g. control_dev_type 3
                                    // resolves the drawable icon_host_type_3; getIdentifier
                                    // returns 0 when no drawable has that name.
                                    ivHost.setImageResource(context.getResources().getIdentifier("icon_host_type_" + list.get(i).getControl_dev_type(), "drawable", context.getPackageName()));
                                    // An empty display name falls back to the account, which then
                                    // also becomes oldDisplayName, so the keyboard listener
                                    // restores the account text.
                                    if(!"".equals(list.get(i).getDisplayname())){
                                        etName.setText(list.get(i).getDisplayname());
                                        oldDisplayName = list.get(i).getDisplayname();
                                    }else{
                                        etName.setText(list.get(i).getAccount());
                                        oldDisplayName = list.get(i).getAccount();
                                    }
                                    tvIP.setText(list.get(i).getIp());
                                    // If the array holds more than one host-mode entry, the last
                                    // one fills the header and becomes mHostInfo.
                                    mHostInfo = list.get(i);//取出当前正在显示的信息
                                    hostFound = true;
                                    // Finding a host-mode entry sets currentMode to host whatever
                                    // mode the Intent carried, and relabels the radio buttons to
                                    // match.
                                    currentMode = XHCApplication.WORK_MODE_HOST;
                                    setRadioButtonModeText(currentMode);
                                }
                                //显示从设备信息在列表项中
                                if (list.get(i).getHost_work_mode()==XHCApplication.WORK_MODE_SLAVE ){
                                    listdata.add(list.get(i));
                                }
                                //在未换模式的界面进行zigbee查询时，取回Zigbee网络的主设备基础数据用来设置zigbee网络的开关状态
                                if(!hostFound && list.get(i).getHost_work_mode()==XHCApplication.WORK_MODE_DEFAULT ){
                                    // A host-mode entry takes precedence; otherwise mHostInfo ends
                                    // up as the last default-mode entry. The zigbee query
                                    // below goes to that entry's account.
                                    mHostInfo=list.get(i);
                                }
                            }
                            //刷新列表
                            if (mHostInfoAdapter!=null) {
                                // setDate receives the same listdata object the adapter already
                                // holds; notifyDataSetChanged then redraws the rows.
                                mHostInfoAdapter.setDate(listdata);
                                mHostInfoAdapter.notifyDataSetChanged();
                            }
                        }else{
                            //切换模式后，操作用户选择后的可用设备列表，用于从设备加入zigbee网络时使用
                            if (listdata.size() > 0) {
                                listdata.clear();
                            }
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getHost_work_mode()==XHCApplication.WORK_MODE_HOST ){
                                    listdata.add(list.get(i));
                                }
                            }
                            //刷新列表
                            if (mHostInfoAdapter!=null) {
                                mHostInfoAdapter.setDate(listdata);
                                mHostInfoAdapter.notifyDataSetChanged();
                            }
                        }
                        //查询zigbee网络状态
                        querryZigbeeStatus();
                    } catch (JSONException e) {
                        // A parse failure skips the rest of the try block, including the list
                        // refresh and the Zigbee status query.
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    //切换工作模式成功
                    JSONObject jsonObj = JSON.parseObject(recvData);
                    // On success currentMode and the labels take the requested mode.
                    if(jsonObj.getString("result").equals("success")){
                        LogUtil.d("chang mode success!");
                        currentMode = requestedMode;
                        setRadioButtonModeText(currentMode);
                    }
                    break;
                case 102:
                    try{
                        //设置zigbee网络的开关状态
                        JSONObject jsonObj1 = JSON.parseObject(recvData);
                        // status is assigned before the account check, so a reply for another
                        // account still changes the value that the next switch tap toggles from.
                        status = jsonObj1.getString("func_command");
                        String fromAccount = jsonObj1.getString("from_account");
                        // Only a reply from mHostInfo's account changes the image; any value other
                        // than off shows the on image, e.g. on or any other word.
                        if(!StringUtil.isEmpty(status) && mHostInfo.getAccount() != null && mHostInfo.getAccount().equals(fromAccount)){
                            LogUtil.e("chb1=>", "===主机开关状态11=state==" + status);
                            if(status.equals("off")){
                                swZigbeeStatus.setBackgroundResource(R.drawable.img_host_info_off);
                            }else{
                                swZigbeeStatus.setBackgroundResource(R.drawable.img_host_info_on);
                            }
                        }else{
                            LogUtil.d("zigbee other state!");
                        }

                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    try{
                        //设置zigbee网络的开关状态
                        JSONObject jsonObj2 = JSON.parseObject(recvData);
                        String fromAccount = jsonObj2.getString("from_account");
                        // As in case 102, status takes the reply's value even when the account
                        // does not match.
                        status = jsonObj2.getString("func_command");
                        LogUtil.d("displayname:"+mHostInfo.getDisplayname()+",account:"+mHostInfo.getAccount()+",control accout:"+fromAccount);
                        if(!StringUtil.isEmpty(status) && mHostInfo.getAccount() != null && fromAccount.equals(mHostInfo.getAccount())){
                            LogUtil.e("chb1=>", "===主机开关状态11=state==" + status);
                            if(status.equals("off")){
                                swZigbeeStatus.setBackgroundResource(R.drawable.img_host_info_off);
                            }else{
                                swZigbeeStatus.setBackgroundResource(R.drawable.img_host_info_on);
                            }
                            // The success toast appears only for a reply that follows a tap here;
                            // clearing the flag keeps later control replies silent.
                            if(isManualControl){
                                ToastUtil.show(context, R.string.tip_operate_succeed);
                                isManualControl = false;
                            }
                        }else{
                            LogUtil.d("zigbee other control success!");
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                   break;
                default:
                    break;
            }
        }
    };
    /**
     * Progress popup shown by the switch tap; it is closed by the listener when a control reply
     * arrives, or ends through loadingCallback.
     */
    DialogImpl loadingDialog = new DialogImpl();


    /**
     * Runs when the 3000 ms popup ends on its own: it flips status back to its value before the
     * tap. The tap never changed the image, so only the field needs restoring, e.g. status off,
     * tap sets on and sends on, callback sets off again.
     */
    DialogPopupCallBack loadingCallback = new DialogPopupCallBack() {

        @Override
        public void onClick(PopupWindow popupWindow, Object obj) {
            // 控制超时，恢复原来的开关状态
            ToastUtil.show(context, context.getString(R.string.str_toast89));
            if(status.equals("off")){
                status = "on";
            }else{
                status = "off";
            }
            isManualControl=false;
        }
    };

    /**
     * Set by the switch tap and cleared by either the success toast in case 103 or
     * loadingCallback; tested through auto-unboxing.
     */
    private Boolean isManualControl = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_info);
        // initViews runs first so listeners are in place; initData then fills the screen from the
        // Intent, and the query sent in onResume may overwrite those values.
        initViews();
        initData();

    }

    @Override
    protected void onResume() {
        // The query is sent on every resume, so returning from a child instance opened by
        // clickListener reloads the list and the Zigbee state.
        super.onResume();
        //进入网关信息界面就要获取网关主机
        querryHostWorkMode();
        //获取模式数据后方法内逻辑再获取Zigbee开关状态
    }

    /**
     * Fills mHostInfo and the header from the Intent so the screen has values and a target account
     * before the first reply. Missing extras give null strings, HostType -1 and isInfo 0.
     */
    private void initData() {
        Intent intent = getIntent();
        //将数据赋值控件
        String displayname = intent.getStringExtra("HostName");
        String displayIP = intent.getStringExtra("HostIP");
        int hostType = intent.getIntExtra("HostType", -1);
        currentMode = intent.getIntExtra("host_work_mode", XHCApplication.WORK_MODE_DEFAULT);
        String account = intent.getStringExtra("account");
        isInfo = intent.getIntExtra("isInfo", 0);

        mHostInfo.setDisplayname(displayname);
        mHostInfo.setIp(displayIP);
        mHostInfo.setAccount(account);
        mHostInfo.setControl_dev_type(hostType);
        mHostInfo.setHost_work_mode(currentMode);

        LogUtil.i("chb1", "displayname:" + displayname + ";displayIP:" + displayIP + ";account:" + account + ";hostType:" + hostType+ ";host_work_mode:"+currentMode + ";isInfo:" +isInfo);

        // With no HostType extra the lookup is for icon_host_type_-1.
        ivHost.setImageResource(context.getResources().getIdentifier("icon_host_type_" + hostType, "drawable", context.getPackageName()));
        etName.setText(displayname);
        oldDisplayName=displayname;
        tvIP.setText(displayIP);
        btnType.setText(R.string.zfj_str_gateway_normal);
        setRadioButtonModeText(currentMode);
        // The adapter is built once, sharing listdata and isInfo, with this activity as its
        // row-click listener.
        if(mHostInfoAdapter==null){
            mHostInfoAdapter = new HostInfoAdapter(this, listdata, isInfo, this);
            smvHostMange.setAdapter(mHostInfoAdapter);
        }
        addSoftInputListener();
    }

    /**
     * Infers whether the soft keyboard is showing from the visible window frame on every global
     * layout pass and switches etName between display and edit looks.
     */
    private void addSoftInputListener(){
        //键盘的管理 start
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                /**
                 * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
                 * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
                 */
                decorView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = decorView.getHeight();
                // Integer division runs first: a 1920 px decor view gives 1920/3*2 = 1280, so a
                // visible height of 1800 counts as keyboard hidden and 900 as shown. The hidden
                // branch runs on each layout pass, so closing the keyboard replaces any unsaved
                // text with oldDisplayName.
                if (r.bottom-r.top > screenHeight/3 *2) {

                    plEditor.setBackgroundResource(0);
                    etName.setCursorVisible(false);
                    etName.setText(oldDisplayName);
                    etName.setGravity(Gravity.LEFT);
                    btnSave.setVisibility(View.INVISIBLE);
                } else {
                    //键盘显示
                    etName.setSelection(etName.getText().length());
                    // The cursor is moved to the end of the text on each layout pass while the
                    // keyboard is showing.
                    etName.setGravity( Gravity.CENTER);
                    etName.setCursorVisible(true);
                    btnSave.setVisibility(View.VISIBLE);
                    plEditor.setBackgroundResource(R.drawable.bg_edittext_blue_stroke);
                }
            }
        });
    }
    /**
     * Carries no account key; the reply's hosts array is handled by case 100, which then sends
     * querryZigbeeStatus.
     */
    private void querryHostWorkMode(){
        HashMap map = new HashMap();
        map.put("msg_type", "host_work_mode_manager");
        map.put("command", "query");
        map.put("from_role", "phone");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        LogUtil.d("HostInfoActivity send msg: " + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Targets the account currently in mHostInfo. A successful reply applies the requested mode.
     */
    private void ChangeWorkMode(int changeMode){
        // Stored before sending so case 101 can apply it; a second change sent before the first
        // reply overwrites it.
        requestedMode = changeMode;
        HashMap map = new HashMap();
        map.put("msg_type", "host_work_mode_config");
        map.put("command", "config");
        map.put("from_role", "phone");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("account", mHostInfo.getAccount());
        map.put("host_work_mode", changeMode);
        LogUtil.d("HostInfoActivity send msg: " + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * The reply is handled by case 102, which compares from_account with mHostInfo's account as it
     * is when the reply arrives, not when the query was sent.
     */
    private void querryZigbeeStatus(){
        HashMap map = new HashMap();
        map.put("msg_type", "zigbee_network_config");
        map.put("command", "query");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("account", mHostInfo.getAccount());
        LogUtil.d("HostInfoActivity send msg: " + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * The parameter hides the field of the same name; the only caller passes the field after the
     * switch tap has already toggled it.
     */
    private void ChangeZigbeeStatus(String status){
        HashMap map = new HashMap();
        map.put("msg_type", "zigbee_network_config");
        map.put("command", "control");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("func_command", status);
        map.put("account", mHostInfo.getAccount());
        LogUtil.d("HostInfoActivity send msg: " + map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Holds off, on or any other text from the last reply or tap, and is null until one arrives;
     * the tap treats every value other than off as on.
     */
    private String status;

    /**
     * Labels rb1 and rb2 with the two modes other than mode, sets btnType to the name of mode, and
     * picks the list title; a mode matching none of the three only unchecks both buttons.
     */
    private void setRadioButtonModeText(int mode){
        if(mode==XHCApplication.WORK_MODE_DEFAULT){
            rb1.setText(R.string.zfj_str_gateway_host_mode);
            rb2.setText(R.string.zfj_str_gateway_salve_mode);
            btnType.setText(R.string.zfj_str_gateway_normal);
            tvListTitle.setText(R.string.zfj_str_gateway_host_child);
        }else if(mode==XHCApplication.WORK_MODE_HOST){
            rb1.setText(R.string.zfj_str_gateway_normal_mode);
            rb2.setText(R.string.zfj_str_gateway_salve_mode);
            btnType.setText(R.string.zfj_str_gateway_host);
            tvListTitle.setText(R.string.zfj_str_gateway_host_child);
        }else if(mode==XHCApplication.WORK_MODE_SLAVE){
            rb1.setText(R.string.zfj_str_gateway_host_mode);
            rb2.setText(R.string.zfj_str_gateway_normal_mode);
            btnType.setText(R.string.zfj_str_gateway_salve);
            tvListTitle.setText(R.string.zfj_str_gateway_salve_child);
        }
        rb1.setChecked(false);
        rb2.setChecked(false);
    }


    @Override
    protected void initViews() {
        tvTitle.setText(XHCApplication.getContext().getString(R.string.zfj_str_gateway_manager));
        // The top save button is hidden; renames are saved with btnSave, which the keyboard
        // listener shows and hides.
        btnTopSave.setVisibility(View.GONE);
        // The switch gets its click listener here because its injection declares no click handler;
        // etName's editor listener returns false, so IME actions keep their default behavior.
        swZigbeeStatus.setOnClickListener(this);
        etName.setOnEditorActionListener(this);
    }

    @Override
    protected void registerListeners() {

    }

    /**
     * Sent through DeviceControlUtils rather than XhcSendData, so the reply comes to the callbacks
     * below and never reaches handler. Both outcomes reset the edit look; only success adopts the
     * new name.
     */
    private void ChangeDisplayName(final String account,final String newDisplayName) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("msg_type", "controller_info_manager");
        paramsMap.put("command", "modify");
        paramsMap.put("from_role", "phone");
        paramsMap.put("from_account",XHCApplication.FROM_ACCOUNT);
        paramsMap.put("displayname", newDisplayName);
        paramsMap.put("password","PASSWORD_PLACEHOLDER");
        paramsMap.put("account",account);

        DeviceControlUtils dcu = new DeviceControlUtils(context);
        dcu.sendDataToServer(paramsMap, new RecvierCallBack() {
            @Override
            public void onSuccess(Object obj) {
                LogUtil.d("recv data:" + obj.toString());
                ToastUtil.show(context, R.string.tip_operate_succeed);

                // oldDisplayName is updated first so the keyboard listener's later reset shows the
                // new name rather than the previous one.
                oldDisplayName=newDisplayName;
                plEditor.setBackgroundResource(0);
                etName.setCursorVisible(false);
                etName.setText(oldDisplayName);
                etName.setGravity(Gravity.LEFT);
                btnSave.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(String errorEvent, Object errorObj) {
                // After the error is shown, etName goes back to oldDisplayName, discarding the
                // rejected name.
                new ShowErrorInfo(context, errorEvent).show();
                plEditor.setBackgroundResource(0);
                etName.setCursorVisible(false);
                etName.setText(oldDisplayName);
                etName.setGravity(Gravity.LEFT);
                btnSave.setVisibility(View.INVISIBLE);
            }
        }, false);

    }

    /**
     * Returns result code 1000 with etName's current text under HostName; both exits, Back and the
     * left tab, call it before finish.
     */
    private void setRsultData() {
        Intent intent = new Intent();
        intent.putExtra("HostName", etName.getText().toString());
        setResult(1000, intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setRsultData();
            finish();
            // Back is consumed here: the result is set and the activity finished without calling
            // super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zfj_btn_save:
                // The name is sent as typed, with no check for an empty or unchanged value; the
                // keyboard is then toggled off, which triggers the hidden branch of the layout
                // listener.
                String name = etName.getText().toString();
                ChangeDisplayName(mHostInfo.getAccount(),name);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.lv_left_tab:
                setRsultData();
                finish();
                break;
            case R.id.sw_zigbee_status:
                // The popup and its callback are set up before the request is sent, so a reply
                // that never comes leads to loadingCallback after 3000 ms.
                loadingDialog.showProgressDialog(this, null, 3000L, loadingCallback);
                isManualControl=true;
                // Before any status reply, status is null and takes the else branch, so the first
                // tap sends off.
                if("off".equals(status)){
                    status="on";
                }else{
                    status="off";
                }
                ChangeZigbeeStatus(status);
                break;
            // setRadioButtonModeText labels rb1 with the target of this case: host mode when the
            // current mode is default or slave, normal mode when it is host.
            case R.id.rb_host_main:
                if(currentMode==XHCApplication.WORK_MODE_DEFAULT || currentMode==XHCApplication.WORK_MODE_SLAVE ){
                    // The negative button carries the confirm label and sends the change; the
                    // positive button carries the cancel label and only restores labels and
                    // unchecks. The mode itself changes only when reply 101 reports success.
                    customBuilder.setTitle("").setMessage(getDialogContent(currentMode,XHCApplication.WORK_MODE_HOST)).setNegativeButton(getString(R.string.zfj_str_gateway_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //往主设备转换
                            ChangeWorkMode(XHCApplication.WORK_MODE_HOST);
                            dialog.dismiss();
                        }
                    })
                            .setPositiveButton(getString(R.string.zfj_str_gateway_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setRadioButtonModeText(currentMode);
                                    dialog.dismiss();
                                }
                            });

                    dialog = customBuilder.create(R.layout.custom_dialog_layout_1);
                    dialog.show();
                    // The window is sized to half of XHCApplication's height and width, e.g. a
                    // 1920 by 1080 screen gives a 960 by 540 dialog.
                    WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
                    params.height = (int) (XHCApplication.getHeight() * 0.5);
                    params.width = (int) (XHCApplication.getWidth() * 0.5);
                    dialog.getWindow().setAttributes(params);
                }else if(currentMode==XHCApplication.WORK_MODE_HOST){
                    customBuilder.setTitle("").setMessage(getDialogContent(currentMode,XHCApplication.WORK_MODE_DEFAULT)).setNegativeButton(getString(R.string.zfj_str_gateway_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //往普通模式转换
                            ChangeWorkMode(XHCApplication.WORK_MODE_DEFAULT);
                            dialog.dismiss();
                        }
                    })
                            .setPositiveButton(getString(R.string.zfj_str_gateway_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setRadioButtonModeText(currentMode);
                                    dialog.dismiss();
                                }
                            });

                    dialog = customBuilder.create(R.layout.custom_dialog_layout_1);
                    dialog.show();
                    WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
                    params.height = (int) (XHCApplication.getHeight() * 0.5);
                    params.width = (int) (XHCApplication.getWidth() * 0.5);
                    dialog.getWindow().setAttributes(params);
                }


                break;
            case R.id.rb_host_extension:

                // rb2 is labelled slave mode when the current mode is default or host and normal
                // mode when it is slave, matching the two branches here.
                if(currentMode==XHCApplication.WORK_MODE_DEFAULT || currentMode==XHCApplication.WORK_MODE_HOST ){
                    customBuilder.setTitle("").setMessage(getDialogContent(currentMode,XHCApplication.WORK_MODE_SLAVE)).setNegativeButton(getString(R.string.zfj_str_gateway_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //往从设备转换
                            ChangeWorkMode(XHCApplication.WORK_MODE_SLAVE);
                            dialog.dismiss();
                        }
                    })
                            .setPositiveButton(getString(R.string.zfj_str_gateway_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setRadioButtonModeText(currentMode);
                                    dialog.dismiss();
                                }
                            });

                    dialog = customBuilder.create(R.layout.custom_dialog_layout_1);
                    dialog.show();
                    WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
                    params.height = (int) (XHCApplication.getHeight() * 0.5);
                    params.width = (int) (XHCApplication.getWidth() * 0.5);
                    dialog.getWindow().setAttributes(params);
                }else if(currentMode==XHCApplication.WORK_MODE_SLAVE){
                    customBuilder.setTitle("").setMessage(getDialogContent(currentMode,XHCApplication.WORK_MODE_DEFAULT)).setNegativeButton(getString(R.string.zfj_str_gateway_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //往普通模式转换
                            ChangeWorkMode(XHCApplication.WORK_MODE_DEFAULT);
                            dialog.dismiss();
                        }
                    })
                            .setPositiveButton(getString(R.string.zfj_str_gateway_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setRadioButtonModeText(currentMode);
                                    dialog.dismiss();
                                }
                            });

                    dialog = customBuilder.create(R.layout.custom_dialog_layout_1);
                    dialog.show();
                    WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
                    params.height = (int) (XHCApplication.getHeight() * 0.5);
                    params.width = (int) (XHCApplication.getWidth() * 0.5);
                    dialog.getWindow().setAttributes(params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives tips2 when leaving host or default mode and tips1 when leaving slave mode; any other
     * pair, such as the same mode twice, returns an empty string.
     */
    private String getDialogContent(int curr_mode,int change_mode){

        String content="";
        //当前主机或者可用
        if(curr_mode==XHCApplication.WORK_MODE_HOST) {
            if (change_mode == XHCApplication.WORK_MODE_SLAVE) {
                content = context.getString(R.string.zfj_str_gateway_tips2);
            }else if(change_mode==XHCApplication.WORK_MODE_DEFAULT){
                content = context.getString(R.string.zfj_str_gateway_tips2);
            }
            //当前普通模式的设备
        }else if(curr_mode==XHCApplication.WORK_MODE_DEFAULT) {
            if (change_mode == XHCApplication.WORK_MODE_SLAVE) {
                content = context.getString(R.string.zfj_str_gateway_tips2);
            } else if (change_mode == XHCApplication.WORK_MODE_HOST) {
                content = context.getString(R.string.zfj_str_gateway_tips2);
            }
            //当前从设备
        }else if(curr_mode==XHCApplication.WORK_MODE_SLAVE) {
            if (change_mode == XHCApplication.WORK_MODE_DEFAULT) {
                content = context.getString(R.string.zfj_str_gateway_tips1);
            } else if (change_mode == XHCApplication.WORK_MODE_HOST) {
                content = context.getString(R.string.zfj_str_gateway_tips1);
            }
        }

        return content;
    }



    /**
     * The row's tag is its index in listdata, e.g. tag 2 reads listdata.get(2). The child instance
     * gets isInfo 1, so its list shows host-mode entries; an empty or null display name is
     * replaced by the account.
     */
    @Override
    public void clickListener(View v) {
        LogUtil.d("id:" + (int) v.getTag());
        Intent intent =new Intent(context,HostInfoActivity.class);
        //逻辑设置要传入是主机还不是从机进入后切换模式使用
        if(!TextUtils.isEmpty(listdata.get((int) v.getTag()).getDisplayname())){
            intent.putExtra("HostName",listdata.get((int) v.getTag()).getDisplayname());
        }else{
            intent.putExtra("HostName",listdata.get((int) v.getTag()).getAccount());
        }
        intent.putExtra("HostIP",listdata.get((int) v.getTag()).getIp());
        intent.putExtra("HostType",listdata.get((int) v.getTag()).getControl_dev_type());
        intent.putExtra("account",listdata.get((int) v.getTag()).getAccount());
        intent.putExtra("host_work_mode",listdata.get((int) v.getTag()).getHost_work_mode());
        intent.putExtra("isInfo",1);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the IME action to the default handling of the EditText.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events continue to the view's own handling.
        return false;
    }
}
