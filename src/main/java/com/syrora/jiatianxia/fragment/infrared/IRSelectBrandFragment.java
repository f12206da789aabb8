/*
 * Lists infrared remote brands for the chosen remote type, with pull-to-refresh and a letter
 * sidebar for jumping through the list. onRefresh clears allList and starts a chain: getAllPage
 * sends a brand query through XhcSendData, and xhcGetDataBackListener appends each returned page
 * and requests the next until the last arrives. It then stops the progress dialog and posts
 * RCVDATA so handler refreshes the adapter and the list header. Tapping a brand sends an
 * air_control request through DeviceControlUtils; when the reply echoes that message type and
 * command, IRSelectModelsFragment is added over this one.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceControlUtils;
import com.syrora.jiatianxia.tool.FragmentBackListener;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.OnItemClickListener;
import com.syrora.jiatianxia.view.contactListView.IRSelectBrandAdapter;
import com.syrora.jiatianxia.view.contactListView.IRSelectBrandModel;
import com.syrora.jiatianxia.view.contactListView.SideBarView;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class IRSelectBrandFragment extends BaseFragment implements View.OnClickListener,SideBarView.LetterSelectListener,
        FragmentBackListener,SwipeMenuListView.IXListViewListener,OnItemClickListener
{

    @ViewInject(id = R.id.tv_title)
    private TextView textViewTitle;
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    private View lv_return;

    private Gson mGson;
    /**
     * Backing list handed to mAdapter; later refreshes clear and append to this same list and then
     * notify the adapter.
     */
    private List<IRSelectBrandModel.DeviceDate> allList;
    private SwipeMenuListView mListview;
    private SideBarView sideBarView;
    private IRSelectBrandAdapter mAdapter;
    private TextView mTip;
    private String plug_token;
    /**
     * Read from the arguments; getAllPage treats 2 as aircondition and anything else as TV, while
     * setOnclickItem treats 1 as TV and anything else as aircondition.
     */
    private int  ir_remote_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_infrared_selectbrand, container, false);
        context.initInjectedView(this, rootView);
        // init must run before initData, because initData sets the adapter on mListview, which
        // init looks up.
        init(rootView);
        initData();
        return rootView;
    }

    @Override
    protected void lazyLoad()
    {

    }

    private void initData()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            plug_token=bundle.getString("plug_token");
            ir_remote_type=bundle.getInt("ir_remote_type");
        }
        mGson = new Gson();

       allList = new ArrayList<IRSelectBrandModel.DeviceDate>();
        mAdapter = new IRSelectBrandAdapter(context, allList,this);
        mListview.setAdapter(mAdapter);
        onRefresh();
    }

    private void init(View rootView)
    {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_selectIRbrand));

        mListview = (SwipeMenuListView)rootView.findViewById(R.id.listview);
        mListview.setXListViewListener(this);
        //设置下拉刷新
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(false);

        sideBarView = (SideBarView)rootView.findViewById(R.id.sidebarview);
        sideBarView.setDefaultTextSize((int) textViewTitle.getTextSize());
        mTip = (TextView)rootView.findViewById(R.id.tip);
        sideBarView.setOnLetterSelectListen(this);
    }

    @Override
    public void onRefresh()
    {
        mListview.setRefreshTime(DateFormatUtil.getRefreshTime());
        // Clearing and notifying before the first request removes the old rows at once, and
        // resetting page makes the chain start over from page 1.
        allList.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        getAllPage(1);
        context.showProgressDialog(XHCApplication.getStringResources(R.string.str_logining3),10000,false);

    }

    @Override
    public void onLoadMore() {

    }
    /**
     * Number of the last page requested in a running chain, reset to 1 when a refresh starts and
     * once the last page arrives.
     * getAllPage's parameter shadows it.
     */
    private int page = 1;
    /**
     * Builds one brand_manager query for the given page with a fixed brand value; the reply
     * arrives in xhcGetDataBackListener, which decides whether to request the next page.
     */
    private void getAllPage(int page) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("command", "query");
            jsonObj.put("msg_type", "brand_manager");
            jsonObj.put("from_role", "phone");
            jsonObj.put("from_account", XHCApplication.FROM_ACCOUNT);
            jsonObj.put("page",page);
            jsonObj.put("brand", "tiqiaa");
            if(ir_remote_type==2){
                jsonObj.put("dev_class_type","aircondition");
            }else{
                jsonObj.put("dev_class_type","TV");
            }
            XhcSendData.sendMessage(jsonObj.toString(), this.xhcGetDataBackListener);
        } catch (Exception e) {
        }
    }

    private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener()
    {
        @Override
        public void IDataBackSuccess(String deviceSerial, final String msg, String value)
        {
            try {
                Log.d("获取数据", "=s2=>" + value);
                // Each reply carries one page: a result, its brands, its page number and allpage,
                // which the code compares to know when to stop.
                IRSelectBrandModel _sc = mGson.fromJson(value,IRSelectBrandModel.class);
                if ("success".equals(_sc.getResult())){
                    if (allList != null) {
                        allList.addAll(_sc.getBrands());
                        Log.d("获取数据", "-dateList->" + allList.size());
                        // Example with allpage 3: the replies for pages 1 and 2 each advance page
                        // and request the next, and the reply for page 3 matches allpage, resets
                        // page to 1 and ends the chain with RCVDATA.
                        if(_sc.getPage()==_sc.getAllpage()){
                            page=1;
                            context.stopProgressDialog();
                            handler.sendEmptyMessage(RCVDATA);
                        }else{
                            // An allpage of 0 that the page does not match also ends the chain, so
                            // an empty listing does not keep requesting pages.
                            if(_sc.getAllpage()!=0){
                                page+=1;
                                getAllPage(page);
                            }else{
                                page=1;

                                context.stopProgressDialog();
                                handler.sendEmptyMessage(RCVDATA);
                            }
                        }
                    }
                }else{
                    // A failed result, a malformed reply or an error callback all end the chain
                    // the same way: the dialog is stopped and RCVDATA posted, and whatever pages
                    // already arrived stay in allList.
                    context.stopProgressDialog();
                    handler.sendEmptyMessage(RCVDATA);
                }
            } catch (JsonSyntaxException e) {
                context.stopProgressDialog();
                handler.sendEmptyMessage(RCVDATA);
                e.printStackTrace();
            }
        }

        @Override
        public void IDataBackError(String appkey, String message)
        {
            context.stopProgressDialog();
            handler.sendEmptyMessage(RCVDATA);
        }
    };

    /**
     * Message code that handler treats as the end of loading.
     */
    private int RCVDATA = 0x1020;
    /**
     * Created with the no-argument constructor when the fragment is constructed, so handleMessage
     * runs on that thread's looper; the adapter refresh and list reset go through it instead of
     * running inside the data callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==RCVDATA)
            {
                if(mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
                onLoad();
            }else if(msg.what == -1)
            {
                onLoad();
            }
        }
    };
    @Override
    public void onLetterSelected(String l)
    {
        setListviewPosition(l);
        mTip.setText(l);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String l)
    {
        setListviewPosition(l);
        mTip.setText(l);
    }

    @Override
    public void onLetterReleased(String l)
    {
        mTip.setVisibility(View.GONE);
    }

    private void setListviewPosition(String s)
    {
        // getFirstLetterPosition gives -1 when no brand starts with the letter, and the list then
        // stays where it is; otherwise the header view count is added because ListView positions
        // count headers before the data rows.
        int p = mAdapter.getFirstLetterPosition(s);
        if(p != -1)
        {
            mListview.setSelection(p + mListview.getHeaderViewsCount());
        }
    }

    @Override
    public void onItemClick(int position)
    {
        setOnclickItem(position);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lv_left_tab:
                context.finish();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof IRDevManageActivity){
            IRDevManageActivity devManageActivity=((IRDevManageActivity)activity);
            // Replaces any back listener an earlier fragment registered with IRDevManageActivity,
            // so back from this screen goes to this fragment's onbackForward.
            devManageActivity.setBackListener(this);
            devManageActivity.setInterception(true);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() instanceof IRDevManageActivity){
            IRDevManageActivity devManageActivity=((IRDevManageActivity)getActivity());
            devManageActivity.setBackListener(null);
            devManageActivity.setInterception(false);
        }
    }

    @Override
    public void onbackForward() {
        context.finish();
    }

    /**
     * position is an index into allList; the empty check guards that lookup when a click arrives
     * while a refresh has cleared the list.
     */
    private void setOnclickItem(final int position){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("msg_type","air_brand_manager");
        map.put("command","air_control");
        map.put("from_role", "phone");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);

        // Only 1 maps to TV here, so the 0 that a missing argument gives requests aircondition,
        // whereas getAllPage lists TV brands for it.
        if(ir_remote_type==1){
            map.put("dev_class_type","TV");
        }else{
            map.put("dev_class_type","aircondition");
        }
        if(allList.isEmpty()){
            return ;
        }
        map.put("brandid",allList.get(position).getId());

        map.put("plug_token",plug_token);
        map.put("brand", "tiqiaa");
        map.put("isOfficial",0);
        context.showProgressDialog(context.getString(R.string.str_logining3),6000,false);
        LogUtil.e("tvTitle=>","==allList.get(position)=>"+allList.get(position).getCn());
        new DeviceControlUtils(context).sendDataToServerTest(map,new RecvierCallBack() {

            @Override
            public void onSuccess(Object báseModel) {
                context.stopProgressDialog();
                // The reply is read as JSON from its toString; only when it echoes msg_type
                // air_brand_manager and command air_control does the models screen open, and a
                // reply missing either key throws JSONException, which is printed and nothing else
                // happens.
                if (báseModel != null) {
                    try {
                        JSONObject json=new JSONObject(báseModel.toString());
                        String msg_type=json.getString("msg_type");
                        String command=json.getString("command");
                        if(msg_type.equals("air_brand_manager")&&command.equals("air_control")){
                            IRSelectModelsFragment modelsFragment=new IRSelectModelsFragment();
                            FragmentManager manager = context.getSupportFragmentManager();
                            FragmentTransaction transACtion = manager.beginTransaction();
                            // Adding with the tag IRSelectModelsFragment while hiding this
                            // fragment keeps the brand list beneath it, and the back stack entry
                            // lets a pop return to it.
                            transACtion.hide(IRSelectBrandFragment.this);
                            transACtion.add(R.id.layout_fragment_common, modelsFragment,"IRSelectModelsFragment");
                            transACtion.addToBackStack("fragment");
                            Bundle bundle=new Bundle();
                            // allList is read again inside the callback, so the brand passed on is
                            // whatever sits at position when the reply arrives.
                            bundle.putString("ir_brand",allList.get(position).getCn());
                            bundle.putLong("ir_brand_id",allList.get(position).getId());
                            bundle.putInt("ir_remote_type",ir_remote_type);
                            bundle.putString("plug_token",plug_token);
                            bundle.putBoolean("isOfficial",true);
                            modelsFragment.setArguments(bundle);
                            transACtion.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String error, Object paramObject) {
                // On failure only the dialog is dismissed; the brand list stays on screen and can
                // be tapped again.
                context.stopProgressDialog();
            }
        },false,6000);
    }

    /**
     * Called at every end of loading; it collapses the pull header, stops both the refresh and
     * load-more indicators, then records and shows a new refresh time.
     */
    private void onLoad() {
        mListview.resetHeaderHeight();
        mListview.stopRefresh();
        mListview.stopLoadMore();
        DateFormatUtil.setRefreshTime();
        mListview.setRefreshTime(DateFormatUtil.getRefreshTime());

    }
}
