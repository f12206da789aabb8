package com.syrora.jiatianxia.fbw.viewhold;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

/**
 * Views of one ir_key_item. iconBackground is the icon background swapped per key, and selectIcon is the
 * tick for the selected position.
 */
public class IrKeyViewHold extends RecyclerView.ViewHolder {
    
    public ImageView icon;
    public ImageView selectIcon;
    public TextView title;
    public TextView iconText;
    public View iconBackground;
    public boolean isSelect = false;
    
    public IrKeyViewHold(View itemView) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.ir_key_item_icon);
        this.selectIcon = (ImageView) itemView.findViewById(R.id.ir_key_item_select);
        this.title = (TextView) itemView.findViewById(R.id.ir_key_item_text);
        this.iconText = (TextView) itemView.findViewById(R.id.ir_key_item_icon_text);
        this.iconBackground = (View) itemView.findViewById(R.id.ir_key_item_icon_bg);
    }

}
