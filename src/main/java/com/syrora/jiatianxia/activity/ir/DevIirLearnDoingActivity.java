/*
 * Hosts the infrared key-learning flow for one device. On a fresh start it reads the remote id,
 * device info, dev_pro value and name from the launching intent and places a
 * DevIirCopeWaitingFragment into add_iir_fl. Fragments read those values back through the getters,
 * and the active fragment registers itself through setSelectedFragment so the back key can reach
 * it.
 */
package com.syrora.jiatianxia.activity.ir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.entity.DevIirLearnKeyEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.fragment.interfac.FragmentBackInterface;
import com.syrora.jiatianxia.fragment.ir.DevIirCopeWaitingFragment;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;

public class DevIirLearnDoingActivity extends BaseActivity implements FragmentBackInterface {

    /**
     * onKeyDown calls into this whenever learnKeyAndKeepArray is non-empty, so setSelectedFragment
     * has to have run before that happens.
     */
    private DevIirCopeWaitingFragment backHandledFragment; // 选中的Fragment
    private int devRemoteId;
    private DevicesInfoEntity devInfo;
    public int dev_id_three;
    /**
     * Its emptiness alone decides what the back key does in onKeyDown.
     */
    public ArrayList<DevIirLearnKeyEntity> learnKeyAndKeepArray = new ArrayList<DevIirLearnKeyEntity>();
    private String devNa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_iir_copy);

        init();
        // Skipped after recreation because the fragment manager restores the fragment it already
        // holds; adding again would stack a second copy.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    protected void initViews() {
        FragmentTransaction ft = fr.beginTransaction();
        ft.add(R.id.add_iir_fl, new DevIirCopeWaitingFragment(this));
        ft.commit();
    }

    /*
     * 读取传入的参数
     */
    private void init() {
        Intent intent = getIntent();
        // Missing int extras become 0, and a missing dev_name makes devNa null, replacing its
        // empty initial value.
        devRemoteId = intent.getIntExtra("dev_remote_id", 0);
        devInfo = (DevicesInfoEntity) intent.getSerializableExtra("dev_info");
        dev_id_three = intent.getIntExtra("dev_pro", 0);
        devNa = intent.getStringExtra("dev_name");

        LogUtil.e("chb114=>", "=dev_id_three=>" + dev_id_three);
    }

    protected void registerListeners() {

    }

    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.v("chb112=>", "=监听系统返回键=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断是否已经学习了按键
            if (!learnKeyAndKeepArray.isEmpty()) {
                context.stopProgressDialog();
                // Removes the back-stack entry named DevIirCopyToLearnFragment and everything
                // above it before the dialog is shown.
                fr.popBackStack(
                        "DevIirCopyToLearnFragment",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                backHandledFragment.showReturnDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public DevicesInfoEntity getDevInfo() {
        return devInfo;
    }

    public String getDevNa() {
        return devNa;
    }

    public int getRemoteId() {
        return devRemoteId;
    }

    public void setSelectedFragment(DevIirCopeWaitingFragment selectedFragment) {
        this.backHandledFragment = selectedFragment;
    }

}
