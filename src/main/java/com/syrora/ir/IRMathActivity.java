package com.syrora.ir;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.ir.DevIirLinkActivity;
import com.syrora.jiatianxia.fragment.ir.DevIirLinkWithProFragment;

/**
 * Matches a remote from the IR database for one device type on the IR socket passed as
 * "dev_info". The type is already chosen (extra "device_id", the dev_pro code 1, 2, 3, 4, 7 or 9
 * of IRRemoteDeviceActivity2), so the matching flow of DevIirLinkActivity starts at its brand list:
 * brand → ir_manager:math on the socket → matched models, each testable → DevIirLearnAddFragment
 * saves the chosen one. The fragments read the device through getDevInfo() of this activity.
 */
public class IRMathActivity extends DevIirLinkActivity {

    @Override
    protected void initViews() {
        // Falls back to 1 (air conditioner), as IRSearchActivity does for a missing device_id.
        int devPro = getIntent().getIntExtra("device_id", 1);
        FragmentTransaction ft = fr.beginTransaction();
        Fragment brandFragment = new DevIirLinkWithProFragment(this);
        Bundle data = new Bundle();
        data.putInt("dev_pro", devPro);
        brandFragment.setArguments(data);
        // Added without a back-stack entry: it is the first page of this screen.
        ft.add(R.id.add_iir_fl, brandFragment);
        ft.commit();
    }

    /**
     * The brand list is the first page here, so its back arrow (which pops the back stack) closes
     * the screen when nothing is left to pop.
     */
    @Override
    public void popFragmentChange(FragmentManager fr) {
        if (fr.getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.popFragmentChange(fr);
        }
    }

    /**
     * After a save, DevIirLearnAddFragment pops back to the page after the type grid's entry "2".
     * Here there is no type grid and the brand list has no entry, so when the name is not on the
     * back stack everything is popped, which shows the brand list again as well.
     */
    @Override
    public void popFragmentChange(FragmentManager fr, String addTabName, int i) {
        if (!fr.popBackStackImmediate(addTabName, i) && fr.getBackStackEntryCount() > 0) {
            fr.popBackStackImmediate(fr.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
