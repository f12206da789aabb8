/*
 * Brand picker for adding a device. It shows two brand logos, and each click opens the setup flow
 * for that brand, while the back tab closes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.ioc.ViewInject;

/*
 * @function: 选择品牌
 */
public class DeviceBrandListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;
    @ViewInject(click = "onClick", id = R.id.iv_airnut)
    ImageView airnut;
    @ViewInject(click = "onClick", id = R.id.iv_anjuxia)
    ImageView anjuxia;

    /**
     * Shared by both brand clicks. It holds only the most recently launched intent.
     */
    Intent     intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_detection_ui);
        initViews();
        registerListeners();
    }

    @Override
    protected void registerListeners() {}

    @Override
    protected void initViews() {

        textViewTitle.setText(getString(R.string.add_device));
        // 萤石
        airnut.setImageResource(R.drawable.ezviz_logo);
        // IxmeTra
        anjuxia.setImageResource(R.drawable.ixmetra_logo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 萤石
            case R.id.iv_airnut:
                intent = new Intent(this, AddDevice.class);
                // The first brand goes through AddDevice with dev_select_fragment 5. The second
                // opens IxmeTraAddActivity directly.
                intent.putExtra("dev_select_fragment", 5);
                startActivity(intent);
                break;
            // IxmeTra
            case R.id.iv_anjuxia:
                // No extras are added for this brand. IxmeTraAddActivity is started with a bare
                // intent.
                intent = new Intent(this, IxmeTraAddActivity.class);
                startActivity(intent);
                break;
            case R.id.lv_left_tab:
                finish();
                break;

        }
    }

}
