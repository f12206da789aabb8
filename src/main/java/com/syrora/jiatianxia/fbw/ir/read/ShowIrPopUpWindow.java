/*
 * Shows a focusable full-screen popup over a blurred copy of the given bitmap, where the user
 * picks a device type from a three-column grid. The constructor inflates the layout first, then
 * fills the type list, then binds views, because initView needs both mMenuView and the filled
 * list. A tap on a grid item reports its position to the registered listener and closes the popup.
 * A tap on the backdrop or on the dismiss view only closes it.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.BlurredView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShowIrPopUpWindow extends PopupWindow implements View.OnClickListener, IrReadTypeAdapter.IIrReadTypeItemClickListener {
    private BlurredView blu;
    private View mMenuView;
    private View diss;
    private IShowIritemListener listener;
    /**
     * Both references are weak, and the constructor reads them at once, so the context and bitmap
     * must still be reachable during construction.
     */
    private WeakReference<Context> mContext;
    private WeakReference<Bitmap> bitmap;
    private ArrayList<String> types = new ArrayList<>();

    private RecyclerView recyclerView;
    private IrReadTypeAdapter adapter;

    public ShowIrPopUpWindow(Context context, Bitmap bitmap) {

        mContext = new WeakReference<>(context);
        this.bitmap = new WeakReference<>(bitmap);
        initPop();
        types.add("aircondition");
        types.add("tv");
        initView();
    }

    private void initView() {
        blu = (BlurredView) mMenuView.findViewById(R.id.blurredview);
        blu.setBlurredImg(bitmap.get());
        blu.showBlurredView();
        blu.setBlurredLevel(100);
        diss = mMenuView.findViewById(R.id.pop_diss);
        diss.setOnClickListener(this);
        recyclerView = (RecyclerView) mMenuView.findViewById(R.id.ir_read_type_select_recylerview);
        mMenuView.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(mContext.get(), 3));
        // Positions reported to the listener index this list: 0 is aircondition and 1 is tv.
        adapter = new IrReadTypeAdapter(types, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) mContext.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_ir_read_type_layout, null);
        this.setContentView(mMenuView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    public void setlistener(IShowIritemListener mlistener) {
        this.listener = mlistener;
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onClickViewHolder(IrReadViewHold viewHolder, int position) {
        // With no listener set, item taps neither report nor close the popup; only the backdrop or
        // the dismiss view closes it then.
        if (listener != null) {
            listener.onShowIrItem(position);
            dismiss();
        }

    }

    /**
     * Receives the index into types of the chosen grid item.
     */
    interface IShowIritemListener {
        void onShowIrItem(int position);

    }


}
