/*
 * Screen for adding a camera to a room: it loads the room list and the camera list, lets the user
 * pick a room, an RIU and a camera from drop-down popups, then sends the selection as a new
 * device. onResume requests rooms through RoomManageUtils and, while no cameras are held, starts
 * GetCamersInfoListTask to read them from the video SDK. Each popup choice updates shared state
 * (roomName, select_riuId, selectInfo), and the popup's index is used directly against riuList or
 * cameraList, so those lists must stay in the order shown. The RIU list loads only when the RIU
 * button is first pressed with no data; its callback preselects the first RIU and loads its device
 * types. Save checks the displayed texts and roomName, then calls
 * DeviceManageUtils.addDeviceToRoom with a JSON description of the chosen camera.
 */
package com.syrora.jiatianxia.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.NewDevicesInfoEntity;
import com.syrora.jiatianxia.entity.RiuQueryEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RiuManageUtils;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 添加设备 摄像机页面
 *
 */
public class DevAddCameraFragment extends BaseFragment implements android.view.View.OnClickListener {
    /**
     * Tapping the blank root area hides the soft keyboard.
     */
    @ViewInject(click = "onClick", id = R.id.layout_root)
    PercentLinearLayout layout_root;

    /**
     * Opens the room popup; it needs arrayRooms, which is filled only after getRooms succeeds.
     */
    @ViewInject(click = "onClick", id = R.id.btn_dev_room)
    Button btnDevRoom;
    /**
     * Despite its name, this button lists RIUs (popup mode 1), not device types.
     */
    @ViewInject(click = "onClick", id = R.id.btn_dev_type)
    Button btnDevType;
    /**
     * Opens the camera popup built from cameraNameArray.
     */
    @ViewInject(click = "onClick", id = R.id.btn_select_dev)
    Button btn_select_dev;
    @ViewInject(click = "onClick", id = R.id.btn_save)
    Button btnSave;
    /**
     * The three layouts below anchor the popups; each popup takes the width of its anchor row.
     */
    @ViewInject(id = R.id.relayout_dev_riu)
    PercentRelativeLayout relayoutDevRiu;
    @ViewInject(id = R.id.relayout_dev_room)
    PercentRelativeLayout relayoutDevRoom;
    @ViewInject(id = R.id.relayout_select_dev)
    PercentRelativeLayout relayoutSelectDev;

    @ViewInject(id = R.id.tv_dev_room)
    TextView tvDevRoom;
    /**
     * Save refuses to continue while this text is empty.
     */
    @ViewInject(id = R.id.tv_dev_riu)
    TextView tvDevRiu;
    /**
     * Its displayed text, not selectInfo, is sent as the device name on save.
     */
    @ViewInject(id = R.id.tv_select_dev)
    TextView tvSelectDev;
    @ViewInject(id = R.id.etv_device_mac)
    EditText etvDevMac;
    @ViewInject(id = R.id.etv_device_name)
    EditText etvDevName;
    @ViewInject(id = R.id.etv_device_id)
    EditText etvDevId;
    @ViewInject(id = R.id.etv_device_net_addr)
    EditText etvDevNetAddr;

    /**
     * Replaced, not merged, by each successful room query.
     */
    private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
    /**
     * Order matches the RIU popup rows, so a tapped position indexes this list.
     */
    private List<RiuQueryEntity> riuList = new ArrayList<RiuQueryEntity>();
    /**
     * Same order as cameraNameArray, so popup position N selects camera N.
     */
    List<EZDeviceInfo> cameraList = new ArrayList<EZDeviceInfo>();
    /**
     * Currently open popup; set to null once an item is picked.
     */
    private PopupWindow myPopupWindow;
    /**
     * -1 until an RIU is picked or auto-selected; it is sent as-is on save.
     */
    int select_riuId = -1;

