package com.syrora.jiatianxia.fragment.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AddDevice;
import com.syrora.jiatianxia.activity.IRDevAddActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;

/**
 * Tip step of adding an infrared module (AddDevice mode 6). It uses the tip page of the remote
 * flow (IRRemoteTipFragment's layout): Next opens IRDevAddActivity, where the module is searched
 * for, put on the Wi-Fi and listed, and from where its remotes are added.
 */
public class IRTipFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(id = R.id.tv_add_tip)
    TextView tvTip;
    @ViewInject(id = R.id.tv_ir_tip_next, click = "onClick")
    TextView tv_ir_tip_next;
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View lv_return;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("fbw", getClass().getSimpleName());
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dev_ir_tip_tv, container, false);
        }
        context.initInjectedView(this, rootView);
        initView();
        return rootView;
    }

    private void initView() {
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_addIRdev));
        tvTip.setText(XHCApplication.getContext().getString(R.string.ir_connecting_desri3));
        tv_ir_tip_next.setText(XHCApplication.getContext().getString(R.string.ir_next));
        // AddDevice has its own title bar and back arrow above the fragment, so the page's own
        // ones are hidden there.
        if (context instanceof AddDevice) {
            textViewTitle.setVisibility(View.GONE);
            lv_return.setVisibility(View.GONE);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:
                context.finish();
                break;
            case R.id.tv_ir_tip_next:
                // The add screen stays below, so back from the module screens returns to this tip.
                Intent intent = new Intent(context, IRDevAddActivity.class);
                context.startNewActivity(intent, 1);
                break;
        }
    }
}
