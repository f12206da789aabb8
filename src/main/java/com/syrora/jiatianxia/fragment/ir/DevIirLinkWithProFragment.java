/*
 * Shows the brand list for one infrared device category, read from the local SQLite database, in a
 * pull-to-refresh list with a letter side bar for jumping. onCreateView builds the views, then
 * reads the category id from the arguments, then runs onRefresh, which loads and sorts the rows
 * and hands them to the adapter. The refresh spinner is stopped through a handler message: at once
 * when rows exist, three seconds later when none do. A row tap, from either the list or the
 * adapter, puts that brand's model array under "mode" in the arguments and asks the callback to
 * open DevIirLinkWaitingFragment.
 */
package com.syrora.jiatianxia.fragment.ir;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrora.ir.IRRemoteSocketActivity;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.FragmentChangeCallback;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.db.SQLiteAetDataBaseManager;
import com.syrora.jiatianxia.entity.IirBrandnameWithLinkEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.utils.DateFormatUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.OnItemClickListener;
import com.syrora.jiatianxia.view.contactListView.SideBarView;
import com.syrora.jiatianxia.view.contactListView.TianjiaIRBrandAdapter;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuListView;
import com.syrora.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DevIirLinkWithProFragment extends BaseFragment implements View.OnClickListener, SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener, SideBarView.LetterSelectListener, OnItemClickListener {

    private View inflaterView;
    private TextView tvTitle;
    private PercentLinearLayout lv_left_tab;

    private SwipeMenuListView listView;
    /**
     * Rows for the current list, sorted by letter. The list is replaced on each refresh and is
     * indexed by both click paths and by the letter search.
     */
    private ArrayList<IirBrandnameWithLinkEntity> data;
    private TianjiaIRBrandAdapter adapter;
    private SQLiteAetDataBaseManager sql;
    /**
     * Category id read from the "dev_pro" argument. It selects which rows getBrandnameLink
     * returns.
     */
    private int dev_id;

    private SideBarView sideBarView;
    /**
     * Large letter overlay shown while a side-bar letter is held.
     */
    private TextView mTip;

    public DevIirLinkWithProFragment() {
    }

    /**
     * Keeps the callback that item clicks use to open the next fragment.
     */
    public DevIirLinkWithProFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.fragment_infrared_selectbrand, null);


        // initView must run first so the list and adapter exist. initEvent must run before
        // onRefresh because getData needs sql and dev_id.
        initView();
        initEvent();
        onRefresh();
        return inflaterView;
    }



    private void initView() {
        lv_left_tab = (PercentLinearLayout) inflaterView.findViewById(R.id.lv_left_tab);
        tvTitle = (TextView) inflaterView.findViewById(R.id.tv_title);
        tvTitle.setText(XHCApplication.getStringResources(R.string.dev_iir_link_pinpai));
        listView = (SwipeMenuListView) inflaterView.findViewById(R.id.listview);
        sideBarView = (SideBarView) inflaterView.findViewById(R.id.sidebarview);
        // Side-bar letters are sized to 90% of the title text, truncated to int; a 40px title
        // gives 36px letters.
        sideBarView.setDefaultTextSize((int) (tvTitle.getTextSize() * 0.9));
        mTip = (TextView) inflaterView.findViewById(R.id.tip);
        mTip.setTextColor(context.getResources().getColor(R.color.s_text_wifi_ip));
        data = new ArrayList<IirBrandnameWithLinkEntity>();
        listView.setXListViewListener(this);
        // Only pull-down refresh is enabled, so onLoadMore is never needed.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The adapter reports row taps back through onItemClick(int).
        adapter = new TianjiaIRBrandAdapter(getContext(), data,this);
        listView.setAdapter(adapter);

        sideBarView.setOnLetterSelectListen(this);

    }

    private void initEvent() {
        lv_left_tab.setOnClickListener(this);
        sql = new SQLiteAetDataBaseManager(IRRemoteSocketActivity.nativeSqliteNa);
        // When the "dev_pro" key is absent, Bundle.getInt yields 0.
        dev_id = getArguments().getInt("dev_pro");
    }

    private void getData() {
        data = sql.getBrandnameLink(dev_id);
        //把数据库的数据排序排序
        Collections.sort(data,new Comparator<IirBrandnameWithLinkEntity>() {
            @Override
            public int compare(IirBrandnameWithLinkEntity lhs, IirBrandnameWithLinkEntity rhs) {
                return lhs.getLetter().compareTo(rhs.getLetter());
            }
        });
        // With rows, message 10 stops the spinner at once; an empty result leaves it spinning for
        // 3000 ms first.
        if (!data.isEmpty()) {//判断集合是不是为空
            handler.sendEmptyMessage(10);
        }else{
            handler.sendEmptyMessageDelayed(10,3000);  //延迟三秒回调
        }
        
        // The adapter is given the new list because data now refers to a different object than the
        // one the adapter was built with.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab: //返回键
                // Back pops this fragment off the host's stack rather than closing the activity.
                context.popFragmentChange(context.getSupportFragmentManager());
                break;
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-refresh header, so position - 1 is the data index; position 3
        // picks data index 2.
        if (position > 0) {
            Bundle args = new Bundle();
            // The fresh Bundle is dropped and args becomes this fragment's own arguments. "mode"
            // is therefore added next to "dev_pro", and the next fragment receives both.
            args = getArguments();
            String[] strs = data.get(position - 1).getModelArray();
            args.putStringArray("mode", strs);
            try {
                // Any exception from opening the next fragment is only printed.
                iCallback.addFragmentChange(DevIirLinkWithProFragment.this, DevIirLinkWaitingFragment.class, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Shows the last refresh time in the header before reloading.
        listView.setRefreshTime(DateFormatUtil.getRefreshTime());
        getData();
    }

    /**
     * Message 10 is the only one handled; getData posts it to end the refresh animation.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                onLoad();
            }
        }
    };

    /**
     * Stops header and footer progress, then records now as the refresh time and shows it.
     */
    private void onLoad() {
        LogUtil.e("chb11=>","=停止头部和脚部进度条的转动=");
        listView.resetHeaderHeight();
        listView.stopRefresh();
        listView.stopLoadMore();
        DateFormatUtil.setRefreshTime();
        listView.setRefreshTime(DateFormatUtil.getRefreshTime());
    }

    /**
     * Touching a letter jumps the list and shows the overlay. Dragging only jumps and updates the
     * text, and releasing hides the overlay.
     */
    @Override
    public void onLetterSelected(String letter) {
        Log.i("happy", "----------------------------------------------1 ="+letter);
        setListviewPosition(letter);
        mTip.setText(letter);
        mTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String letter) {
        Log.i("happy", "----------------------------------------------2 = "+letter);
        setListviewPosition(letter);
        mTip.setText(letter);
    }

    @Override
    public void onLetterReleased(String letter) {
        Log.i("happy", "----------------------------------------------3 = "+letter);
        mTip.setVisibility(View.GONE);
    }

    private void setListviewPosition(String letter){
        int position = getFirstLetterPosition(letter);
        if (-1 != position){
            // Header views are counted because setSelection positions include them; with one
            // header, data index 4 becomes row 5.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    /**
     * Linear scan comparing first characters only. With sorted letters A, A, B, C, "B" returns 2;
     * a letter no row has returns -1, which setListviewPosition ignores.
     */
    public int getFirstLetterPosition(String letter) {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            if (letter.charAt(0) == data.get(i).getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adapter taps pass the data index directly, so no header offset is subtracted, unlike the
     * list callback above.
     */
    @Override
    public void onItemClick(int position) {
        Bundle args = new Bundle();
        args = getArguments();
        String[] strs = data.get(position).getModelArray();
        args.putStringArray("mode", strs);
        LogUtil.e("tvTitle=>","==allList.get(position)=>"+data.get(position).getNa());
        try {
            iCallback.addFragmentChange(DevIirLinkWithProFragment.this, DevIirLinkWaitingFragment.class, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
