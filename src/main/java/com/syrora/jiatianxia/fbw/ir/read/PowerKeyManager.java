/*
 * Maps the open and close buttons of a power radio group to the key codes "0" and "1" for the
 * selection callback, with this object registered as the group's listener.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;

import com.syrora.jiatianxia.R;

public class PowerKeyManager extends KeyManager implements RadioGroup.OnCheckedChangeListener {
    RadioGroup group;

    public PowerKeyManager(View view, IIrKeySelectInterface ketSelectInternface) {
        super(view, ketSelectInternface);
    }

    @Override
    protected void initView() {
        this.group = (RadioGroup) view.findViewById(R.id.ir_key_set_power_group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // RadioGroup reports -1 after clearCheck, and -1 matches no case, so resetting the group
        // sends no code.
        switch (checkedId) {
            case R.id.ir_key_set_power_open:
                ketSelectInternface.keyGet("0");
                break;
            case R.id.ir_key_set_power_close:
                ketSelectInternface.keyGet("1");
                break;
        }
    }

    @Override
    protected void setInitChecked() {
        // Starts with neither power state selected.
        group.clearCheck();
    }
}
