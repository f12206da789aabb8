/*
 * Maps the four buttons of a flow radio group to the wind key codes w1 through w4 for the
 * selection callback. initView registers this object as the listener, and setInitChecked clears
 * the selection so that no speed is chosen at first.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.annotation.IdRes;
import android.view.View;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fbw.util.FlowRadioGroup;

public class WindKeyManager extends KeyManager implements FlowRadioGroup.OnCheckedChangeListener {
    /**
     * Assigned in initView and used by setInitChecked, so it is null until initView runs.
     */
    FlowRadioGroup group;

    public WindKeyManager(View view, IIrKeySelectInterface ketSelectInternface) {
        super(view, ketSelectInternface);
    }

    @Override
    public void onCheckedChanged(FlowRadioGroup group, @IdRes int checkedId) {
        // Ids with no case here, such as a cleared selection, send nothing.
        switch (checkedId) {
            case R.id.ir_key_set_wind_h:
                ketSelectInternface.keyGet("w1");
                break;
            case R.id.ir_key_set_wind_m:
                ketSelectInternface.keyGet("w2");
                break;
            case R.id.ir_key_set_wind_l:
                ketSelectInternface.keyGet("w3");
                break;
            case R.id.ir_key_set_wind_a:
                ketSelectInternface.keyGet("w4");
                break;
        }
    }

    @Override
    protected void initView() {
        this.group = (FlowRadioGroup) view.findViewById(R.id.ir_key_set_wind_group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setInitChecked() {
        group.clearCheck();
    }
}
