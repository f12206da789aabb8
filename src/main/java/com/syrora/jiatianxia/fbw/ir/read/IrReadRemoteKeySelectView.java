/*
 * Presents a window for choosing which air conditioner key is about to be learned. It holds a
 * four-column grid of key categories from IrKeyAdapter and four panels for power, mode, wind and
 * temperature, each run by a KeyManager. Clicking a category shows its panel and clears the
 * pending choice; the panel's manager then reports a code through keyGet, and that code is kept in
 * keyValue. Save passes the code to the IOnButtonClickListener, and cancel passes null.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fbw.util.AbsXHCUtilWindow;
import com.syrora.jiatianxia.fbw.viewhold.IOnIrKeyAdapterItemClickListener;
import com.syrora.jiatianxia.fbw.viewhold.IrKeyAdapter;
import com.syrora.jiatianxia.fbw.viewhold.IrKeyViewHold;

import java.util.ArrayList;
import java.util.List;

public class IrReadRemoteKeySelectView extends AbsXHCUtilWindow implements IOnIrKeyAdapterItemClickListener, IIrKeySelectInterface {

    KeyManager power;
    KeyManager mode;
    KeyManager fengliang;
    KeyManager tem;

    private RecyclerView keyViews;
    private View powerLayout;
    private View modeLayout;
    private View fengliangLayout;
    private View temLayout;
    private Button cancel;
    private Button save;
    private Context context;

    private IrKeyAdapter adapter;
    private IOnButtonClickListener buttonClickListener;

    /**
     * The order of views and keyManagers must match grid positions 0 to 3, because onItemClick
     * uses the position to index both lists.
     */
    private List<View> views;
    private List<KeyManager> keyManagers;
    /**
     * Code picked in the visible panel; null before any pick, after a category change and after
     * cancel.
     */
    private String keyValue;


    public IrReadRemoteKeySelectView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Passing -1 matches no index, so every panel is hidden before the grid is reset; this needs
     * the adapter and views that initViews creates.
     */
    @Override
    protected void show() {
        super.show();
        setViewShow(-1);
        adapter.init();
    }

    @Override
    public int setLayoutId() {
        return R.layout.view_ir_remote_select_key;
    }

    @Override
    public void initViews() {
        cancel = (Button) findViewById(R.id.ir_cancel);
        save = (Button) findViewById(R.id.ir_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyValue = null;
                if (buttonClickListener != null) {
                    buttonClickListener.buttonOnClick(v, null);
                }

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks saving until a panel has reported a code, so the save button never passes
                // null to the listener.
                if (keyValue == null) {
                    Toast.makeText(getContext(), "keyValue = null", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (buttonClickListener != null) {
                    buttonClickListener.buttonOnClick(v, keyValue);
                }
            }
        });

        keyViews = (RecyclerView) findViewById(R.id.ir_key_recyclerview);
        keyViews.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new IrKeyAdapter(context);
        adapter.setOnIrKeyAdapterItemClickListener(this);
        keyViews.setAdapter(adapter);

        powerLayout = findViewById(R.id.view_ir_key_power);
        modeLayout = findViewById(R.id.view_ir_key_mode);
        fengliangLayout = findViewById(R.id.view_ir_key_fengliang);
        temLayout = findViewById(R.id.view_ir_key_tem);

        views = new ArrayList<>();
        views.add(powerLayout);
        views.add(modeLayout);
        views.add(fengliangLayout);
        views.add(temLayout);
        power = new PowerKeyManager(powerLayout, this);
        mode = new ModeKeyManager(modeLayout, this);
        fengliang = new WindKeyManager(fengliangLayout, this);
        tem = new TemKeyManager(temLayout, this);
        keyManagers = new ArrayList<>();
        keyManagers.add(power);
        keyManagers.add(mode);
        keyManagers.add(fengliang);
        keyManagers.add(tem);

    }

    interface IOnButtonClickListener {
        void buttonOnClick(View view, String keyValue);
    }

    public void setOnButtonClickListener(IOnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Redraws the grid and clears the previous pick before switching panels. Positions past 3 have
     * no panel, so setViewShow hides all four and the method stops after a toast. Otherwise the
     * matching manager applies its starting selection.
     */
    @Override
    public void onItemClick(IrKeyViewHold holder, int position) {
        adapter.notifyDataSetChanged();
        keyValue = null;
        setViewShow(position);
        if (position > 3) {
            Toast.makeText(getContext(), XHCApplication.getStringResources(R.string.is_not_surport), Toast.LENGTH_SHORT).show();
            return;
        }
        keyManagers.get(position).setInitChecked();
    }

    private void setViewShow(int position) {
        for (int i = 0; i < views.size(); i++) {
            if (position == i) {
                views.get(i).setVisibility(View.VISIBLE);
            } else {
                views.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void keyGet(String keyValue) {
        Log.d("fbw","keyGet keyValue:"+keyValue);
        this.keyValue = keyValue;
    }
}
