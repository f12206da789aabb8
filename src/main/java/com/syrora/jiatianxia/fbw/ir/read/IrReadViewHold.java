/*
 * Holds the icon and label views of one device-type row, so IrReadTypeAdapter can fill them on
 * each bind without looking them up again.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

public class IrReadViewHold extends RecyclerView.ViewHolder {
    public ImageView iv;
    public TextView tv;

    public IrReadViewHold(View itemView) {
        super(itemView);
        iv = (ImageView) itemView.findViewById(R.id.ir_read_type_item_ig);
        tv = (TextView) itemView.findViewById(R.id.ir_read_type_item_tv);
    }
}
