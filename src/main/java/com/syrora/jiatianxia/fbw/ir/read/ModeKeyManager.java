/*
 * Turns the checked button of a flow radio group into an air-conditioner mode code for the
 * selection callback. initView finds the group and registers this object as its listener. After
 * that, each check change sends one string, from m2 to m6.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.annotation.IdRes;
import android.view.View;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fbw.util.FlowRadioGroup;

public class ModeKeyManager extends KeyManager implements FlowRadioGroup.OnCheckedChangeListener {
    /**
     * Assigned in initView, and setInitChecked dereferences it, so initView must run before
     * setInitChecked.
     */
    FlowRadioGroup group;

    public ModeKeyManager(View view, IIrKeySelectInterface ketSelectInternface) {
        super(view, ketSelectInternface);
    }

    @Override
    protected void initView() {
        this.group = (FlowRadioGroup) view.findViewById(R.id.ir_key_set_mode_group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(FlowRadioGroup group, @IdRes int checkedId) {
        // Ids with no case here send nothing, so a cleared or unknown selection adds no key code.
        switch (checkedId) {
            case R.id.ir_key_set_mode_cold:
                ketSelectInternface.keyGet("m2");
                break;
            case R.id.ir_key_set_mode_hot:
                ketSelectInternface.keyGet("m3");
                break;
            case R.id.ir_key_set_mode_songfeng:
                ketSelectInternface.keyGet("m4");
                break;
            case R.id.ir_key_set_mode_chushi:
                ketSelectInternface.keyGet("m5");
                break;
            case R.id.ir_key_set_mode_auto:
                ketSelectInternface.keyGet("m6");
                break;
        }
    }

    @Override
    protected void setInitChecked() {
        // This does not choose a default mode, so nothing is sent until the user picks a button.
        group.clearCheck();
    }
}
