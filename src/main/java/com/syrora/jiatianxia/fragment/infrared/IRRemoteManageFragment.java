/*
 * Shows an infrared remote management screen with a grid of tiles for adding a TV or an
 * air-conditioner remote, plus a separate entry for reading codes. onCreateView reads the optional
 * IRDeviceEntity passed under "ir_dev_info" and sizes the tiles from the screen width. It then
 * rebuilds the grid through onRefreshDate, which fills listdata from initData and turns each entry
 * into a SingleItem view, in order. onClick matches the tapped view against the views snapshot to
 * find its entry, then opens IRDevManageActivity with that entry's control id as the add type, or
 * shows a toast when no device was passed.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.activity.IrReadSelectTypeActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.IRDeviceEntity;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IRRemoteManageFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(id = R.id.ir_read, click = "onClick")
    private LinearLayout irView;
    @ViewInject(id=R.id.tv_add_tip,click="onClick")
    TextView tv_add_tip;
    /**
     * Kept across view recreation so a returning fragment reuses the inflated layout; injection
     * and the grid rebuild still run every time.
     */
    private View rootView;
    private ScrollView scrollView;

    private boolean isPrepared;
    private boolean mHasLoadedOnce = false;
    private String TAG=getClass().getName();
    private FlowLayout flowlayout;

    /**
     * Tile descriptors in display order; index i here matches child i of flowlayout and views[i].
     */
    private List<QuickViewEntity> listdata= new ArrayList<QuickViewEntity>();

    private int singleWidth;
    private int singleHeight;
    private int margin = 10;
    QuickViewEntity addViewBean = null;
    QuickViewEntity optBean = null;
    /**
     * Snapshot of flowlayout's children taken after the grid is built, used by onClick to map a
     * tapped view back to its listdata index.
     */
    private View[] views;
    private IRDeviceEntity irDeviceEntity;
    int select_position;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ir_manage, container, false);
        }
        context.initInjectedView(this,rootView);
        tv_add_tip.setText(XHCApplication.getContext().getString(R.string.str_toast97));

        Bundle bundle=getArguments();
        if(bundle!=null){
            // The arguments are optional; anything other than an IRDeviceEntity leaves
            // irDeviceEntity null, and then both add tiles show a toast instead of opening the
            // manager.
            Serializable serializable=	bundle.getSerializable("ir_dev_info");
            if(serializable!=null){
                if(serializable instanceof IRDeviceEntity){
                    irDeviceEntity=((IRDeviceEntity)serializable);
                }
            }
        }
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        flowlayout =(FlowLayout)rootView.findViewById(R.id.flowlayout_select_ir_type);
        int windowWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        // Example: a 1080 px wide screen gives margin 64 and singleWidth (1080 - 320) / 2 = 380,
        // so a row of two square 380 px tiles with their 64 px left margins and the two 64 px side
        // paddings takes 1016 px.
        margin = (int) (windowWidth * 0.06);
        singleWidth = (windowWidth - margin * 5) / 2;
        singleHeight = singleWidth;
        flowlayout.setLineSpacing(ScreenUtils.px2dip(context,(int)(margin*0.5)));
        flowlayout.setPadding(margin,0,margin,0);
        isPrepared = true;
        lazyLoad();
        onRefreshDate();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    private void onRefreshDate(){
        // Clearing both the layout and listdata first keeps a second onCreateView, which reuses
        // rootView, from appending duplicate tiles.
        flowlayout.removeAllViews();
        listdata.clear();
        initData();
        initViews();
    }

    private void initData(){
        // Both entries use icon size 1, the only size initAutoView renders, and quick control ids
        // 1 and 2, which onClick turns into ir_add_type 1 and 2.
        listdata.add(QuickViewEntity.inputQuickView(XHCApplication.getContext().getString(R.string.str_tv), 1, "", XHCApplication.getContext().getString(R.string.str_tv), "dev_icon_tv", 1, "","1", -1, 1));
        listdata.add(QuickViewEntity.inputQuickView(XHCApplication.getContext().getString(R.string.str_air),2, "", XHCApplication.getContext().getString(R.string.str_air), "dev_icon_aircondition", 1, "", "1", -1, 1));
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        initAutoView();
        // Sized from the child count after building, so it holds exactly the tiles initAutoView
        // added.
        views = new View[flowlayout.getChildCount()];
        Log.d("fbw","IRRemoteManageFragment onCreateView  initAutoView over");
        for (int i = 0; i < flowlayout.getChildCount(); i++) {
            views[i]=flowlayout.getChildAt(i);
        }
        mHasLoadedOnce = true;
    }

    /**
     * 初始化单元格
     */
    private void initAutoView() {
        Log.d("fbw","IRRemoteManageFragment onCreateView  initAutoView");
        for (int i = 0; i < listdata.size(); i++) {
            addViewBean = new QuickViewEntity();
            addViewBean = listdata.get(i);
            // An entry with another icon size would get no view and shift child positions away
            // from listdata indices; every entry from initData has size 1.
            if (addViewBean.getIcon_size() == 1) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(singleWidth,singleHeight);
                params.setMargins(margin, margin, 0, 0);
                SingleItem view = new SingleItem(context, singleWidth,singleHeight);
                view.setTag(i);
                view.setTextViewText(listdata.get(i).getQuick_control_name());
                // The icon name is looked up as a drawable resource in this package; an empty name
                // or the literal text "null" falls back to ic_launcher.
                if (!TextUtils.isEmpty(addViewBean.getIcon_name()) && !"null".equalsIgnoreCase(addViewBean.getIcon_name())) {
                    view.setImageSrc(context.getResources().getIdentifier(addViewBean.getIcon_name().toString(), "drawable", context.getPackageName()));
                } else {
                    view.setImageSrc(R.drawable.ic_launcher);
                }
                view.setOnClickListener(this);
                flowlayout.addView(view, params);
            }
        }

    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onClick(View v) {
        Bundle bundle=new Bundle();

        // The read entry is handled first and returns, since it is not one of the tiles in views.
        if (v.getId() == R.id.ir_read){
            Intent intent =new Intent(context,IrReadSelectTypeActivity.class);
            bundle.putSerializable("ir_dev_info", irDeviceEntity);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        optBean = new QuickViewEntity();
        select_position = -1;
        // Linear search by identity over the views snapshot; select_position stays -1 and optBean
        // stays a fresh entity when the view is not a tile.
        for (int i = 0; i < listdata.size(); i++) {
            if (v.equals(views[i])) {
                optBean = listdata.get(i);
                select_position = i;
                break;
            }
        }

        switch (optBean.getQuick_control_id()) {
            case 1:
                if(irDeviceEntity!=null){
                    Intent intent =new Intent(context,IRDevManageActivity.class);
                    // The device entity is put inside a nested bundle under "ir_dev_bundle" rather
                    // than as a top-level extra.
                    bundle.putSerializable("ir_dev_info", irDeviceEntity);
                    intent.putExtra("ir_add_type", 1);
                    intent.putExtra("ir_dev_bundle", bundle);
                    startActivity(intent);
                }else{
                    ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast98));
                }
                break;
            case 2:
                if(irDeviceEntity!=null){
                    Intent intent =new Intent(context,IRDevManageActivity.class);
                    bundle.putSerializable("ir_dev_info", irDeviceEntity);
                    intent.putExtra("ir_add_type", 2);
                    intent.putExtra("ir_dev_bundle", bundle);
                    startActivity(intent);
                }else{
                    ToastUtil.show(context,XHCApplication.getContext().getString(R.string.str_toast98));
                }
                break;
        }
    }


}
