/*
 * Lets the user name a new infrared-controlled device and registers it in the gateway's room
 * through devUtil.addDeviceToRoom. The view_tag argument decides which host activity supplies the
 * gateway info (devInfo), and on save it picks one of two registration paths. For view_tag 1 or 2,
 * addTelecontroller merges the chosen code file's keys into the gateway's extra JSON and registers
 * the device; when the server returns a dev_id, downloadCodeLib fetches the code library and
 * deletes that device again if the download fails. For view_tag 3, the remote_id and device_id
 * come from DevIirLearnDoingActivity, and the activity finishes on success. addTelecontroller must
 * run before downloadCodeLib, because it sets dev_additionalJ, which the download reuses.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.ir.SyroraManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.activity.ir.DevIirSearchActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.config.GeneralIirTypeInThree;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevBrandFileIirEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirLearnAddFragment extends BaseFragment implements View.OnClickListener {
    private View inflaterView;
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private TextView dev_iir_learn_add_dev_na;
    private Button btn_top_save;
    private DevicesInfoEntity devInfo;
    private String devNa;
    private ImageView dev_iir_learn_to_iirig;
    private int viewTag;//1.搜索 2.匹配 3.自学
    /**
     * Read from the "tag" argument. After a successful add, 0 pops with the plain callback and any
     * other value pops with ("2", 0).
     */
    private int tag;

    private DevBrandFileIirEntity fileIirEntity;
    /**
     * Built in addTelecontroller and passed unchanged to downloadCodeLib, so the download carries
     * the same extra JSON as the add request.
     */
    private JSONObject dev_additionalJ;
    private int devId;
    private int devIdTelecontroller;

    private ImageView iv_tap_right;
    private PercentLinearLayout ly_tap_right;
    private TextView iirNa;
    private TextView iirRo;

    /**
     * Keeps the callback through which the back button and the add reply leave this screen.
     */
    public DevIirLearnAddFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public DevIirLearnAddFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's XML layout parameters are not resolved
        // against the container.
        inflaterView = inflater.inflate(R.layout.dev_iir_learn_key_add, null);
        // Views must be looked up before initData writes the name, icon, gateway name and room
        // into them, so these three calls stay in this order.
        initView();
        initEvent();
        initData();
        return inflaterView;
    }

    private void initView() {

        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_and_add_title));

        dev_iir_learn_add_dev_na = (TextView) inflaterView.findViewById(R.id.dev_iir_learn_add_dev_na);

        btn_top_save = (Button) inflaterView.findViewById(R.id.btn_top_save);
        dev_iir_learn_to_iirig = (ImageView) inflaterView.findViewById(R.id.dev_iir_learn_to_iirig);


        iirNa = (TextView) inflaterView.findViewById(R.id.iir_na);
        iirRo = (TextView) inflaterView.findViewById(R.id.iir_ro);

    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        btn_top_save.setOnClickListener(this);

    }

    private void initData() {
        // Every step shares one catch. A missing argument bundle or a host activity of the wrong
        // class stops filling the screen at that point and only logs the exception.
        try {
            Bundle bundle = getArguments();
            viewTag = bundle.getInt("view_tag");
            tag = bundle.getInt("tag");
            // Each viewTag casts getActivity() to a different activity. Only tags 1 and 2 read
            // file_iir, so fileIirEntity stays null for tag 3, which never reaches
            // addTelecontroller.
            if (viewTag == 1) {
                devInfo = ((DevIirSearchActivity) getActivity()).getDevInfo();
                devNa = bundle.getString("dev_na");
                fileIirEntity = (DevBrandFileIirEntity) bundle.getSerializable("file_iir");
            } else if (viewTag == 2) {
                devInfo = ((DevIirLinkActivity) getActivity()).getDevInfo();
                fileIirEntity = (DevBrandFileIirEntity) bundle.getSerializable("file_iir");
                devNa = bundle.getString("dev_na");
            } else if (viewTag == 3) {
                devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
                devNa = ((DevIirLearnDoingActivity) getActivity()).getDevNa();
            }
            dev_iir_learn_add_dev_na.setText(devNa);


            // Only "ir_remote" and "ir_socket" change the icon; any other class type keeps the
            // layout's default image.
            if ("ir_remote".equals(devInfo.getDev_class_type())) {
                dev_iir_learn_to_iirig.setBackgroundResource(R.drawable.dev_icon_ir_remote);
            } else if ("ir_socket".equals(devInfo.getDev_class_type())) {
                dev_iir_learn_to_iirig.setBackgroundResource(R.drawable.ir_socket_item_icon);
            }

            // Shows the gateway's own name and room, the room the new device is added to.
            iirNa.setText(devInfo.getDev_name());
            iirRo.setText(devInfo.getRoom_name());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                iCallback.popFragmentChange(getActivity().getSupportFragmentManager());

                break;
            case R.id.btn_top_save:
                String devNa1 = dev_iir_learn_add_dev_na.getText().toString();
                if (StringUtil.isEmpty(devNa1)){
                    ToastUtil.show(context,R.string.tip_input_add_name);
                    return;
                }else if(!StringUtil.checkInput(devNa1)) return;
                if (viewTag == 1 || viewTag == 2) {
                    addTelecontroller();
                } else if (viewTag == 3) {
                    DevIirLearnDoingActivity activity = (DevIirLearnDoingActivity) getActivity();
                    // This local shadows the field, so the field keeps whatever it held before;
                    // downloadCodeLib is not reached on this path.
                    JSONObject dev_additionalJ = new JSONObject();
                    try {
                        dev_additionalJ.put("remote_id", activity.getRemoteId());
                        dev_additionalJ.put("device_id", activity.dev_id_three);

                        // The device type comes from dev_id_three through GeneralIirTypeInThree.
                        // The constants 0, "syrora_ir" and "" match those that addTelecontroller
                        // sends.
                        devUtil.addDeviceToRoom(devInfo.getRoom_name(), devInfo.getRiu_id(),
                                GeneralIirTypeInThree.getDevTpyeWithThree(activity.dev_id_three),
                                dev_iir_learn_add_dev_na.getText().toString(), devInfo.getDev_addr(), devInfo.getDev_net_addr(), 0, "syrora_ir", "", dev_additionalJ, "", new RecvierCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // A null reply gives no toast and leaves the activity
                                        // open.
                                        if (data != null) {
                                            ToastUtil.show(context, XHCApplication.getStringResources(R.string.tip_add_success));
                                            // The reply can arrive after the fragment has
                                            // detached, when getActivity() returns null; the check
                                            // skips finish in that case.
                                            if (getActivity() != null) getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Object data) {
                                        ToastUtil.show(context, XHCApplication.getStringResources(R.string.tip_add_failure));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;

        }

    }


    private void addTelecontroller() {
        try {
            // Starts from the gateway's stored extra JSON so its other keys are kept, then sets
            // m_keyfile, device_id and server_ip. If the stored text is not valid JSON, the
            // JSONException is logged and nothing is sent.
            dev_additionalJ = new JSONObject(devInfo.getDev_additional());
            dev_additionalJ.put("m_keyfile", fileIirEntity.getM_keyfile());
            dev_additionalJ.put("device_id", fileIirEntity.getDevice_id());
            dev_additionalJ.put("server_ip", devInfo.getDev_net_addr());
            devUtil.addDeviceToRoom(devInfo.getRoom_name(), devInfo.getRiu_id(),
                    GeneralIirTypeInThree.getDevTpyeWithThree(fileIirEntity.getDevice_id()),
                    dev_iir_learn_add_dev_na.getText().toString(), devInfo.getDev_addr(), devInfo.getDev_net_addr(),
                    0, "syrora_ir", "", dev_additionalJ, "", new RecvierCallBack() {

                        @Override
                        public void onSuccess(Object data) {
                            if (data != null) {
                                LogUtil.e("chb112", "添加房间=onSuccess=data==>" + data.toString());
                                try {
                                    // The screen is popped before the reply is parsed, so it
                                    // closes even when the result is not "success".
                                    if (getActivity() != null && tag==0){
                                        iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
                                    }else if (getActivity() != null) {
                                        iCallback.popFragmentChange(getActivity().getSupportFragmentManager(), "2", 0);
                                    }
                                    if (data == null) {
                                        ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                                        return;
                                    }
                                    // The reply must be a JSON String. For example,
                                    // {"result":"success","dev_id":12} leads to
                                    // downloadCodeLib(12).
                                    JSONObject jsonObject = new JSONObject((String) data);
                                    if ("success".equals(jsonObject.getString("result"))) {
                                        int devId = jsonObject.getInt("dev_id");
                                        downloadCodeLib(devId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }


                        @Override
                        public void onFailure(String errorMsg, Object data) {
                            LogUtil.e("chb112", "添加房间=onFailure=errormsg==>" + errorMsg);
                            // Only "out_of_limit" shows a toast; every other failure is only
                            // logged.
                            if ("out_of_limit".equals(errorMsg)) {
                                ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.str_toast47));
                            }
                            if (data != null)
                                LogUtil.e("chb112", "添加房间=onFailure=data==>" + data.toString());
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载码库，失败时删除已添加的设备
     *
     * @param devId
     */
    private void downloadCodeLib(int devId) {
        // SyroraManager builds the download address from the code file's device_id and keyfile.
        // That address goes to devUtil together with the key sequence, format string and format
        // rule from the same entity.
        String fileUrl = SyroraManager.getInstance().getFileUrl(fileIirEntity.getDevice_id()
                , fileIirEntity.getM_keyfile());

        devUtil.downloadCodeLib(devId,
                fileIirEntity.getDevice_id(),
                fileIirEntity.getM_key_squen(),
                fileIirEntity.getM_keyfile(),
                fileIirEntity.getFormat_string(),
                fileIirEntity.getFormat_rule(),
                fileUrl,
                dev_additionalJ,
                new RecvierCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        // The success toast is shown without reading the reply.
                        ToastUtil.show(context, XHCApplication.getStringResources(R.string.save_ok));
                        LogUtil.e("chb112", "=onSuccess 下载码库==>" + data);
                    }

                    @Override
                    public void onFailure(String errorMsg, Object data) {
                        LogUtil.e("chb112", "=onFailure 下载码库==>" + data);

                        try {
                            if (data == null) {
                                ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                                return;
                            }
                            JSONObject jsonObject = new JSONObject((String) data);
                            // A "downloading" result counts as still in progress: no toast is
                            // shown and the device is kept.
                            if ("downloading".equals(jsonObject.getString("result"))) {//下载中
                            } else {
                                // Any other result undoes the add: the device just registered
                                // under devId is deleted, and the outcome of that delete is
                                // ignored.
                                ToastUtil.show(context, XHCApplication.getStringResources(R.string.dev_iir_failure));
                                devUtil.deleteDevice(devId, new RecvierCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {

                                    }

                                    @Override
                                    public void onFailure(String errorMsg, Object data) {

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    @Override
    public void onDestroy() {
        if (viewTag == 1) {
        }
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {

    }
}
