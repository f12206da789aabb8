/*
 * Builds the grid data for an air-conditioner keep page from the host activity's learned-key list.
 * It groups keys by key type in ascending order, puts a leading label cell before groups of types
 * 4 and 5, and pads every group with blank cells to a multiple of four. It fills the parent
 * DevIirLearnkeyKeepFragment's data list, and it shows or hides the back tab and confirm button by
 * comparing the learned-key count with DevIirCopyToLearnAirFragment.keyQuantity. After the
 * parent's onActivityCreated it hooks the adapter's delete callback. A matching delete reply
 * removes the key id from the host list and rebuilds the grid through the Handler.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.IirLearnAdapter;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *空调显示第一页的Fragment
 *
 */
public class DevIirCopyToAirKeepFragment extends DevIirLearnkeyKeepFragment {

    /**
     * A TreeMap, so groups come out in ascending key-type order; it is cleared and refilled on
     * every initData.
     */
    private TreeMap<Integer, ArrayList<DevIirLearnKeyEntity>> devAllArray = new TreeMap<>();
    /**
     * Replaced in initData by the host's own list, not a copy.
     */
    private ArrayList<DevIirLearnKeyEntity> dataTp = new ArrayList<>();
    /**
     * Each group is padded to a multiple of this.
     */
    private int lenEveryRow = 4;// 每行要显示的长度
    /**
     * Index into the padded data list of the most recently requested delete.
     */
    private int iPosition = -1;// 删除期间遥控按键在数据集中的位置
    /**
     * Bound to the looper of the thread that constructs the fragment; the delete callback posts
     * grid rebuilds to it.
     */
    private Handler handler = new Handler();

    public DevIirCopyToAirKeepFragment(FragmentChangeCallback iCallBack) {
        super(iCallBack);
    }

    @Override
    protected void initData() {
        // Because this is the host's list, removals done in the delete callback show up on the
        // next initData.
        dataTp = (((DevIirLearnDoingActivity) context).learnKeyAndKeepArray);
        // A fresh list on each call; the delete path hands it to the adapter via setData.
        this.data = new ArrayList<>();
        this.devAllArray.clear();
        for (DevIirLearnKeyEntity d : dataTp) {
            ArrayList<DevIirLearnKeyEntity> group = devAllArray.get(d.getKeyType());// ArrayList<DevIirLearnKeyEntity>
            if (group == null) {
                group = new ArrayList<>();
            }
            // Key types 4 and 5 only. The first key of such a group is preceded by an extra cell
            // with showTv 1 and keyHow 1, whose key id is 76 for type 5 and 75 for type 4. For
            // example, three type-4 keys give four cells.
            if (d.getKeyType() > 3 && d.getKeyType() <= 5) {
                d.setShowTv(1);
                if (group.size() == 0) {
                    DevIirLearnKeyEntity dv = new DevIirLearnKeyEntity();
                    if (d.getKeyType() == 5) {
                        dv.setKeyId(76);
                    } else {
                        dv.setKeyId(75);
                    }
                    dv.setShowTv(1);
                    dv.setKeyHow(1);
                    group.add(dv);
                }
            }
            group.add(d);
            // Re-putting an existing group is harmless; it only matters the first time a key type
            // appears.
            devAllArray.put(d.getKeyType(), group);
        }

        Iterator<Integer> it = devAllArray.keySet().iterator();
        while (it.hasNext()) {
            Integer k = it.next();
            for (DevIirLearnKeyEntity dd : devAllArray.get(k)) {
                this.data.add(dd);
            }
            // Padding example: a group of 6 gives 6 % 4 = 2, so 4 − 2 = 2 blank cells with uiTag 1
            // are added, making 8; a group of 8 skips padding.
            int lst = devAllArray.get(k).size();
            if (lst % lenEveryRow == 0)
                continue;
            for (int i = 0; i < lenEveryRow - lst % lenEveryRow; i++) {
                DevIirLearnKeyEntity dv = new DevIirLearnKeyEntity();
                dv.setUiTag(1);
                this.data.add(dv);
            }
        }
        // Once the learned count reaches or passes keyQuantity, the back tab and confirm button
        // become invisible; below it they are shown.
        if(DevIirCopyToLearnAirFragment.keyQuantity <= dataTp.size()){
            lv_left_tab.setVisibility(View.INVISIBLE);
            dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
        }else{
            lv_left_tab.setVisibility(View.VISIBLE);
            dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and entry come from the parent class and are used here after its
        // onActivityCreated has run.
        this.adapter.setIirLearnListener(new IirLearnAdapter.IirLearnListener() {
            @Override
            public void learnKeyDel(View v, int position) {
                iPosition = position;
                LogUtil.v("chb11=>>", "==删除空调按键==");
                try {
                    // No request is sent when entry or its device info is null.
                    if (entry != null && entry.getDevInfo() != null) {
                        JSONObject json = new JSONObject();
                        json.put("server_ip", XHCApplication.getInstance().getIirIp(entry.getDevInfo().getDev_addr(), entry.getDevInfo().getDev_net_addr()));
                        // The position indexes the padded data list shown by the grid; a
                        // one-element array lets the anonymous callback read the key id.
                        final int[] keyAll = {data.get(position).getKeyId()};
                        LogUtil.v("chb11=>>", "==删除空调按键=getDev_id=" + entry.getDevInfo().getDev_id());
                        LogUtil.v("chb11=>>", "==删除空调按键=dev_additional=" + json.toString());
                        LogUtil.v("chb11=>>", "==删除空调按键=getRemoteId=" + entry.getRemoteId());
                        LogUtil.v("chb11=>>", "==删除空调按键=keyAll=" + keyAll.length);
                        devUtil.irLearnKeyWithDel(entry.getDevInfo().getDev_id(), json.toString(), entry.getRemoteId(), keyAll, new RecvierCallBack() {

                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    if (result == null) {
                                        ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                                        return;
                                    }
                                    JSONObject dataJ = new JSONObject(result.toString());
                                    // Replies without the ir_manager/delete_custom_code tag, or
                                    // for a different remote id, are ignored.
                                    if (!(GetDataTool.judgeDataTag(dataJ, "ir_manager", "delete_custom_code"))) {
                                        return;
                                    }
                                    if (entry.getRemoteId() != dataJ.getInt("remote_id")) {
                                        return;
                                    }
                                    // This local shadows the grouping field and is the host's
                                    // learned-key list; removing through the iterator avoids
                                    // ConcurrentModificationException.
                                    ArrayList<DevIirLearnKeyEntity> devAllArray = ((DevIirLearnDoingActivity)context).learnKeyAndKeepArray;
                                    if (devAllArray != null) {
                                        Iterator<DevIirLearnKeyEntity> it = devAllArray.iterator();
                                        while (it.hasNext()) {
                                            // Every learned entry with the deleted cell's key id
                                            // is removed, duplicates included.
                                            if (it.next().getKeyId() == keyAll[0]) {
                                                it.remove();
                                            }
                                        }
                                    }
                                    // Posting to the handler runs initData, which changes view
                                    // visibility, and setData on the handler's thread rather than
                                    // the callback's.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                            adapter.setData(data);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed delete leaves both the list and the grid unchanged.
                            @Override
                            public void onFailure(String error, Object data) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returning true consumes every long click on the grid, so nothing else handles it.
        dev_iir_learn_key_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
    }
}
