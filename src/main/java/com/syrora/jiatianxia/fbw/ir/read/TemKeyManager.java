/*
 * Builds temperature key codes from a mode digit and a picker value. A cold/hot radio group sets
 * the mode to "2" or "3", and the picker lists 16 through 32. Each change in either control sends
 * the mode followed by the picked text, so cold at 25 sends "225".
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fbw.util.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TemKeyManager extends KeyManager implements RadioGroup.OnCheckedChangeListener, PickerView.onSelectListener {
    PickerView minute_pv;
    RadioGroup group;
    /**
     * Kept so that a picker change reuses the last chosen mode; it starts as cold to match
     * setInitChecked.
     */
    String mode = "2";

    public TemKeyManager(View view, IIrKeySelectInterface ketSelectInternface) {
        super(view, ketSelectInternface);
    }

    @Override
    protected void initView() {
        this.minute_pv = (PickerView) view.findViewById(R.id.minute_pv);
        List<String> list = new ArrayList<>();
        // The bound i < 33 makes 32 the highest value, giving 17 entries.
        for (int i = 16; i < 33; i++) {
            list.add(i + "");
        }
        minute_pv.setData(list);
        minute_pv.setOnSelectListener(this);
        this.group = (RadioGroup) view.findViewById(R.id.ir_key_set_tem_group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setInitChecked() {
        group.check(R.id.ir_key_set_tem_cold);
        // The code is also sent directly, because RadioGroup.check does not fire onCheckedChanged
        // when cold is already checked.
        ketSelectInternface.keyGet("2" + minute_pv.getCurrentSelectedText());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.ir_key_set_tem_cold:
                mode = "2";
                break;
            case R.id.ir_key_set_tem_hot:
                mode = "3";
                break;
        }
        ketSelectInternface.keyGet(mode + minute_pv.getCurrentSelectedText());
    }

    @Override
    public void onSelect(String text) {
        ketSelectInternface.keyGet(mode + text);
    }
}
