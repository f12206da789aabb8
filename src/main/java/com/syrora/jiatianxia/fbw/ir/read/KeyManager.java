/*
 * Base for the learning panels; each panel owns a group of selectable key views and keeps at most
 * one of them selected.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：学习红外按键基类管理者
 */

public abstract class KeyManager {
    protected IIrKeySelectInterface ketSelectInternface;
    protected List<View> childs = new ArrayList<>();
    protected View view;

    /**
     * initView runs before the listener is stored, so a subclass must not report keys from
     * initView. childs already exists by then, ready for the subclass to fill.
     */
    public KeyManager(View view, IIrKeySelectInterface ketSelectInternface) {
        this.view = view;
        initView();
        this.ketSelectInternface = ketSelectInternface;
    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 设置初始选中项
     */
    protected abstract void setInitChecked();

    /**
     * 设置选中状态
     */
    public void setSelectView(View select) {
        if (!childs.contains(select)) {
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
            View temp = childs.get(i);
            if (select == temp) {
                temp.setSelected(true);
            } else {
                temp.setSelected(false);
            }
        }
    }
}
