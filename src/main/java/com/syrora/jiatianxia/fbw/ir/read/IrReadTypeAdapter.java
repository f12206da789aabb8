/*
 * Shows device-type choices in a list whose row count comes from the given strings, while the icon
 * and label come from the position. Row 0 is the television entry and every other row is the air
 * conditioner entry. Clicks go to the listener together with the holder and position.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrora.jiatianxia.R;

import java.util.ArrayList;

public class IrReadTypeAdapter extends RecyclerView.Adapter<IrReadViewHold> {

    private ArrayList<String> types = new ArrayList<>();
    private IIrReadTypeItemClickListener listener;

    /**
     * Copies the elements into its own list, so later changes to the caller's list do not change
     * the row count.
     */
    public IrReadTypeAdapter(ArrayList<String> types, IIrReadTypeItemClickListener listener) {
        this.types.clear();
        this.types.addAll(types);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(final IrReadViewHold holder, final int position) {
        if (position == 0) {
            holder.iv.setBackgroundResource(R.drawable.ir_read_type_tv);
            holder.tv.setText(R.string.str_tv);
        } else {
            holder.iv.setBackgroundResource(R.drawable.ir_read_type_aircondi);
            holder.tv.setText(R.string.str_air);
        }
        if (listener != null) {
            // A new click handler is set on every bind and captures that bind's position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickViewHolder(holder, position);
                }
            });
        }
    }

    @Override
    public IrReadViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IrReadViewHold(LayoutInflater.from(parent.getContext()).inflate(R.layout.ir_read_type_recyler_item, null, false));
    }

    interface IIrReadTypeItemClickListener {
        void onClickViewHolder(IrReadViewHold viewHolder, int position);
    }
}
