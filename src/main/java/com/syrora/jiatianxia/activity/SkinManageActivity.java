/*
 * Lets the user pick one of four background images shown in a grid and applies the choice as the
 * app skin. The selected index starts from XHCApplication.bg, a decimal string such as "2" for the
 * third image, or 0 when that string is empty. Tapping a cell stores the new index in
 * XHCApplication.bg, passes it to SkinManager.changeSkin, saves it through
 * context.putInSharedPreferences and redraws the grid so the check mark moves.
 */
package com.syrora.jiatianxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.changeskin.SkinManager;
import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.support.PercentLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SkinManageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;
    // 左侧返回按钮控件
    @ViewInject(click = "onClick", id = R.id.lv_left_tab)
    View lv_return; // 左侧按钮控件
    GridView gridView;
    private CommonAdapter<Integer> adapter;
    /**
     * Grid position of the chosen skin; it stays -1 until onCreate reads the stored value.
     */
    private int is_select = -1;
    private List<Integer> list = new ArrayList<>();
    /**
     * Skin choices in grid order. A skin's index in this array is the value stored and passed to
     * SkinManager.
     */
    int[] skin = {R.drawable.main_bg_0, R.drawable.main_bg_1, R.drawable.main_bg_2, R.drawable.main_bg_3};
    @ViewInject(id = R.id.linlayout_devs)
    PercentLinearLayout rootlayout;

    // 初始化View
    @Override
    protected void initViews() {
        textViewTitle.setText(XHCApplication.getContext().getString(
                R.string.str_skinsetting));
        gridView = (GridView) findViewById(R.id.gv_skin_setting);
    }

    // 注册监听
    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.lv_left_tab:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_management);
        // initViews must run before the adapter is attached, because it looks up gridView.
        initViews();
        for (int i = 0; i < skin.length; i++) {
            list.add(skin[i]);
        }
        //非空判断
        if (!StringUtil.isEmpty(XHCApplication.bg)) {
            is_select = Integer.valueOf(XHCApplication.bg);
        } else {
            is_select = 0;
        }

        adapter = new CommonAdapter<Integer>(context, list, R.layout.item_skin_gridview) {
            @Override
            public void convert(final ViewHolder helper, final Integer skinResId, final int position) {
                PercentLinearLayout layout = helper.getView(R.id.layout_skin_item);
                LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Each cell takes half the root layout's height, so two rows fill it; for example,
                // a 1600 px root gives 800 px cells.
                linearLayout.height = rootlayout.getHeight() / 2;
                layout.setLayoutParams(linearLayout);

                ImageView ivImg = helper.getView(R.id.iv_skin_icon);
                ImageView select = helper.getView(R.id.iv_skin_select);
                Picasso.with(context).load(skinResId.intValue()).error(R.drawable.ic_launcher).fit().centerCrop().into(ivImg);
                Picasso.with(context).load(R.drawable.select).error(R.drawable.select).fit().centerCrop().into(select);
                // Only the cell whose position equals is_select shows the check mark. Every other
                // cell hides it, which also clears the mark from reused views.
                if (is_select == position) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.GONE);
                }
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                is_select = position;
                //全局变量
                XHCApplication.bg = is_select + "";
                SkinManager.getInstance().changeSkin(is_select + "");
                context.putInSharedPreferences("skin_bg_setting", "skin_bg_value", is_select + "");
                // Redraws all cells so the mark moves to the tapped one.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
