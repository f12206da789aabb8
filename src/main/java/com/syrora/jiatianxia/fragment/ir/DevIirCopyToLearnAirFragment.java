/*
 * Shows a grid of air-conditioner remote keys for a learning device, lets the user pick one key
 * that is not yet learned, and asks the device to learn and save the IR code for it. initData
 * builds the key list each time the fragment resumes. A click picks one key and stores its index
 * in IPosition, and the OK button sends the save request through keepLearnKey. Either a successful
 * reply or an "iir_learn_keep" broadcast adds the key to the host activity's learnKeyAndKeepArray
 * and moves on to DevIirCopyToAirKeepFragment. That shared list is the record of learned keys,
 * used both to grey out keys and to block learning them twice.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirCopyToLearnAirFragment extends BaseFragment implements View.OnClickListener {
    private View inflaterView;
    private PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private TextView dev_iir_learn_key_ok;
    private PercentLinearLayout dev_iir_learn_key_ok_ll;
    private RecyclerView rvViewKey;
    /**
     * Id of the remote being learned, read from the "learn_dev_id" argument; replies and
     * broadcasts are matched against it.
     */
    private int learnDevId;
    private DevicesInfoEntity devInfo;

    private ArrayList<DevIirLearnKeyEntity> data;
    private IAdapter adapter;
    public static int keyQuantity = 41;
    /**
     * Key id for each grid cell, written as n-1, so the first entries are 0, 33, 34. The ids at
     * indices 0, 5, 10, 19 and 36 are title rows and those at 3, 4, 16, 17 and 18 are blank cells;
     * all of them hold 0. The rest are real keys, from 32 up to 76. There are 53 entries, and the
     * grid builds one cell per entry.
     */
    private int[] positionInArray = new int[]{-1 + 1, -1 + 34, -1 + 35, -1 + 1, -1 + 1, -1 + 1, -1 + 33, -1 + 37, -1 + 38, -1 + 39,
            -1 + 1, -1 + 36, -1 + 41, -1 + 42, -1 + 43, -1 + 45, -1 + 1, -1 + 1, -1 + 1, -1 + 1
            , -1 + 76, -1 + 46, -1 + 47, -1 + 48, -1 + 49, -1 + 50, -1 + 51, -1 + 52, -1 + 53, -1 + 54,
            -1 + 55, -1 + 56, -1 + 57, -1 + 58, -1 + 59, -1 + 60, -1 + 1, -1 + 77, -1 + 61, -1 + 62,
            -1 + 63, -1 + 64, -1 + 65, -1 + 66, -1 + 67, -1 + 68, -1 + 69, -1 + 70, -1 + 71, -1 + 72,
            -1 + 73, -1 + 74, -1 + 75};
    /**
     * Indices in positionInArray that become full-width title rows; the same index picks the label
     * from titleTvArray, so position 10 shows titleTvArray[2].
     */
    private int titleArray[] = {0, 5, 10, 19, 36};
    private String titleTvArray[] = XHCApplication.getArrayResources(R.array.dev_iir_learn_title_air);
    /**
     * Index into data of the key the user picked, or -1 while no key is picked; the OK button,
     * keepLearnKey and the broadcast receiver all need it set.
     */
    private int IPosition = -1;

    /**
     * The callback passed here is what every screen change in this fragment goes through; the
     * no-argument constructor leaves it unset.
     */
    public DevIirCopyToLearnAirFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public DevIirCopyToLearnAirFragment() {
    }

    /**
     * Handles "iir_learn_keep" broadcasts whose "learn_key_keep" extra is a JSON string with a
     * "deviceid". A payload that is missing or is not valid JSON ends in the JSONException catch
     * and has no effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("iir_learn_keep".equals(intent.getAction())) {
                try {
                    String keepData = intent.getStringExtra("learn_key_keep");
                    JSONObject dataJ = new JSONObject(keepData);
                    int device_id = dataJ.getInt("deviceid");
                    // Broadcasts for other devices are ignored. For this device, once a key is
                    // selected, that key is recorded and the keep screen opens.
                    if (learnDevId == device_id && IPosition != -1) {

                        // The new record copies the picked key's id and type and sets keyHow 1,
                        // which initData and the grid treat as already learned.
                        Bundle mBundle = new Bundle();
                        DevIirLearnKeyEntity iLearnKeyEntity = new DevIirLearnKeyEntity();
                        iLearnKeyEntity.setKeyId(data.get(IPosition).getKeyId());
                        iLearnKeyEntity.setKeyHow(1);
                        iLearnKeyEntity.setRightShow(1);
                        iLearnKeyEntity.setKeyType(data.get(IPosition).getKeyType());
                        // The list lives on the host activity, so this fragment must sit in a
                        // DevIirLearnDoingActivity. The lock guards the duplicate check together
                        // with the add, so a key id is stored at most once.
                        ArrayList<DevIirLearnKeyEntity> array = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
                        synchronized (array) {
                            boolean isIt = false;
                            for (DevIirLearnKeyEntity iLearnKeyEntity1 : array) {
                                if (iLearnKeyEntity1.getKeyId() == iLearnKeyEntity.getKeyId()) {
                                    isIt = true;
                                }
                            }
                            if (!isIt) {
                                array.add(iLearnKeyEntity);
                            }
                        }
                        // The payload is parsed again only to pass its deviceid on to the keep
                        // screen.
                        try {
                            JSONObject devEKeyJ = new JSONObject(keepData.toString());
                            int deviceid = devEKeyJ.getInt("deviceid");
                            mBundle.putInt("deviceid", deviceid);
                            iCallback.addFragmentChange(DevIirCopyToLearnAirFragment.this, DevIirCopyToAirKeepFragment.class, mBundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initView, and initView before initEvent. initEvent attaches a
        // listener to the adapter that initView creates, and init reads arguments that the rest of
        // the code uses.
        inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_air_learn, null);
        init();
        initView();
        initEvent();
        return inflaterView;
    }

    /**
     * Throws if the fragment was created without arguments, because getInt is called on the
     * returned Bundle directly.
     */
    private void init() {
        Bundle bundle = getArguments();
        learnDevId = bundle.getInt("learn_dev_id");
        devInfo = ((DevIirLearnDoingActivity) getActivity()).getDevInfo();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iir_learn_keep");
        // Registered here on the host context and removed in onDestroy, so the receiver stays
        // active while the fragment is on the back stack.
        context.registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.learn_key_title));
        dev_iir_learn_key_ok_ll = (PercentLinearLayout) inflaterView.findViewById(R.id.dev_iir_learn_key_ok_ll);
        dev_iir_learn_key_ok = (TextView) inflaterView.findViewById(R.id.dev_iir_learn_key_ok);
        dev_iir_learn_key_ok.setText(XHCApplication.getStringResources(R.string.dev_iir_lookfor_dialog_loading_ok));
        rvViewKey = (RecyclerView) inflaterView.findViewById(R.id.dev_iir_learn_key_rv);
        rvViewKey.setHasFixedSize(true);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        // The grid has four columns. A uiType 0 key fills one column, a uiType 1 title fills all
        // four, and any other type gets a span of 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (data.get(position).getUiType() == 0) {
                    return 1;
                } else if (data.get(position).getUiType() == 1) {
                    return 4;
                } else {
                    return 0;
                }
            }
        });
        rvViewKey.setLayoutManager(gridLayoutManager);
        // The adapter holds the first list, and the field is then pointed at a second one. The
        // span lookup and the adapter read the same list only after initData hands the field's
        // list to adapter.setData in onResume.
        data = new ArrayList<>();
        adapter = new IAdapter(data);
        rvViewKey.setAdapter(adapter);
        data = new ArrayList<>();
    }

    /**
     * Sends the picked key to the device to be learned and saved, then picks the next screen from
     * the reply. A null devInfo returns before anything is sent. It must be called only when
     * IPosition is set.
     */
    private void keepLearnKey() {
        try {
            if (devInfo == null) {
                return;
            }
            JSONObject dataJ = new JSONObject();
            // The only request field is the server IP, worked out from the device's address and
            // network address.
            dataJ.put("server_ip", XHCApplication.getInstance().getIirIp(devInfo.getDev_addr(), devInfo.getDev_net_addr()));
            // The progress dialog lasts up to 6000 ms. Both callbacks close it, and onPause also
            // closes it if the user leaves first.
            context.showProgressDialog(context.getString(R.string.str_logining3), 6000L, false);
            // Request arguments: the learning device's id, the JSON above, the remote id, and the
            // picked key's id.
            devUtil.irLearnKeyWithKeep(devInfo.getDev_id(), dataJ.toString(), learnDevId, data.get(IPosition).getKeyId(), new RecvierCallBack() {
                @Override
                public void onSuccess(Object response) {
                    context.stopProgressDialog();
                    try {
                        if (response == null) {
                            ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                            return;
                        }
                        // The key is recorded only when the reply has result "success", is tagged
                        // ir_manager/save_code and carries a remote_id equal to learnDevId. Any
                        // other success reply leaves the screen as it is.
                        JSONObject dataJ = new JSONObject(response.toString());
                        LogUtil.e("chb112=>", "=空调=dataJ=>" + dataJ);
                        if ("success".equals(dataJ.getString("result"))) {
                            if (GetDataTool.judgeDataTag(dataJ, "ir_manager", "save_code")) {
                                JSONObject dataJ1 = new JSONObject(response.toString());
                                int remote_id = dataJ1.getInt("remote_id");
                                if (learnDevId == remote_id) {
                                    Bundle mBundle = new Bundle();
                                    DevIirLearnKeyEntity iLearnKeyEntity = new DevIirLearnKeyEntity();
                                    iLearnKeyEntity.setKeyId(data.get(IPosition).getKeyId());
                                    iLearnKeyEntity.setKeyHow(1);
                                    iLearnKeyEntity.setRightShow(1);
                                    iLearnKeyEntity.setKeyType(data.get(IPosition).getKeyType());
                                    // Same duplicate-checked add as in the broadcast receiver, but
                                    // a null list is skipped here. The keep screen gets
                                    // learn_dev_type 1 instead of a device id.
                                    ArrayList<DevIirLearnKeyEntity> array = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
                                    if (array != null) {
                                        synchronized (array) {
                                            boolean isIt = false;
                                            for (DevIirLearnKeyEntity iLearnKeyEntity1 : array) {
                                                if (iLearnKeyEntity1.getKeyId() == iLearnKeyEntity.getKeyId()) {
                                                    isIt = true;
                                                }
                                            }
                                            if (!isIt) {
                                                array.add(iLearnKeyEntity);
                                            }
                                        }
                                        try {
                                            mBundle.putInt("learn_dev_type", 1);
                                            iCallback.addFragmentChange(DevIirCopyToLearnAirFragment.this, DevIirCopyToAirKeepFragment.class, mBundle);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String requestUrl, Object jsonstr) {
                    LogUtil.e("chb112=>", "=空调=onFailure=>" + jsonstr);
                    context.stopProgressDialog();
                    if (jsonstr == null) {
                        return;
                    }
                    try {
                        JSONObject dataJ = new JSONObject(jsonstr.toString());
                        // When the device is out of memory, the flow still moves on to the keep
                        // screen with learn_dev_type 1, just like a successful save.
                        if ("no_mem".equals(dataJ.getString("result"))) {// 空间不足
                            ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_insufficient_memory));
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("learn_dev_type", 1);
                            try {
                                iCallback.addFragmentChange(DevIirCopyToLearnAirFragment.this, DevIirCopyToAirKeepFragment.class, mBundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("none_hw_code".equals(dataJ.getString("result"))) {// 学习失败
                            ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.dev_iir_failure));
                            // A failed learn opens the waiting screen with an empty bundle. Any
                            // other failure result only closes the dialog.
                            Bundle mBundle = new Bundle();
                            iCallback.addFragmentChange(DevIirCopyToLearnAirFragment.this, DevIirCopeWaitingFragment.class, mBundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The back tab and the OK button go to this fragment's onClick. Grid taps go to the listener
     * below, which the adapter calls with the cell position stored in its tag.
     */
    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        dev_iir_learn_key_ok_ll.setOnClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Guards against a tap on a cell bound from an older, longer list.
                    if (position >= data.size()) return;
                    DevIirLearnKeyEntity iEntity = data.get(position);
                    // TITLE LEARN_GV
                    boolean isLearn_Gv = iEntity.getUiType() == 1 ? true : false;
                    if (isLearn_Gv) {
                        return;
                    }
                    // NO CLICK LEARN_GV for NULL
                    boolean isClick = iEntity.getUiTag() == 1 ? true : false;
                    if (isClick) {
                        return;
                    }

                    // 没有显示数字的学习KEY 以及一些其他的KEY不需要点击效果
                    boolean isClickNum = (iEntity.getKeyId() >= 75) && iEntity.getKeyId() < 77 ? true : false;
                    if (isClickNum) {
                        return;
                    }

                    // NO CLICK
                    if (iEntity.getKeyHow() == 0 || iEntity.getKeyHow() == 1) {
                        return;
                    }
                    // The key picked before goes back to state 2 unless it has since been learned.
                    // This keeps only one cell marked with keyHow 0. Example: with index 7 picked,
                    // a tap on index 8 sets 7 to 2 and 8 to 0.
                    if (IPosition != -1 && data.get(IPosition).getKeyHow() != 1) {
                        data.get(IPosition).setKeyHow(2);
                    }
                    iEntity.setKeyHow(0);
                    adapter.notifyDataSetChanged();
                    IPosition = position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so keys learned on another screen show as learned
        // when the user comes back.
        initData();
    }

    /**
     * Builds one entity per positionInArray entry and then gives the list to the adapter. Any
     * previous pick is not carried over, because every entity is new.
     */
    private void initData() {
        data.clear();
        for (int i = 0; i < positionInArray.length; i++) {
            DevIirLearnKeyEntity iLearnKeyEntity = new DevIirLearnKeyEntity();
            // 获取数字
            int number = positionInArray[i];
            iLearnKeyEntity.setKeyId(number);
            // The blank cells fill out their rows so the keys line up in the four columns. For
            // example, indices 1–4 form a row in which only 1 and 2 can be seen.
            if (i == 3 || i == 4 || i == 16 || i == 17 || i == 18) {
                iLearnKeyEntity.setUiTag(1);
            }
            for (int j = 0; j < titleArray.length; j++) {
                if (i == titleArray[j]) {
                    iLearnKeyEntity.setUiType(1);
                    break;
                }
            }
            // 单独处理TV
            if (i >= 20) {
                // From index 20 on, the cells show only the image and hide the text. This covers
                // key 75 and the C1–C15 and function keys.
                iLearnKeyEntity.setShowTv(1);
            }
            // A key already in the activity's learned list starts in state 1. Title and blank
            // cells have id 0, so they match only if id 0 has been stored.
            for (DevIirLearnKeyEntity iEntity :
                    ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray) {
                if (iEntity.getKeyId() == number) {
                    iLearnKeyEntity.setKeyHow(1);
                }
            }
            // 数字键
            if (number > 32 && number < 35) {
                iLearnKeyEntity.setKeyType(1);
            }
            // 电源键
            else if (number == 32) {
                iLearnKeyEntity.setKeyType(2);
            }
            // 模式键
            else if (number > 35 && number < 39) {
                iLearnKeyEntity.setKeyType(2);
            }
            // 方向键
            else if ((number == 35 || (number > 39 && number < 45)) && number != 43) {
                // Key 43 is left out of the direction range. It does not appear in
                // positionInArray.
                iLearnKeyEntity.setKeyType(3);
            }
            // C1_15
            else if (number >= 45 && number <= 59) {
                iLearnKeyEntity.setKeyType(4);
            }
            // FUNCTION
            else if (number > 59 && number < 75) {
                iLearnKeyEntity.setKeyType(5);
            }
            // Ids 0, 75 and 76 fit none of the ranges above, so their key type is not set here.
            // Example: index 6 holds 32 and gets type 2, while index 12 holds 40 and gets type 3.
            data.add(iLearnKeyEntity);
        }
        adapter.setData(data);
    }

    /**
     * Binds the views for both row kinds. Title rows have no learnIg, and onBindViewHolder uses
     * that field only for key cells.
     */
    class IHodler extends RecyclerView.ViewHolder {
        public PercentLinearLayout learnPl;
        public ImageView learnIg;
        public TextView learnTv;
        public ImageView learnTk;

        public IHodler(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                learnPl = (PercentLinearLayout) itemView.findViewById(R.id.dev_iir_learn_key_ll);
                learnIg = (ImageView) itemView.findViewById(R.id.dev_iir_learn_key_ig);
                learnTv = (TextView) itemView.findViewById(R.id.dev_iir_learn_key_tv);
                learnTk = (ImageView) itemView.findViewById(R.id.dev_iir_copy_key_learn_tag);
            } else if (type == 1) {
                learnPl = (PercentLinearLayout) itemView.findViewById(R.id.dev_iir_learn_gv_air_pl);
                learnTv = (TextView) itemView.findViewById(R.id.dev_iir_learn_gv_air_tv);
                learnTk = (ImageView) itemView.findViewById(R.id.dev_iir_copy_key_learn_tag);
            }
        }

    }

    /**
     * Turns each entity's uiType into the view type: 0 is a key cell and 1 is a title row. Any
     * other value gives no inflated view. Item clicks are passed on through the tag set while
     * binding.
     */
    class IAdapter extends RecyclerView.Adapter<IHodler> implements View.OnClickListener {

        private ArrayList<DevIirLearnKeyEntity> data;
        private OnItemClickListener listener;

        public IAdapter(ArrayList<DevIirLearnKeyEntity> data) {
            this.data = data;
        }

        /**
         * Swaps the list and redraws the whole grid; the caller owns the list and changes it in
         * place.
         */
        public void setData(ArrayList<DevIirLearnKeyEntity> data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * viewType 0 inflates the key cell layout and 1 the title layout; any other value passes a
         * null view to the holder.
         */
        @Override
        public IHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            if (viewType == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.dev_iir_learn_key_gv_widght, null);
            } else if (viewType == 1) {
                v = LayoutInflater.from(context).inflate(R.layout.dev_iir_learn_gv_air_widght, null);
            }
            IHodler holder = new IHodler(v, viewType);
            return holder;
        }

        @Override
        public void onBindViewHolder(IHodler holder, int position) {
            // The position is kept in the tag so that one shared click handler can tell which cell
            // was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            DevIirLearnKeyEntity iEntity = data.get(position);
            // 获取类型
            int type = getItemViewType(position);
            if (type == 0) {
                // A key cell is a quarter of the grid's width and a fifth of its height, so these
                // sizes are 0 if binding happens before the grid is laid out.
                PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) holder.learnPl.getLayoutParams();
                int width = rvViewKey.getWidth() / 4;
                int height = rvViewKey.getHeight() / 5;
                layoutParams.width = width;
                layoutParams.height = height;
                holder.learnPl.setLayoutParams(layoutParams);
                if (iEntity.getUiTag() == 1) {
                    holder.learnPl.setVisibility(View.INVISIBLE);
                } else if (iEntity.getUiTag() == 0) {
                    holder.learnPl.setVisibility(View.VISIBLE);
                }
                if (iEntity.getShowTv() == 1) {
                    holder.learnTv.setVisibility(View.GONE);
                } else if (iEntity.getShowTv() == 0) {
                    holder.learnTv.setVisibility(View.VISIBLE);
                }
                // Only the picked key (keyHow 0) shows the marker image.
                if (iEntity.getKeyHow() == 0) {
                    holder.learnTk.setVisibility(View.VISIBLE);
                } else {
                    holder.learnTk.setVisibility(View.INVISIBLE);
                }

                // The key id indexes IRRemoteSocketActivity.keyLearnArray directly, so every id up
                // to 76 needs an entry there.
                holder.learnTv.setText(IRRemoteSocketActivity.keyLearnArray[iEntity.getKeyId()]);

                int keyId1 = iEntity.getKeyId();
                // Function keys 60–74 use the C1–C15 images shifted down by 15, so key 62 draws
                // image 47.
                if ((iEntity.getKeyId() > 59) && (iEntity.getKeyId() < 75)) {
                    keyId1 = iEntity.getKeyId() - 15;
                }
                if ((keyId1 >= 75) && keyId1 < 77) {
                    Log.i("happy", "-----------------------------------------draw = " + keyId1 + "--------------- how = " + iEntity.getKeyHow());
                }
                // The image name is the key id plus the state, and a picked key uses state 2.
                // Example: key 62 picked gives "dev_iir_copy_key_learn_47_2". If no such image
                // exists, the lookup returns 0.
                int drawableId = context.getResources().getIdentifier("dev_iir_copy_key_learn_" + keyId1 + "_" + (iEntity.getKeyHow() == 0 ? 2 : iEntity.getKeyHow()), "drawable", context.getApplicationInfo().packageName);
                holder.learnIg.setBackgroundResource(drawableId);
            } else if (getItemViewType(position) == 1) {
                // A title row fills the whole grid width and a tenth of its height.
                PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) holder.learnPl.getLayoutParams();
                int width = rvViewKey.getWidth();
                int height = (rvViewKey.getHeight()) / 10;
                layoutParams.width = width;
                layoutParams.height = height;
                holder.learnPl.setLayoutParams(layoutParams);

                // The label is chosen by the row's position, so titleArray and titleTvArray must
                // list the rows in the same order.
                for (int i = 0; i < titleArray.length; i++) {
                    if (position == titleArray[i]) {
                        holder.learnTv.setText(titleTvArray[i]);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * The view type comes straight from the entity, and the span lookup in initView reads the
         * same value.
         */
        @Override
        public int getItemViewType(int position) {
            return data.get(position).getUiType();
        }

        /**
         * The cast fails if the view's tag is not an Integer; the catch swallows that case.
         */
        @Override
        public void onClick(View v) {
            try {
                if (listener != null) {
                    listener.onItemClick(v, (int) v.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * The back tab closes this screen. OK starts a save only when a key is picked and its id is
     * not already in the learned list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_left_tab) {
            iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
        } else if (v.getId() == R.id.dev_iir_learn_key_ok_ll) {
            if (IPosition == -1) return;
            boolean isThree = false;
            for (DevIirLearnKeyEntity iEntity :
                    ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray) {
                if (iEntity.getKeyId() == data.get(IPosition).getKeyId()) {
                    isThree = true;
                    break;
                }
            }
            if (!isThree) {
                LogUtil.e("chb112=>", "=空调=keepLearnKey=>");
                keepLearnKey();
            }
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.v("chb112=>", "===界面不可见=air==");
        // Closes any save dialog still open when the screen is hidden, since its callbacks may
        // never run after that.
        context.stopProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in init. It is done before the base class tears down, while
        // context is still available.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

}
