/*
 * Shows a choice between two kinds of background-music device, each leading to a different setup
 * screen. The iv_backaudio option opens MusicBSAddTipActivity, and the iv_bsp option opens
 * AddDevice with a preset selection. The back tab closes the screen.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.fragment.MusicBSAddTipActivity;
import com.syrora.jiatianxia.ioc.ViewInject;

public class SelectBackgroundMusicBrandActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;

    @ViewInject(id = R.id.iv_backaudio, click = "onClick")
    ImageView ivBackaudio;

    @ViewInject(id = R.id.iv_bsp, click = "onClick")
    ImageView ivBsp;

    @ViewInject(id = R.id.iv_top_add, click = "onClick")
    ImageView ivAddDev;

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View lv_return;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_select_background_music_brand);

        // 初始化控件
        initViews();
        // 初始化监听器
        registerListeners();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        textViewTitle.setText(getString(R.string.add_bg_music));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backaudio:
                startActivity(new Intent(this, MusicBSAddTipActivity.class));
                break;

            case R.id.iv_bsp:
                Intent intent = new Intent(this, AddDevice.class);
                // AddDevice receives the value 2 under the "dev_select_fragment" key.
                intent.putExtra("dev_select_fragment", 2);
                startActivity(intent);
                break;

            case R.id.lv_left_tab:
                // Closes only this screen and returns to the one that started it.
                this.finish();
                break;
        }
    }


}
