/*
 * Shows the keys learned so far for an infrared remote in a grid, lets the user delete single
 * keys, and moves on to naming the device. The grid's list is the same list object as the host
 * DevIirLearnDoingActivity's learnKeyAndKeepArray, so removals made here are seen by the activity.
 * The learn_dev_type argument selects the title and a GlobalConstant map from key id to custom key
 * id. That map turns a grid entry into the id sent in a delete request, and its size, compared
 * with the number of learned keys, decides whether the back and done controls show. Deletion goes
 * through devUtil.irLearnKeyWithDel and touches the list only after a matching reply arrives.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLearnDoingActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.IirLearnAdapter;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.tool.GetDataTool;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DevIirLearnkeyKeepFragment extends BaseFragment implements View.OnClickListener {
    private View inflaterView;
    protected PercentLinearLayout lv_left_tab;
    private TextView tvTitle;
    private Button btn_top_save;
    protected GridView dev_iir_learn_key_gv;
    protected TextView dev_iir_learn_key_ok;
    protected IirLearnAdapter adapter;
    /**
     * Position of the most recently requested delete. The delete reply removes the requested key
     * itself, not the row at this index.
     */
    private int iPosition = -1;
    /**
     * Created on the thread that builds the fragment and bound to that thread's looper. Adapter
     * refreshes triggered by delete replies are posted through it.
     */
    private Handler handler = new Handler();

    protected ArrayList<DevIirLearnKeyEntity> data;
    protected String[] receiverTag = new String[]{"iir_learn_del"};
    /**
     * Set from "learn_dev_type". Only 1, 2, 3, 4, 7 and 9 change the title, and 1 is the only one
     * of these that sets no key map.
     */
    private int learType;

    public DevIirLearnkeyKeepFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public DevIirLearnkeyKeepFragment() {

    }

    protected DevIirLearnDoingActivity entry;
    /**
     * Left as a new empty map for learType 1 and for unlisted types, so the visibility check in
     * initTitle is skipped for them.
     */
    protected HashMap<Integer, Integer> map;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for delete requests, which need the gateway info and remote id; attaching to any
        // other activity class throws ClassCastException here.
        entry = (DevIirLearnDoingActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_copy_to_learn, null);
        // Order matters: data must be loaded before initView builds the adapter, initTitle needs
        // tvTitle and the views from initView, and initEvent needs the adapter.
        init();
        initData();
        initView();
        initTitle();
        initEvent();
        return inflaterView;
    }



    private void init() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);

        dev_iir_learn_key_ok = (TextView) inflaterView.findViewById(R.id.dev_iir_learn_key_ok);
        dev_iir_learn_key_ok.setText(XHCApplication.getStringResources(R.string.dev_iir_learn_do_ne_key));
    }

    protected void initData() {
        learType = getArguments().getInt("learn_dev_type");
        // Keeps a reference to the activity's list rather than a copy, so the adapter and the
        // activity see the same entries.
        data = ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray;
    }

    private void initView() {

        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        btn_top_save = (Button) inflaterView.findViewById(R.id.btn_top_save);
        dev_iir_learn_key_gv = (GridView) inflaterView.findViewById(R.id.dev_iir_learn_key_gv);

        adapter = new IirLearnAdapter(context, data, dev_iir_learn_key_gv);
        dev_iir_learn_key_gv.setAdapter(adapter);
    }

    private void initTitle() {
        int titleId = R.string.dev_iir_learn_and_add_title;
        //按学习类型选择标题和按键表，按键已全部学习时隐藏返回和完成
        map = new HashMap<>();
        if (learType == 2) {

            titleId = R.string.dev_iir_key_do_tv_title;
            map = GlobalConstant.irTvKeyValueLink;

        } else if (learType == 1) {
            titleId = R.string.dev_iir_key_do_air_title;

        } else if (learType == 4) {
            titleId = R.string.dev_iir_key_do_dvd_title;
            map = GlobalConstant.iirDvdKeyValueLink;

        } else if (learType == 3) {
            titleId = R.string.dev_iir_key_do_jindinghe_title;
            map = GlobalConstant.iirJingdingheKeyValueLink;

        } else if (learType == 9) {
            titleId = R.string.dev_iir_key_do_voi_title;
            map = GlobalConstant.iirAudKeyValueLink;

        } else if (learType == 7) {
            titleId = R.string.dev_iir_key_do_iptv_title;
            map = GlobalConstant.iirIptvKeyValueLink;
        }
        LogUtil.v("chb111=>", "=按键个数map=" + map.size());
        LogUtil.v("chb111=>", "=按键个数data=" + data.size());


        tvTitle.setText(XHCApplication.getStringResources(titleId));
        if (data != null && map.size() > 0) {
            // For example, with 10 keys in the map, 10 learned keys hide back and done, while 9
            // learned keys show them.
            if (data.size() >= map.size()) {
                lv_left_tab.setVisibility(View.INVISIBLE);
                dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
            } else {
                lv_left_tab.setVisibility(View.VISIBLE);
                dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        btn_top_save.setOnClickListener(this);
        dev_iir_learn_key_ok.setOnClickListener(this);
        adapter.setIirLearnListener(new IirLearnAdapter.IirLearnListener() {
            @Override
            public void learnKeyDel(View view, int position) {
                try {
                    // Stored before the guards, so a request that is then ignored still updates
                    // it.
                    iPosition = position;
                    if (data == null) {
                        return;
                    }
                    if (entry == null) {
                        return;
                    }
                    if (entry.getDevInfo() == null) {
                        return;
                    }

                    // A position past the end of the list, for example from a stale click, is
                    // ignored.
                    if (data.size() <= position) {
                        return;
                    }
                    final DevIirLearnKeyEntity devIirKeyEntity = data.get(position);
                    int aCustomKeyId[] = new int[1];
                    // The key id is unboxed from the map. A key id with no entry throws
                    // NullPointerException, which the outer catch logs, so no request is sent.
                    aCustomKeyId[0] = map.get(devIirKeyEntity.getKeyId());

                    JSONObject dev_addJ = new JSONObject();
                    // The server address comes from the gateway's address pair through
                    // XHCApplication.getIirIp.
                    dev_addJ.put("server_ip", XHCApplication.getInstance().getIirIp(entry.getDevInfo().getDev_addr(), entry.getDevInfo().getDev_net_addr()));
                    devUtil.irLearnKeyWithDel(entry.getDevInfo().getDev_id(), dev_addJ.toString(), entry.getRemoteId(), aCustomKeyId, new RecvierCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            try {
                                if (data == null) {
                                    ToastUtil.showLong(getContext(), XHCApplication.getStringResources(R.string.tips_data_error));
                                    return;
                                }
                                LogUtil.v("chb11=>>", "==删除按键=onSuccess=" + data.toString());

                                JSONObject responseJson = new JSONObject(data.toString());

                                // Only a reply tagged ir_manager / delete_custom_code that carries
                                // this activity's remote_id counts as a delete; any other reply
                                // leaves the list unchanged.
                                if (GetDataTool.judgeDataTag(responseJson, "ir_manager", "delete_custom_code")
                                        && entry.getRemoteId() == responseJson.getInt("remote_id")) {
                                    ((DevIirLearnDoingActivity) context).learnKeyAndKeepArray.remove(devIirKeyEntity);
                                    // The adapter refresh is posted to the handler's looper, while
                                    // the visibility changes below run directly in the callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }

                                    });

                                    // Unlike initTitle, this check compares against
                                    // DevIirCopyToLearnTvFragment.keyQuantity instead of the map
                                    // size.
                                    if (DevIirLearnkeyKeepFragment.this.data.size() >= DevIirCopyToLearnTvFragment.keyQuantity) {
                                        lv_left_tab.setVisibility(View.INVISIBLE);
                                        dev_iir_learn_key_ok.setVisibility(View.INVISIBLE);
                                    } else {
                                        lv_left_tab.setVisibility(View.VISIBLE);
                                        dev_iir_learn_key_ok.setVisibility(View.VISIBLE);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(String errorMsg, Object data) {
                            LogUtil.v("chb11=>>", "==删除按键=onFailure=" + data);
                            LogUtil.v("chb11=>>", "==删除按键=onFailure=" + errorMsg);

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        });

        // Returning true consumes every long press, so no further long-click handling runs.
        dev_iir_learn_key_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through, so done and back both pop to "DevIirCopyToLearnFragment" with 1.
            case R.id.dev_iir_learn_key_ok:

            case R.id.lv_left_tab:

                iCallback.popFragmentChange(getActivity().getSupportFragmentManager(), "DevIirCopyToLearnFragment", 1);
                break;
            case R.id.btn_top_save:
                try {

                    Bundle bundle = new Bundle();
                    // view_tag 3 makes DevIirLearnAddFragment read the gateway info and name from
                    // DevIirLearnDoingActivity and register the learned remote by its remote_id.
                    bundle.putInt("view_tag", 3);
                    iCallback.addFragmentChange(this, DevIirLearnAddFragment.class, bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {

    }
}
