/*
 * Hosts the two infrared tabs, one showing IR devices and one adding them, in a single container.
 * Tab 0 is selected at start. When a child fragment reports through onHide, the bottom bar is
 * hidden, and the next back tap pops the fragment back stack and shows the bar again. Otherwise
 * the back tap finishes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.infrared.IRAddDevFragment;
import com.syrora.jiatianxia.fragment.infrared.IRShowDevFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.view.MainBottomBar;

/**
 * Description:红外设备添加管理
 */
public class IRDevAddActivity extends BaseActivity implements View.OnClickListener, IRShowDevFragment.onHideListener {
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;

    /**
     * True from an onHide call until the next back tap, which clears it and pops the back stack.
     */
    private boolean is_return;
    private MainBottomBar mMainBottomBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fbw", getClass().getSimpleName());
        setContentView(R.layout.activity_add_infrared);
        initViews();
    }

    @Override
    protected void initViews() {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_addIRdev));
        mMainBottomBar = (MainBottomBar) findViewById(R.id.top_ir_bar);
        mMainBottomBar.setCallBack(new MainBottomBar.CallBack() {

            @Override
            public void call(int msgcount, int position) {
                if (position == 0) {
                    // Each tab switch builds a new fragment, so no state from an earlier visit to
                    // the tab carries over.
                    switchFragment(new IRShowDevFragment());

                } else if (position == 1) {
                    switchFragment(new IRAddDevFragment());
                }
            }
        });
        // Selects the first tab at start, the device list.
        mMainBottomBar.setSelected(0);
    }

    @Override
    protected void registerListeners() {

    }


    /**
     * 切换Fragment
     *
     * @param fragment
     */
    public void switchFragment(Fragment fragment) {
        // The replace is not added to the back stack, so switching tabs leaves nothing for
        // popBackStack to undo. Only transactions that child fragments add are popped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_ir_add, fragment).commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                if (is_return) {
                    is_return = false;
                    mMainBottomBar.setVisibility(View.VISIBLE);
                    context.getSupportFragmentManager()
                            .popBackStack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The argument is ignored: every call hides the bar and arms the back tap to pop instead of
     * finishing.
     */
    public void onHide(Boolean isHide) {
        mMainBottomBar.setVisibility(View.GONE);
        is_return = true;
    }
}
