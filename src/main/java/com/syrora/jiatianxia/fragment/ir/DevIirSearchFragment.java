/*
 * Searches the local infrared SQLite database for device entries matching typed text and lists the
 * hits, each with its product, its name and label, and an icon picked by device id. onCreateView
 * fetches the device info from the host DevIirSearchActivity and builds the views and listeners.
 * It then posts message 100, so the first search runs through the handler after setup. The search
 * button reruns the same search: an empty query does nothing, and no hits swaps the list for a
 * placeholder row. Picking a hit, directly or through the confirm dialog, sends the query text and
 * the chosen entry to DevIirLearnAddFragment via the callback.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirSearchActivity;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.SQLiteAetDataBaseManager;
import com.syrora.jiatianxia.entity.DevBrandFileIirEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.tool.DialogTool;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentLinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class DevIirSearchFragment extends BaseFragment implements View.OnClickListener {

    private CommonAdapter<DevBrandFileIirEntity> adapter;
    
    private View inflaterView;
    private TextView tvTitle,dev_iir_tv;
    private PercentLinearLayout lv_left_tab ,dev_lookfor_tv;
    private EditText dev_iir_et;
    private ListView dev_iir_lv;
    private SQLiteAetDataBaseManager sql;
    /**
     * Current hits. The list is replaced by each search and indexed by list position when handing
     * an entry to the next fragment.
     */
    private ArrayList<DevBrandFileIirEntity> devDatalist = new ArrayList<>();
    private DevicesInfoEntity devInfo;
    /**
     * Position of the last tapped row; the dialog's confirm button reuses it to pick the entry.
     */
    private int iPosition;
    private DialogTool dialogToolLoad;
    /**
     * Icons indexed by device id minus one, so ids 1 to 9 each map to an entry. Ids 5 to 7 share
     * one drawable, and ids 8 and 9 share another.
     */
    private int[] proDrawId = new int[]{R.drawable.dev_icon_aircondition,R.drawable.dev_icon_tv,R.drawable.dev_icon_stb,
            R.drawable.dev_icon_dvd,R.drawable.dev_icon_iptv,R.drawable.dev_icon_iptv,R.drawable.dev_icon_iptv,
            R.drawable.dev_icon_amplifier,R.drawable.dev_icon_amplifier};
    public DevIirSearchFragment() {
    }

    public DevIirSearchFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.dev_iir_search, null);
        LogUtil.e("chb112=>","-------------onCreateView--------------------");
        init();
        initView();
        initEvent();
        // The first search is posted rather than called, so it runs on a later loop pass after the
        // view is returned; with an empty field it does nothing.
        handler.sendEmptyMessage(100);

        return inflaterView;
    }

    private void init(){
        // The cast requires this fragment to be hosted by DevIirSearchActivity; any other host
        // throws ClassCastException.
        devInfo = ((DevIirSearchActivity )getActivity()).getDevInfo();
    }
    private void initView() {
        lv_left_tab = (PercentLinearLayout) findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_lookfor_title_one));
        dev_iir_et = (EditText) findViewById(R.id.dev_iir_et);
        dev_iir_tv = (TextView) findViewById(R.id.dev_iir_tv);
        dev_iir_lv = (ListView) findViewById(R.id.dev_iir_lv);
        dev_lookfor_tv = (PercentLinearLayout) findViewById(R.id.dev_lookfor_tv);

        adapter = new CommonAdapter<DevBrandFileIirEntity>(context,devDatalist,R.layout.dev_iir_search_lv_widght) {
            @Override
            public void convert(ViewHolder holder, DevBrandFileIirEntity item, int position) {
                TextView dev_iir_search_tv_pro = holder.getView(R.id.dev_iir_search_tv_pro);
                TextView dev_iir_search_tv_na = holder.getView(R.id.dev_iir_search_tv_na);
                ImageView dev_iir_search_ig_pro = holder.getView(R.id.dev_iir_search_ig_pro);
                
                dev_iir_search_tv_pro.setText(item.getDevProduct());
                // The name is followed by the label, or by the code when the label is empty, or by
                // nothing. A name X with an empty label and code 12 shows "X 12".
                dev_iir_search_tv_na.setText(item.getDevNa() + " "
                        + (!TextUtils.isEmpty(item.getM_label()) ? item.getM_label() : 
                            (!TextUtils.isEmpty(item.getM_code()) ? item.getM_code() : "")));
                // Ids above 9 get no icon; id 2 uses proDrawId[1].
                if (item.getDevice_id() <= proDrawId.length) {
                    dev_iir_search_ig_pro.setBackgroundResource(proDrawId[(item.getDevice_id()-1)]);
                }
            }
        };
        dev_iir_lv.setAdapter(adapter);
       
    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        dev_iir_tv.setOnClickListener(this);
        dev_iir_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no headers here, so the position indexes devDatalist directly.
                iPosition = position;
                try {
                    Bundle arg = new Bundle();
                    // The bundle carries the trimmed query under "dev_na", the entry under
                    // "file_iir" and view_tag 1. The Serializable cast requires the entity to
                    // implement it.
                    arg.putString("dev_na", dev_iir_et.getText().toString().trim());
                    arg.putSerializable("file_iir",  (Serializable) devDatalist.get(iPosition));
                    arg.putInt("view_tag", 1);
                    iCallback.addFragmentChange(DevIirSearchFragment.this, DevIirLearnAddFragment.class, arg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dev_lookfor_tv.setOnClickListener(this);
    }

    /**
     * Views are looked up in the inflated layout, so this works only after onCreateView has
     * inflated it.
     */
    private View findViewById(int id) {
        return inflaterView.findViewById(id);
    }

    @Override
    protected void lazyLoad() {

    }
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                initData();
            }
            // Returning false lets the Handler's own handleMessage run as well, which here is the
            // default no-op.
            return false;
        }
    });
    private void initData() {
        String value = dev_iir_et.getText().toString().trim();

        LogUtil.e("chb112=>","---value--"+value);
        // An empty or all-space query leaves the list and placeholder as they are; toString never
        // yields null here.
        if(value == null || value.length() == 0){

        }else{
            // A new database manager is created on every search.
            sql = new SQLiteAetDataBaseManager(IRRemoteSocketActivity.nativeSqliteNa);
            devDatalist = sql.getLookForDevProduct(value);
            // Zero hits hide the list and show the placeholder; any hit does the reverse.
            if(devDatalist.size() == 0 ){
                dev_iir_lv.setVisibility(View.GONE);
                dev_lookfor_tv.setVisibility(View.VISIBLE);
            }else{
                dev_iir_lv.setVisibility(View.VISIBLE);
                dev_lookfor_tv.setVisibility(View.GONE);
            }
            LogUtil.e("chb112=>","---setmDatas--"+devDatalist.size());
            // The adapter is handed the new list, since devDatalist now refers to the query result
            // rather than the list the adapter was built with.
            adapter.setmDatas(devDatalist);
            adapter.notifyDataSetChanged();
        }
    }
    
    
    /**
     * Builds the confirm dialog from its layout and routes both of its buttons to this fragment's
     * onClick.
     */
    private void showDialog() {
        dialogToolLoad = new DialogTool() {
            @Override
            public void initDialog(Context context, Dialog dialog) {
                TextView dev_iir_lookfor_dialog_load_ok = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_ok);
                TextView dev_iir_lookfor_dialog_load_no = (TextView) dialog.findViewById(R.id.dev_iir_lookfor_dialog_load_no);
                dev_iir_lookfor_dialog_load_ok.setOnClickListener(DevIirSearchFragment.this);
                dev_iir_lookfor_dialog_load_no.setOnClickListener(DevIirSearchFragment.this);
            }
        };
        dialogToolLoad.showDialog(context, R.layout.dev_iir_lookfor_dialog_loading);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab: //返回键
                // Back closes the whole host activity.
                context.finish();
                break;
            case R.id.dev_iir_tv:
                initData();
                break;
            // Confirm closes the dialog and opens the entry at iPosition, with the same arguments
            // as a row tap.
            case R.id.dev_iir_lookfor_dialog_load_ok:
                dialogToolLoad.stopDialog();
                try {
                    Bundle arg = new Bundle();
                    arg.putString("dev_na", dev_iir_et.getText().toString().trim());
                    arg.putSerializable("file_iir",  (Serializable) devDatalist.get(iPosition));
                    arg.putInt("view_tag", 1);
                    iCallback.addFragmentChange(DevIirSearchFragment.this, DevIirLearnAddFragment.class, arg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.dev_iir_lookfor_dialog_load_no:
                dialogToolLoad.stopDialog();
                break;
            // The placeholder row only shows the "opening" string as a toast.
            case R.id.dev_lookfor_tv:
                try {
                    ToastUtil.show(context, XHCApplication.getStringResources(R.string.opening));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending first search so initData cannot run after the fragment is destroyed.
        // handler is then null, so nothing may post to it afterwards.
        handler.removeMessages(100);
        handler = null;
        super.onDestroy();
    }
}