    String select_DevType = null;
    private List<String> cameraNameArray = new ArrayList<String>();
    /**
     * Empty means no room chosen; save rejects it, as well as the text "null".
     */
    String roomName = "";
    /**
     * Camera whose serial, detector number and name go into the save JSON; while null, an empty
     * JSON object is sent.
     */
    private EZDeviceInfo selectInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_dev_add_camera, container,
                false);

        // Fills the @ViewInject fields and wires their clicks to onClick; every view field is null
        // before this runs.
        BaseActivity.initInjectedView(this, v);

        return v;
    }

    /**
     * Nothing is deferred here; all loading is started from onResume.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rooms are re-read on every resume so rooms added elsewhere appear.
        getRooms();

        // Cameras are fetched only while none are held, so a successful result is reused across
        // resumes.
        if (cameraList.size() == 0) {
            new GetCamersInfoListTask().execute();
        }

    }

    /**
     * Swaps in the SDK result, rebuilds the parallel name list and preselects the first camera.
     * Example: cameras [A, B] give names [A, B], the label shows A and selectInfo is A. An empty
     * result clears the names but leaves the label and selectInfo unchanged.
     */
    private void addCameraList(List<EZDeviceInfo> deviceList) {

        int size = deviceList.size();
        cameraList.clear();
        cameraList = deviceList;
        cameraNameArray.clear();

        for (int i = 0; i < size; i++) {
            cameraNameArray.add(deviceList.get(i).getDeviceName());
        }

        if (!cameraNameArray.isEmpty()) {
            tvSelectDev.setText(cameraNameArray.get(0));
            selectInfo = cameraList.get(0);
        }

    }

    @SuppressWarnings({"deprecation", "static-access"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                // Uses the root view's window token so the keyboard closes for whichever field had
                // focus.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_dev_room:
                List<String> strList = new ArrayList<String>();
                // With no rooms yet, a new query is started and no popup opens; the user must tap
                // again after it returns.
                if (arrayRooms == null || arrayRooms.length < 1) {
                    ToastUtil.show(context, R.string.tip_no_room_data);
                    getRooms();
                    return;
                }
                for (int i = 0; i < arrayRooms.length; i++) {
                    strList.add(arrayRooms[i]);
                }
                initDropPopupWindow(relayoutDevRoom, tvDevRoom, strList, 0);

                break;
            case R.id.btn_dev_type:

                List<String> strRoomList = new ArrayList<String>();
                // An empty RIU list triggers getRius, whose callback preselects the first RIU, so
                // the next tap can show the popup.
                if (riuList.size() < 1) {
                    ToastUtil.show(context, R.string.tip_no_riu_data);
                    getRius();
                    return;
                }
                for (int i = 0; i < riuList.size(); i++) {
                    strRoomList.add(riuList.get(i).getRiu_name());
                }
                initDropPopupWindow(relayoutDevRiu, tvDevRiu, strRoomList, 1);

                break;
            case R.id.btn_select_dev:

                // Retries the camera fetch instead of showing an empty popup.
                if (cameraList.size() == 0) {
                    new GetCamersInfoListTask().execute();
                    return;
                }
                initDropPopupWindow(relayoutSelectDev, tvSelectDev,
                        cameraNameArray, 2);
                break;
            case R.id.btn_save:
                LogUtil.e("chb11=>", "==btn_save==>");
                // Checks run in order RIU, camera, room; the first failure shows its toast and
                // stops the save.
                String strDevRiu = tvDevRiu.getText().toString();
                if (StringUtil.isEmpty(strDevRiu)) {
                    ToastUtil.show(context, R.string.tip_no_select_camera_type);
                    return;
                }
                String strDevName = tvSelectDev.getText().toString();
                if (StringUtil.isEmpty(strDevName)) {
                    ToastUtil.show(context, R.string.tip_no_select_dev);
                    return;
                }
                if (TextUtils.isEmpty(roomName)
                        || "null".equalsIgnoreCase(roomName)) {
                    ToastUtil.show(context, R.string.tip_no_select_room);
                    return;
                }

                // The JSON stays empty when no camera was selected; otherwise it carries
                // deviceSerial, cameraNo taken from the detector number, and cameraName.
                JSONObject jsonObject = new JSONObject();
                LogUtil.e("chb11=>", "==selectInfo==>" + selectInfo);
                if (selectInfo != null) {
                    try {
                        jsonObject.put("deviceSerial",
                                selectInfo.getDeviceSerial());
                        jsonObject.put("cameraNo", selectInfo.getDetectorNum());
                        jsonObject.put("cameraName", selectInfo.getDeviceName());
                        LogUtil.e("chb11=>", "==jsonObject==>"
                                + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The device type is fixed to "camera", and the RIU id is whatever select_riuId
                // holds at this moment.
                new DeviceManageUtils(this.context).addDeviceToRoom(roomName, select_riuId,
                        "camera", strDevName, "0", "0", 0, "bc",
                        "", jsonObject, "", new RecvierCallBack() {

                            @Override
                            public void onSuccess(Object t) {
                                // Evicts the cached entry under this device-list key so the cached
                                // list is not reused after a successful add.
                                mCache.remove("com.syrora.jiatianxiadeviceList");
                                ToastUtil.show(DevAddCameraFragment.this.context,
                                        R.string.tip_add_success);

                            }


                            @Override
                            public void onFailure(String code, Object t) {
                                // The "out_of_limit" code gets its own message; every other
                                // failure code gets the generic one.
                                if (code.equals("out_of_limit")) {
                                    ToastUtil.show(
                                            DevAddCameraFragment.this.context,
                                            XHCApplication
                                                    .getContext()
                                                    .getString(
                                                            R.string.str_toast47));
                                } else {
                                    ToastUtil.show(DevAddCameraFragment.this.context,
                                            R.string.tip_operate_failure);
                                }
                            }

                        });

                break;
            default:

                break;
        }

    }

    /**
     * Room names in roomList order; stays null until a query returns at least one room.
     */
    String[] arrayRooms = null;

    /**
     * Rebuilds arrayRooms and keeps the current roomName if it still exists, otherwise switches to
     * the first room. Example: rooms [Kitchen, Hall] with roomName "" select Kitchen, while
     * roomName "Hall" is kept. An empty list leaves arrayRooms and roomName untouched.
     */
    protected void initViews() {
        if (roomList.size() > 0) {

            arrayRooms = new String[roomList.size()];
            for (int i = 0; i < roomList.size(); i++) {
                arrayRooms[i] = roomList.get(i).getRoom_name();
            }
            if (!Arrays.asList(arrayRooms).contains(roomName)) {
                String strTemp = arrayRooms[0];
                tvDevRoom.setText(strTemp);
                roomName = strTemp;
            }
        }

    }

    private void getRooms() {
        new RoomManageUtils(this.context).getAllRooms(new RecvierCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                // A null result, like any failure, leaves the previous rooms in place.
                if (t != null) {
                    roomList.clear();
                    roomList = (List<RoomInfoEntity>) t;
                    initViews();
                }
            }

            @Override
            public void onFailure(String code, Object t) {
            }

        });

    }

    /***
     * 获取RIU和 设备列表
     */
    private void getRius() {

        // Queries RIUs for the "camera" type, with an empty first argument.
        new RiuManageUtils(context).Query_RiuDevice("", "camera",
                new RecvierCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object t) {

                        if (riuList != null) {
                            riuList.clear();
                        }
                        riuList = (List<RiuQueryEntity>) t;
                        // The first RIU is chosen automatically and its device types are loaded,
                        // so save can proceed without opening the popup.
                        if (riuList.size() > 0) {
                            tvDevRiu.setText(riuList.get(0).getRiu_name());
                            select_riuId = riuList.get(0).getRiu_id();

                            getDevTypeByRiu(select_riuId);

                        } else {
                            ToastUtil.show(DevAddCameraFragment.this.context, R.string.tip_no_riu_data);
                        }

                    }

                    @Override
                    public void onFailure(String code, Object t) {
                    }

                });
    }

    /**
     * Loads device types for one RIU into devTypeList; a null result shows an error toast and
     * keeps the previous list.
     */
    private void getDevTypeByRiu(int riuId) {
        new DeviceManageUtils(this.context).queryDeviceType(riuId,
                new RecvierCallBack() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object t) {
                        if (t == null) {
                            ToastUtil
                                    .showLong(DevAddCameraFragment.this.context, DevAddCameraFragment.this.context.getResources()
                                            .getString(R.string.tips_data_error));
                        } else {
                            if (devTypeList != null) {
                                devTypeList.clear();
                            }
                            devTypeList = (List<DevicesInfoEntity>) t;
                        }

                    }

                    @Override
                    public void onFailure(String code, Object t) {
                    }

                });

    }

    private CommonAdapter<NewDevicesInfoEntity> adapter = null;
    private List<DevicesInfoEntity> devTypeList = new ArrayList<DevicesInfoEntity>();

    /***
     * 选择对话框的popupWindow
     */
    @SuppressWarnings("deprecation")
    private void initDropPopupWindow(View v, final View parentView,
                                     final List<String> list, final int mode) {

        // The mode decides what a pick changes: 0 sets roomName, 1 sets select_riuId and reloads
        // device types, 2 sets selectInfo. The chosen text is always written into parentView,
        // which must be a TextView.
        LayoutInflater inflater = context.getLayoutInflater();
        View dropView = inflater.inflate(R.layout.dialog_select_dev, null);

        ListView lv = (ListView) dropView.findViewById(R.id.lv_dev_select);

        final CommonAdapter<String> adapters = new CommonAdapter<String>(
                context, list, R.layout.item_select_dev_listview) {

            @Override
            public void convert(ViewHolder helper, String item, int position) {
                TextView tv = (TextView) helper.getView(R.id.tv_content);
                tv.setText(item);
            }
        };
        lv.setAdapter(adapters);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                ((TextView) parentView).setText(list.get(position));
                switch (mode) {
                    case 0:
                        roomName = list.get(position);
                        break;
                    case 1:
                        // Valid only because the popup rows were built from riuList in the same
                        // order.
                        select_riuId = riuList.get(position).getRiu_id();
                        getDevTypeByRiu(select_riuId);
                        break;
                    case 2:
                        selectInfo = cameraList.get(position);
                    default:
                        break;
                }

                // Picking an item closes the popup and drops the reference, so a later tap creates
                // a fresh one.
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });
        WindowManager wm = context.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // More than five rows caps the height at 40% of the screen (a 1920 px screen gives 768
        // px); otherwise the popup wraps its content.
        if (list.size() > 5) {
            myPopupWindow = new PopupWindow(dropView, v.getWidth(),
                    (int) (height * 0.4), true);
        } else {
            myPopupWindow = new PopupWindow(dropView, v.getWidth(),
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
        myPopupWindow.setOutsideTouchable(false);
        // On older Android versions, PopupWindow only responds to the back key and touches outside
        // it when a background is set.
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The -5 y offset pulls the popup slightly up over the anchor's bottom edge.
        myPopupWindow.showAsDropDown(v, 0, -5);

    }

    /**
     * 获取设备列表任务
     */
    private class GetCamersInfoListTask extends
            AsyncTask<Void, Void, List<EZDeviceInfo>> {
        /**
         * 0 means no error; doInBackground sets it, and onPostExecute reads it.
         */
        private int mErrorCode = 0;

        public GetCamersInfoListTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... params) {
            // Skips network work if the hosting activity is already closing.
            if (DevAddCameraFragment.this.context.isFinishing()) {
                return null;
            }
            List<EZDeviceInfo> result = null;
            if (!ConnectionDetector
                    .isNetworkAvailable(DevAddCameraFragment.this.context)) {
                // 无网络连接，直接返回
                mErrorCode = 120006;
                return result;
            }
            try {

                // Only the first page (index 0) of up to 20 devices is requested; any further
                // cameras are not listed.
                result = XHCApplication.getOpenSDK().getDeviceList(0, 20);

            } catch (BaseException e) {
                // The SDK error code comes from the exception's ErrorInfo, and result stays null.
                mErrorCode = ((ErrorInfo) e.getObject()).errorCode;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> result) {
            super.onPostExecute(result);
            // Results that arrive after the activity starts finishing are dropped.
            if (DevAddCameraFragment.this.context.isFinishing()) {
                return;
            }

            // A null result leaves cameraList empty, so onResume or the select button will retry.
            if (result != null) {
                addCameraList(result);
            }
            if (mErrorCode != 0) {
                onError(mErrorCode);
            }
        }

        /**
         * Has no case for any code, so fetch errors end here without any message to the user.
         */
        protected void onError(int errorCode) {
            switch (errorCode) {
                default:
                    break;
            }
        }
    }
}
