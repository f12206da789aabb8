/*
 * Shows a tip screen for adding background music, with a picture chosen by
 * GlobalConstant.CONTROL_TYPE, and opens BackaudioSearchActivity when Next is tapped. Views come
 * from the @ViewInject fields, and the left tab closes the screen.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BackaudioSearchActivity;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.support.PercentLinearLayout;

/**
 * 背景音乐（BSmusic）添加提示界面，下一步进入 BackaudioSearchActivity
 *
 */
public class MusicBSAddTipActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;

    @ViewInject(id = R.id.iv_tips)
    ImageView ivTips;

    /**
     * click = "onClick" names this class's onClick as the handler, here and for the next button.
     */
    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    PercentLinearLayout lv_left_tab;

    @ViewInject(id = R.id.btn_dev_next, click = "onClick")
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s_add_bsmusic_tip);
        initViews();
        registerListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dev_next:
                // This screen is not finished, so backing out of the search returns here.
                Intent intent = new Intent(this, BackaudioSearchActivity.class);
                this.startActivity(intent);
                break;
            case R.id.lv_left_tab:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        tvTitle.setText(getString(R.string.add_bg_music));
        // A CONTROL_TYPE of 0 shows the gateway picture; any other value shows the host picture.
        if(GlobalConstant.CONTROL_TYPE == 0){
            ivTips.setBackgroundResource(R.drawable.music_gateway);
        }else {
            ivTips.setBackgroundResource(R.drawable.music_host);

        }
    }

}
