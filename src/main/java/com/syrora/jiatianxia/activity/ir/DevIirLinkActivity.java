/*
 * Opens the infrared link screen for one device: it keeps the DevicesInfoEntity from the dev_info
 * extra for getDevInfo and, on a fresh start only, places a DevIirLinkWaitFragment carrying
 * frag_tag 1 into add_iir_fl.
 */
package com.syrora.jiatianxia.activity.ir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.DevIirLinkWaitFragment;

public class DevIirLinkActivity extends BaseActivity {

    private DevicesInfoEntity devInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_iir_link);

        init();
        // Skipped after recreation because the fragment manager restores the added fragment
        // itself.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    protected void initViews() {
        FragmentTransaction ft = fr.beginTransaction();
        Fragment linkWaitFragment = new DevIirLinkWaitFragment(this);
        Bundle data = new Bundle();
        // Passed as arguments, which the fragment keeps across recreation.
        data.putInt("frag_tag", 1);
        linkWaitFragment.setArguments(data);

        ft.add(R.id.add_iir_fl, linkWaitFragment);
        ft.commit();
    }

    /*
     * 读取传入的设备信息
     */
    private void init() {
        Intent intent = getIntent();
        devInfo = (DevicesInfoEntity) intent.getSerializableExtra("dev_info");
    }

    protected void registerListeners() {

    }

    public DevicesInfoEntity getDevInfo() {
        return devInfo;
    }
}
