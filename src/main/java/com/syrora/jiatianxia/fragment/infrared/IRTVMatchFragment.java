/*
 * Guides the user through matching an infrared remote by sending one candidate key at a time
 * through the plug named by plug_token and reporting whether the device reacted. Clicking the key
 * button sends a "send" command and shows the response panel. The success and failure buttons then
 * send a "test" command carrying issuccess, and the shared getDataBackListener reads the next key
 * and counters from the reply. A "remote" reply with ishaveremote 0 sets is_match, turning the key
 * button into a finish button. The next click on it issues a "download" request and opens
 * IRaddRemoteFragment with the returned remoteid.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.Keytype;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.FragmentBackListener;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.HorizontalListView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class IRTVMatchFragment extends BaseFragment implements View.OnClickListener, FragmentBackListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(click = "onClick", id = R.id.btn_match_key)
    Button btnKey;
    @ViewInject(click = "onClick", id = R.id.btn_match_success)
    Button btn_match_success;
    @ViewInject(click = "onClick", id = R.id.btn_match_failure)
    Button btn_match_failure;
    @ViewInject(id = R.id.lv_tv_test_list)
    HorizontalListView listView;
    @ViewInject(id = R.id.ly_match_response)
    PercentLinearLayout lyResponse;

    /**
     * Backs the horizontal list of key names the user has confirmed; testList is the same list the
     * adapter shows, so adding to it and notifying refreshes the row.
     */
    private CommonAdapter<String> adapter;
    private List<String> testList;
    /**
     * The key button's background, cast on the assumption that the drawable set in the layout is
     * an AnimationDrawable; it plays while a key is being sent.
     */
    private AnimationDrawable animationDrawable;
    private String select_plug_token;
    private String remoteid;
    private int ir_remote_type;
    /**
     * Count of candidate remotes still in play as reported by the plug; the key button only sends
     * while it is above zero.
     */
    private int test_remotecount;
    private int test_remoteindex;
    /**
     * Key code currently offered for testing; it is converted to a string and used as a lookup key
     * into typeHashMap for its display name.
     */
    private int test_key;
    /**
     * Key code most recently sent, kept so that a success click records the key that was actually
     * tried even if test_key has since changed.
     */
    private int frist_key;
    /**
     * Set once a "remote" reply reports ishaveremote 0; from then on the key button downloads
     * instead of sending.
     */
    private boolean is_match;

    //是否成功（0: 成功 1: 失败）
    private int issuccess = 1;

    /**
     * Maps key codes written as strings to display names; a code with no entry shows as the text
     * "null" because of the string concatenation.
     */
    private HashMap<String, Object> typeHashMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("fbw", getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_ir_match_tv, container, false);

        BaseActivity.initInjectedView(this, view);
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_matchir));
        typeHashMap = Keytype.getRemoteKeyInfo();


        // Bundle.getInt returns 0 for missing keys, so without "remotecount" the key button does
        // nothing until a reply sets the count.
        Bundle bundle = getArguments();
        if (bundle != null) {
            select_plug_token = bundle.getString("plug_token");
            remoteid = bundle.getString("remoteid");
            ir_remote_type = bundle.getInt("ir_remote_type");
            test_key = bundle.getInt("key");
            test_remotecount = bundle.getInt("remotecount");
            test_remoteindex = bundle.getInt("remoteindex");
            btnKey.setText("" + typeHashMap.get("" + test_key));
            // Seeds the last-sent key so that a success click before any send still records the
            // starting key.
            frist_key = test_key;
        }

        initViews();
        return view;
    }

    /**
     * Sets up the adapter over an empty testList; the list grows only through success clicks.
     */
    private void initViews() {
        testList = new ArrayList<>();
        animationDrawable = (AnimationDrawable) btnKey.getBackground();

        adapter = new CommonAdapter<String>(context, testList, R.layout.item_tv_match) {

            @Override
            public void convert(ViewHolder viewHolder, String item, int position) {

                PercentLinearLayout item_layout = (PercentLinearLayout) viewHolder.getView(R.id.layout_tv_match_item);

                LinearLayout.LayoutParams item_layout_params = (LinearLayout.LayoutParams) item_layout.getLayoutParams();
                // Each cell is one seventh of the screen width in integer math, e.g. 1080 px gives
                // 1080 * 1 / 7 = 154 px.
                item_layout_params.width = ScreenUtils.getScreenWidth(context) * 1 / 7;
                item_layout.setLayoutParams(item_layout_params);

                TextView tv_key_name = (TextView) viewHolder.getView(R.id.tv_match_key_name);
                View view_line = viewHolder.getView(R.id.view_match_line);
                // Empty names leave the cell's views untouched.
                if (!StringUtil.isEmpty(item)) {
                    // The first cell hides its divider so lines only appear between names.
                    if (position == 0) {
                        view_line.setVisibility(View.INVISIBLE);
                    } else {
                        view_line.setVisibility(View.VISIBLE);
                    }
                    tv_key_name.setText(item);
                }

            }
        };
        listView.setAdapter(adapter);
    }


    /**
     * Dismisses any progress dialog still showing when the fragment stops, so it does not stay up
     * after this screen leaves.
     */
    @Override
    public void onStop() {
        super.onStop();
        context.stopProgressDialog();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lv_left_tab:
                // Stops the send animation before leaving; the back-press path in onbackForward
                // does the same.
                animationDrawable.stop();
                context.getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_match_key: {

                LogUtil.v("chb113=>", "=is_match=>" + is_match);
                LogUtil.v("chb113=>", "=select_plug_token=>" + select_plug_token);
                LogUtil.v("chb113=>", "=test_remotecount=>" + test_remotecount);
                LogUtil.v("chb113=>", "=test_key=>" + test_key);


                // The same button serves two phases: once matched it downloads the remote,
                // otherwise it sends the current test key.
                if (is_match) {

                    //匹配成功，下载遥控器
                    HashMap<String, Object> datamap = new HashMap<>();
                    datamap.put("msg_type", "ir_config_manager");
                    datamap.put("command", "download");
                    datamap.put("from_role", "phone");
                    datamap.put("from_account", XHCApplication.FROM_ACCOUNT);
                    datamap.put("plug_token", select_plug_token);
                    datamap.put("brand", "tiqiaa");
                    // Shows a non-cancelable dialog with 5000 passed, matching the 5000 given to
                    // sendDataToServer below.
                    context.showProgressDialog(context.getString(R.string.str_logining3), 5000, false);

                    new DeviceControlUtils(context).sendDataToServer(datamap, new RecvierCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            context.stopProgressDialog();

                            try {
                                // The reply must carry "remoteid"; if it lacks it or is not JSON,
                                // the exception is printed and the screen stays as it is.
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String remoteid = jsonObject.getString("remoteid");
                                Bundle bundle = new Bundle();
                                bundle.putString("remoteid", remoteid);
                                bundle.putString("select_plug_token", select_plug_token);
                                bundle.putInt("ir_remote_type", ir_remote_type);
                                bundle.putBoolean("ir_match", true);
                                // The local remoteid from the reply, not the field read from the
                                // arguments, is what the next fragment receives.
                                IRaddRemoteFragment fragment = new IRaddRemoteFragment();
                                FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
                                // Hides rather than replaces this fragment and adds it to the back
                                // stack, so popping returns here with its state intact.
                                ft.hide(IRTVMatchFragment.this);
                                ft.add(R.id.layout_fragment_common, fragment, "IRaddRemoteActivity");
                                ft.addToBackStack("fragment");
                                fragment.setArguments(bundle);
                                ft.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        // On failure only the dialog is closed; is_match stays true, so the user
                        // can press the key button again to retry.
                        @Override
                        public void onFailure(String code, Object result) {
                            context.stopProgressDialog();
                        }
                    }, false, 5000);


                } else if (test_remotecount > 0) {

                    // Stopping first restarts the animation from its first frame even if it was
                    // already running.
                    animationDrawable.stop();
                    animationDrawable.start();

                    HashMap<String, Object> datamap = new HashMap<>();
                    datamap.put("msg_type", "ir_config_manager");
                    datamap.put("command", "send");
                    datamap.put("from_role", "phone");
                    datamap.put("from_account", XHCApplication.FROM_ACCOUNT);
                    datamap.put("key", test_key);
                    datamap.put("plug_token", select_plug_token);
                    datamap.put("brand", "tiqiaa");
                    // Records which key this send used before the reply can change test_key.
                    frist_key = test_key;
                    context.showProgressDialog("", 3000, true);
                    // The reply arrives in getDataBackListener rather than in a callback here.
                    XhcSendData.sendMessage(datamap, getDataBackListener);

                    // Reveals the response panel so the user can report whether the device
                    // reacted.
                    lyResponse.setVisibility(View.VISIBLE);
                }


            }
            break;
            case R.id.btn_match_success:
                // Adds the name of the last key sent to the confirmed list before reporting
                // success.
                testList.add("" + typeHashMap.get("" + frist_key));
                adapter.setmDatas(testList);
                adapter.notifyDataSetChanged();

                // Follows the field's convention: 0 reports success, 1 reports failure.
                issuccess = 0;
                HashMap<String, Object> datamap1 = new HashMap<>();
                datamap1.put("msg_type", "ir_config_manager");
                datamap1.put("command", "test");
                datamap1.put("from_role", "phone");
                datamap1.put("from_account", XHCApplication.FROM_ACCOUNT);
                datamap1.put("key", test_key);
                datamap1.put("plug_token", select_plug_token);
                datamap1.put("brand", "tiqiaa");
                datamap1.put("issuccess", issuccess);
                context.showProgressDialog("", 3000, true);
                XhcSendData.sendMessage(datamap1, getDataBackListener);

                break;
            case R.id.btn_match_failure:
                // Reports failure for the same test_key; no entry is added to the list.
                issuccess = 1;
                HashMap<String, Object> datamap2 = new HashMap<>();
                datamap2.put("msg_type", "ir_config_manager");
                datamap2.put("command", "test");
                datamap2.put("from_role", "phone");
                datamap2.put("from_account", XHCApplication.FROM_ACCOUNT);
                datamap2.put("key", test_key);
                datamap2.put("plug_token", select_plug_token);
                datamap2.put("brand", "tiqiaa");
                datamap2.put("issuccess", issuccess);
                context.showProgressDialog("", 3000, true);
                XhcSendData.sendMessage(datamap2, getDataBackListener);
                break;

        }

    }

    /**
     * Shared reply handler for the "send" and "test" messages; it looks at msg_type and command
     * and ignores any other reply.
     */
    private XhcGetDataBackListener getDataBackListener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String s, String s1, final String result) {
            // Runs on the UI thread because every branch touches views or the adapter.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.stopProgressDialog();
                        final JSONObject jsonObject = new JSONObject(result.toString());
                        String msg_type = jsonObject.getString("msg_type");
                        String command = jsonObject.getString("command");
                        if (msg_type.equals("ir_config_manager")) {
                            if (command.equals("test")) {
                                animationDrawable.stop();
                                // Stops the animation and returns it to its first frame so the
                                // button looks idle until the next send.
                                animationDrawable.selectDrawable(0);    //回到第一帧
                                adapter.setmDatas(testList);
                                adapter.notifyDataSetChanged();
                                lyResponse.setVisibility(View.GONE);

                                // The "test" reply supplies the next candidate key together with
                                // the updated count and index, and the button label switches to
                                // that key's name.
                                test_key = jsonObject.getInt("key");
                                btnKey.setText("" + typeHashMap.get("" + test_key));
                                test_remotecount = jsonObject.getInt("remotecount");
                                test_remoteindex = jsonObject.getInt("remoteindex");
                            } else if (command.equals("remote")) {

                                // A "remote" reply either reports the final outcome through
                                // ishaveremote or, without that field, supplies the next key and
                                // counters like a "test" reply.
                                if (jsonObject.has("ishaveremote")) {
                                    // ishaveremote 0 ends matching: the button becomes the finish
                                    // button and the response panel is hidden; any other value
                                    // only shows a toast and leaves the state unchanged.
                                    if (jsonObject.getInt("ishaveremote") == 0) {
                                        ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast92));
                                        btnKey.setText(XHCApplication.getContext().getString(R.string.str_finish));
                                        is_match = true;
                                        lyResponse.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast94));
                                    }
                                } else {
                                    test_remotecount = jsonObject.getInt("remotecount");
                                    test_key = jsonObject.getInt("key");
                                    test_remoteindex = jsonObject.getInt("remoteindex");
                                    btnKey.setText("" + typeHashMap.get("" + test_key));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void IDataBackError(String s, String s1) {

        }
    };


    /**
     * Only when hosted by IRDevManageActivity does this fragment take over back presses, by
     * registering itself and turning on interception.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IRDevManageActivity) {
            IRDevManageActivity activity_ir = (IRDevManageActivity) activity;
            activity_ir.setBackListener(this);
            activity_ir.setInterception(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes what onAttach set so the activity stops routing back presses to this fragment
        // once it is detached.
        if (getActivity() instanceof IRDevManageActivity) {
            ((IRDevManageActivity) getActivity()).setBackListener(null);
            ((IRDevManageActivity) getActivity()).setInterception(false);
        }
    }

    /**
     * Back press routed from the activity: it stops the animation and pops the back stack, the
     * same as the title-bar return button.
     */
    @Override
    public void onbackForward() {
        animationDrawable.stop();
        context.getSupportFragmentManager().popBackStack();
    }


    @Override
    protected void lazyLoad() {

    }
}
