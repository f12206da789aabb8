/*
 * Shows one tab per room for device management. initData asks RoomManageUtils for all rooms. On
 * success it replaces roomList with the returned list and adds one DeviceMangerRoomDevFragment and
 * one room name per room, then tells the pager adapter to refresh. MyAdapter reads roomList for
 * the tab count and labels and fragments for the pages, so the lists are kept aligned by index.
 * Each page fragment receives its position and the full room-name list as arguments. The add icon
 * opens DeviceTypeActivity.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.fragment.DeviceMangerRoomDevFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.utils.DisplayUtil;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.ui.NoScrollViewPager;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class DevManageActivity2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(click = "onClick", id = R.id.iv_top_add)
    ImageView ivAddDev;
    @ViewInject(id = R.id.moretab_viewPager)
    NoScrollViewPager viewPager;
    @ViewInject(id = R.id.moretab_indicator)
    ScrollIndicatorView scrollIndicatorView;

    private IndicatorViewPager indicatorViewPager;
    private List<LazyFragment> fragments;
    private MyAdapter adapter;

    /**
     * Room names in room order, handed to every page. It is created as an ArrayList, which is why
     * the cast in getFragmentForPage holds.
     */
    private List<String> roomNameList = new ArrayList<>();
    private List<RoomInfoEntity> roomList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager2);
        initViews();
        initData();
    }

    private void initData() {
        roomList = new ArrayList<>();
        fragments = new ArrayList<LazyFragment>();
        // The room callback calls adapter.notifyDataSetChanged, so it relies on adapter, assigned
        // further down in this method, being set by the time it runs.
        getRooms(0);
        float unSelectSize = 16;
        // Selected and unselected tabs use the same size of 16, so only the colour changes between
        // them: white when selected, 0x99ffffff otherwise.
        float selectSize = unSelectSize;
        int selectColor = Color.WHITE;
        int unSelectColor = 0x99ffffff;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor,
                unSelectColor).setSize(selectSize, unSelectSize));
        scrollIndicatorView.setScrollBar(new ColorBar(this, 0xccffffff, 4));

        int page = 0;
        viewPager.setOffscreenPageLimit(page);

        boolean isPageScroll = true;
        viewPager.setScrollble(isPageScroll);

        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        adapter = new MyAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // This is zero until the room request succeeds, so the pager starts with no tabs or
            // pages.
            return roomList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, viewGroup, false);
            }
            TextView textView = (TextView) convertView;
            if (roomList != null) {
                textView.setText(roomList.get(position).getRoom_name());
            }
            // The tab width is the measured text width times 1.3, plus 22 dp converted by
            // DisplayUtil. For example, 100 px of text gives 130 px plus that converted amount.
            textView.setWidth((int) (getTextWidth(textView) * 1.3f) + DisplayUtil.dipToPix
                    (getApplicationContext(), 22));
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // getRooms creates one fragment per room, so a position maps to the same room in
            // roomList and roomNameList. The arguments are set each time a page is requested.
            LazyFragment lazyFragment = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("ROOM_POSITION", position);
            bundle.putStringArrayList("ROOM_NAME_LIST", (ArrayList<String>) roomNameList);
            lazyFragment.setArguments(bundle);
            return lazyFragment;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null)
                return 0;
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            // Returns left plus width, which is the right edge of the text bounds, so any left
            // offset is included. Example: left 2 and width 80 give 82.
            return bounds.left + bounds.width();
        }
    }


    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getResources().getString(R.string.device_management));
    }

    private void getRooms(int index) {
        RoomManageUtils roomManageUtils = new RoomManageUtils(context);
        // An empty list is in place until onSuccess swaps in the returned one.
        roomList = new ArrayList<>();
        roomManageUtils.getAllRooms(new RecvierCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    roomList.clear();
                    // The callback's data is cast to List<RoomInfoEntity>. The list cleared just
                    // above is discarded.
                    roomList = (List<RoomInfoEntity>) data;
                    if (roomList != null && roomList.size() > 0) {
                        for (int i = 0; i < roomList.size(); i++) {
                            LogUtil.e("chb11==>", "===getRoom_name==>" + roomList.get(i).getRoom_name());
                            fragments.add(new DeviceMangerRoomDevFragment());
                            roomNameList.add(roomList.get(i).getRoom_name());
                        }
                        // Tabs and pages appear only after this notify, and only when at least one
                        // room came back.
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(String errormsg, Object data) {
                LogUtil.e("chb11==>", "===getAllRooms failed==>" + errormsg);
                // On failure the user sees a toast and the pager stays empty.
                ToastUtil.show(context, R.string.tip_operate_failure);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.iv_top_add:
                startActivity(new Intent(this, DeviceTypeActivity.class));
                break;
        }
    }
}
