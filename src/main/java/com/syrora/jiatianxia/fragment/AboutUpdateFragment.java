/*
 * Shows a host's system update status and lets the user start the update. On creation it fills the
 * host name from the "dispaly" preferences and sends a system_update query. The reply listener
 * parses the JSON, stores the version, download path and release notes in fields, and posts a
 * message code to the handler, which changes the labels, list and button. The button gets its
 * click listener only when a reply offers a newer version; clicking sends an update command with
 * the stored path through the same listener.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AboutAppActivity1;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class AboutUpdateFragment extends Fragment implements View.OnClickListener {
    private TextView hostname;
    private TextView lastvision;
    private TextView updatetip;
    private RecyclerView recyclerView;
    private Button updateButton;
    private View mView;
    private AboutAppActivity1 activity;
    private RecyAdapter adapter;
    /**
     * Set by each query reply that carries err "2" and cleared once the handler has shown it.
     */
    private String version = null;
    /**
     * Set only when a reply offers an update; the click refuses to send while it is empty.
     */
    private String path;
    /**
     * Filled by the reply listener and read directly by the adapter.
     */
    private List<String> tips = new ArrayList<String>();
    /**
     * One map reused for the query and the update command; it is cleared before each use so no key
     * carries over between them.
     */
    HashMap<String, Object> map = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before initData, because the reply handler writes to the views found
        // there.
        mView = inflater.inflate(R.layout.fragment_about_update, null, false);
        initView();
        initData();
        return mView;
    }

    private void initData() {
        map.clear();
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("msg_type", "system_update");
        map.put("command", "query");
        // The reply arrives later in xhcGetDataBackListener.
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
        LogUtil.f("AboutUpdateFragment  send :" + map.toString());
    }

    private void initView() {
        hostname = (TextView) mView.findViewById(R.id.hostname);
        lastvision = (TextView) mView.findViewById(R.id.lastvision);
        updatetip = (TextView) mView.findViewById(R.id.updatetip);
        updateButton = (Button) mView.findViewById(R.id.update);
        // The tip starts hidden and the button inert; it has no click listener until a reply
        // offers an update.
        updatetip.setVisibility(View.GONE);
        updateButton.setClickable(false);
        SharedPreferences spf = getActivity().getSharedPreferences("dispaly", Context.MODE_PRIVATE);
        // Falls back to "----" when no host name is stored.
        String displayname = spf.getString("dispaly", "----");
        hostname.setText(displayname);
        adapter = new RecyAdapter();
        recyclerView = (RecyclerView) mView.findViewById(R.id.update_tip_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // With no path from the reply, the same downloading toast is shown but nothing is sent.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showLongToast(getContext(), R.string.system_is_downloading);
            return;
        }
        map.clear();
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("msg_type", "system_update");
        map.put("command", "update");
        map.put("path", path);
        // Replies to this request reach the same listener, which acts only on query replies.
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
        LogUtil.d("AboutUpdateFragment  send msg:" + map.toString());
        ToastUtil.showLongToast(getContext(), R.string.system_is_downloading);
    }

    XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String data1, String host_uid, String Json) {
            LogUtil.e("AboutUpdateFragment IDataBackSuccess=>", "=arg0=>" + data1);
            LogUtil.e("AboutUpdateFragment IDataBackSuccess=>", "=arg1=>" + host_uid);
            LogUtil.e("AboutUpdateFragment IDataBackSuccess=>", "=arg2=>" + Json);
            try {
                JSONObject param = new JSONObject(Json);
                if ("system_update".equals(param.getString("msg_type"))) {
                    if ("query".equals(param.getString("command"))) {
                        if ("success".equals(param.getString("result"))) {
                            LogUtil.e("AboutUpdateFragment IDataBackSuccess=>", "=比对成功=>" + Json);
                            // Only err "2" carries version data; any other value posts code 20,
                            // shown as not supported.
                            if ("2".equals(param.getString("err"))) {
                                tips.clear();
                                Message msg = Message.obtain();
                                msg.what = 10;
                               version = param.getString("sysVersion");
                                // update 0 means a newer version: it goes in msg.obj and the path
                                // is stored; otherwise msg.obj is null, which the handler shows as
                                // already current.
                                if (param.getInt("update") == 0) {
                                    msg.obj = version;
                                    path = param.getString("path");
                                } else {
                                    msg.obj = null;
                                }
                                // "info" holds a string that itself parses as a JSON array; each
                                // element becomes one tip, so a two-element array gives two rows.
                                JSONArray infoArray = new JSONArray(param.getString("info"));
                                int len = infoArray.length();
                                for (int i = 0; i < len; i++) {
                                    tips.add(infoArray.get(i).toString());
                                }
                                handler.sendMessage(msg);
                            } else {
                                    /*没有最新版本*/
                                LogUtil.e("AboutUpdateFragment IDataBackSuccess=>", "=不需要更新=>" + Json);
                                handler.sendEmptyMessage(20);
                            }
                        } else {
                            // A result other than "success" is shown as a timeout toast after 2000
                            // ms.
                            handler.sendEmptyMessageDelayed(30, 2000);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error is only logged, leaving the page in its initial state.
                LogUtil.f("AboutUpdateFragment IDataBackSuccess err :" + e.toString());
            }
        }

        @Override
        public void IDataBackError(String data1, String error) {
            // Errors are only logged; the user sees no message.
            LogUtil.f("AboutUpdateFragment IDataBackError err :" + data1);
            LogUtil.f("AboutUpdateFragment IDataBackError err :" + error);
        }
    };

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. All view
     * changes from the reply happen here, and none once the user has left the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 10:
                    // This local hides the field; the field still holds the reply's version even
                    // when msg.obj is null.
                    String version = (String) msg.obj;
                    // Null means already current: the label shows the stored field version and the
                    // button stays without a listener.
                    if (version == null) {
                        if(AboutUpdateFragment.this.version!=null){
                            lastvision.setText(getResources().getString(R.string.lastvion) + AboutUpdateFragment.this.version);
                        }
                        updateButton.setText(R.string.islastvion);
                        Toast.makeText(getContext(), R.string.cru_is_lastvion, Toast.LENGTH_SHORT).show();
                    } else {
                        lastvision.setText(getResources().getString(R.string.lastvion) + version);
                        // A newer version makes the button clickable with this fragment as its
                        // listener and shows the tip.
                        updateButton.setClickable(true);
                        updateButton.setOnClickListener(AboutUpdateFragment.this);
                        updatetip.setVisibility(View.VISIBLE);
                        LogUtil.f("tips size:" + tips.size());
                    }
                    // Cleared after display, so only the next reply sets it again.
                    AboutUpdateFragment.this.version = null;
                    // Redraws the list from tips in both cases.
                    adapter.notifyDataSetChanged();
                    break;
                case 20:
                    updateButton.setClickable(false);
                    updateButton.setText(R.string.sys_is_not_surport);
                    Toast.makeText(getContext(), R.string.is_not_surport, Toast.LENGTH_SHORT).show();
                    break;
                case 30:
                    Toast.makeText(getContext(), R.string.out_of_time, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Reads tips directly, so the rows change only after notifyDataSetChanged.
     */
    private class RecyAdapter extends RecyclerView.Adapter<TipViewHolder> {


        @Override
        public int getItemCount() {
            return tips.size();
        }

        @Override
        public void onBindViewHolder(TipViewHolder holder, int position) {
            holder.textview.setText(tips.get(position));
            // Every row gets the same bullet character rather than a number.
            holder.textId.setText("●");
        }

        @Override
        public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it; RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tip_item_layout, parent, false);
            TipViewHolder holder = new TipViewHolder(view);
            return holder;
        }
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        public TextView textview;
        public TextView textId;

        public TipViewHolder(View itemView) {
            super(itemView);
            textview = (TextView) itemView.findViewById(R.id.tip_text);
            textId = (TextView) itemView.findViewById(R.id.tip_id);

        }
    }

}
