/*
 * Shows an infrared remote setup tip and, on the next button, hides itself under
 * IRSelectBrandFragment, forwarding the plug_token and ir_remote_type arguments it received. While
 * attached to IRDevManageActivity it registers as that activity's back listener with interception
 * on, so onbackForward finishes the activity. onDetach undoes both.
 */
package com.syrora.jiatianxia.fragment.infrared;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.IRDevManageActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fragment.BaseFragment;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.FragmentBackListener;

public class IRRemoteTipFragment extends BaseFragment implements View.OnClickListener,FragmentBackListener
{
    @ViewInject(id=R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(id=R.id.tv_add_tip,click="onClick")
    TextView tvTip;
    @ViewInject(id=R.id.tv_ir_tip_next,click="onClick")
    TextView tv_ir_tip_next;

    @ViewInject(id=R.id.lv_left_tab,click="onClick")
    View lv_return;

    private View rootView;
    /**
     * Both come from the arguments and are only passed on; a missing ir_remote_type reads as 0.
     */
    private String plug_token;
    private int  ir_remote_type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d("fbw", getClass().getSimpleName());
        // The inflated layout is cached in rootView and reused if the view is created again, while
        // injection and initView rerun each time.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_dev_ir_tip_tv, container, false);
        }
        context.initInjectedView(this, rootView);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            plug_token=bundle.getString("plug_token");
            ir_remote_type=bundle.getInt("ir_remote_type");
        }
        initView();
        return rootView;
    }
    @Override
    public void onResume()
    {
        super.onResume();

    }

    private void initView(){
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_remotetip1));
        tvTip.setText(XHCApplication.getContext().getString(R.string.str_remotetip2));

    }
    @Override
    protected void lazyLoad()
    {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_left_tab:

                context.finish();
                break;
            case R.id.tv_ir_tip_next:
                IRSelectBrandFragment selectBrandFragment=new IRSelectBrandFragment();
                FragmentManager manager = context.getSupportFragmentManager();
                FragmentTransaction transACtion = manager.beginTransaction();
                // Hiding rather than removing keeps this fragment in place, and with
                // addToBackStack a pop of this transaction shows the tip again.
                transACtion.hide(IRRemoteTipFragment.this);
                transACtion.add(R.id.layout_fragment_common, selectBrandFragment);
                transACtion.addToBackStack("fragment");
                // The arguments are set before commit, so IRSelectBrandFragment has them when its
                // onCreateView reads them.
                Bundle bundle=new Bundle();
                bundle.putString("plug_token",plug_token);
                bundle.putInt("ir_remote_type",ir_remote_type);
                selectBrandFragment.setArguments(bundle);
                transACtion.commit();

                break;

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //倒退监听
        if(activity instanceof IRDevManageActivity){
            IRDevManageActivity devManageActivity=((IRDevManageActivity)activity);
            devManageActivity.setBackListener(this);
            devManageActivity.setInterception(true);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener and interception leaves the activity holding no reference to this
        // fragment as its back listener.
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
}
