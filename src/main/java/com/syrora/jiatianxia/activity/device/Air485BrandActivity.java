/*
 * Shows a brand picker: tapping one of eight brand images opens Air485ManageActivity with that
 * brand's key and display name as extras, and the back tab closes the screen. onCreate inflates
 * the layout and then sets the title. Every click bound through the @ViewInject click attribute
 * arrives in the single onClick switch, which picks the extras from the clicked view's id.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;

public class Air485BrandActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return;

    @ViewInject(click = "onClick", id = R.id.iv_top_add)
    ImageView ivAddDev;
    /**
     * The brand image fields are never read by this class; they are bound only so their clicks
     * reach onClick, which dispatches on the view id instead.
     */
    @ViewInject(click = "onClick", id = R.id.iv_bland_midea)
    ImageView iv_bland_midea;
    @ViewInject(click = "onClick", id = R.id.iv_bland_sanlin)
    ImageView iv_bland_sanlin;
    @ViewInject(click = "onClick", id = R.id.iv_bland_songxia)
    ImageView iv_bland_songxia;
    @ViewInject(click = "onClick", id = R.id.iv_bland_zhonghong)
    ImageView iv_bland_zhonghong;
    @ViewInject(click = "onClick", id = R.id.iv_bland_rili)
    ImageView iv_bland_rili;
    @ViewInject(click = "onClick", id = R.id.iv_bland_fujitsu)
    ImageView iv_bland_fujitsu;
    @ViewInject(click = "onClick", id = R.id.iv_bland_daikin)
    ImageView iv_bland_daikin;
    @ViewInject(click = "onClick", id = R.id.iv_bland_hisense)
    ImageView iv_bland_hisense;

    int select_riuId = -1;
    String select_DevType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because initViews writes into the tv_title
        // view from this layout.
        setContentView(R.layout.activity_dev_add_485air_brand);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    public void onClick(View v) {
        // Each case matches one clicked view id; an id with no case here leaves the switch with no
        // effect.
        switch (v.getId()) {

            case R.id.lv_left_tab:
                finish();
                break;
            case R.id.iv_bland_midea:
                // Every brand case builds the same intent: brand_logo carries a fixed lower-case
                // key (here midea), and brand_logo_name carries the text of a string resource read
                // through the application context, so the name follows the device language.
                Intent intent1 = new Intent(this, Air485ManageActivity.class);

                intent1.putExtra("brand_logo", "midea");
                intent1.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_midea));
                // Request code 1 is the same for every brand, so only the extras tell the brands
                // apart.
                context.startNewActivity(intent1, 1);

                break;

            // The key does not repeat the view id's name (the sanlin image sends mitsubishi), so a
            // change must keep each id paired with its own key and string resource.
            case R.id.iv_bland_sanlin:
                Intent intent2 = new Intent(this, Air485ManageActivity.class);

                intent2.putExtra("brand_logo", "mitsubishi");
                intent2.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_mitsubishi));
                context.startNewActivity(intent2, 1);
                break;
            case R.id.iv_bland_songxia:
                // Reuses the intent1 variable from the midea case, but a new Intent is built, so
                // no extras carry over from another brand.
                intent1 = new Intent(this, Air485ManageActivity.class);

                intent1.putExtra("brand_logo", "panasonic");
                intent1.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_panasonic));
                context.startNewActivity(intent1, 1);
                break;
            case R.id.iv_bland_zhonghong:
                intent1 = new Intent(this, Air485ManageActivity.class);

                intent1.putExtra("brand_logo", "zhonghong");
                intent1.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_zhonghong));
                context.startNewActivity(intent1, 1);
                break;
            case R.id.iv_bland_rili:
                intent1 = new Intent(this, Air485ManageActivity.class);

                intent1.putExtra("brand_logo", "hitachi");
                intent1.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_hitachi));
                context.startNewActivity(intent1, 1);
                break;
          case R.id.iv_bland_fujitsu:
                Intent intent4 = new Intent(this, Air485ManageActivity.class);

                intent4.putExtra("brand_logo", "fujitsu");
                intent4.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_fujistu));
                context.startNewActivity(intent4, 1);
                 break;
            case R.id.iv_bland_daikin:
                Intent intent5 = new Intent(this, Air485ManageActivity.class);

                intent5.putExtra("brand_logo", "daikin");
                intent5.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_daikin));
                context.startNewActivity(intent5, 1);
                break;
            case R.id.iv_bland_hisense:
                Intent intent6 = new Intent(this, Air485ManageActivity.class);

                intent6.putExtra("brand_logo", "hisense");
                intent6.putExtra("brand_logo_name", XHCApplication.getContext().getString(R.string.str_hisense));
                context.startNewActivity(intent6, 1);
                break;
        }
    }

    @Override
    protected void initViews() {
        // Only the title is set here; the brand images need no setup because their clicks are
        // bound by annotation.
        textViewTitle.setText(XHCApplication.getContext().getString(R.string.str_selectbrands));
    }

}
