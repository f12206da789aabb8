/*
 * Shows a fixed set of eight keys whose icons, labels, colours and backgrounds are hard-coded per
 * position in onBindViewHolder. A click on a row records that row as selectedPosition and forwards
 * the holder and position to the registered IOnIrKeyAdapterItemClickListener. A row shows its
 * selectIcon only when it is bound at the selected position. init clears the selection and rebinds
 * every row.
 */
package com.syrora.jiatianxia.fbw.viewhold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrora.jiatianxia.R;

public class IrKeyAdapter extends RecyclerView.Adapter<IrKeyViewHold> {

    private Context context;
    private IOnIrKeyAdapterItemClickListener itemClickListener;
    /**
     * -5 matches no position in 0..7, so no row starts selected; init restores this value.
     */
    private int selectedPosition = -5;

    public IrKeyAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final IrKeyViewHold hold, final int position) {
        // A click handler is attached only if a listener was registered before this row was bound;
        // rows bound earlier get no handler until they are rebound.
        if(itemClickListener != null){
            hold.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. It only records the choice and
                    // rebinds nothing, so the tick moves when rows are next bound, for example
                    // after init.
                    selectedPosition = position;
                    itemClickListener.onItemClick(hold, position);
                }
            });
        }
        // Each case sets the visibility of both icon and iconText because holders are recycled and
        // would otherwise keep another key's arrangement. Keys 0 to 3 use colour 0xFF32A5E6 with
        // ir_key_item_use_bg, and keys 4 to 7 use 0xFF757474 with ir_key_item_unuse_bg.
        switch (position){
            //电源
            case 0:
                // Icon keys hide iconText, so its text and colour are left as they were.
                hold.icon.setVisibility(View.VISIBLE);
                hold.iconText.setVisibility(View.GONE);
                hold.icon.setBackgroundResource(R.drawable.ir_key_item_power);
                hold.title.setText(R.string.ir_key_power);
                hold.title.setTextColor(0xFF32A5E6);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_use_bg);
                break;

            //模式    
            case 1:
                // Text keys show the same string resource both inside the icon area and as the
                // title below it.
                hold.icon.setVisibility(View.GONE);
                hold.iconText.setVisibility(View.VISIBLE);
                hold.iconText.setText(R.string.ir_key_mode);
                hold.title.setText(R.string.ir_key_mode);
                hold.title.setTextColor(0xFF32A5E6);
                hold.iconText.setTextColor(0xFF32A5E6);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_use_bg);
                break;

            //风量    
            case 2:
                hold.icon.setVisibility(View.GONE);
                hold.iconText.setVisibility(View.VISIBLE);
                hold.iconText.setText(R.string.ir_key_wind);
                hold.title.setText(R.string.ir_key_wind);
                hold.title.setTextColor(0xFF32A5E6);
                hold.iconText.setTextColor(0xFF32A5E6);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_use_bg);
                break;

            //温度    
            case 3:
                hold.icon.setVisibility(View.VISIBLE);
                hold.iconText.setVisibility(View.GONE);
                hold.icon.setBackgroundResource(R.drawable.ir_key_item_tem);
                hold.title.setText(R.string.ir_key_tem);
                hold.title.setTextColor(0xFF32A5E6);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_use_bg);
                break;

            //定时    
            case 4:
                hold.icon.setVisibility(View.VISIBLE);
                hold.iconText.setVisibility(View.GONE);
                hold.icon.setBackgroundResource(R.drawable.ir_key_item_time);
                hold.title.setText(R.string.ir_key_time);
                hold.title.setTextColor(0xFF757474);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_unuse_bg);
                break;

            //摆风    
            case 5:
                hold.icon.setVisibility(View.GONE);
                hold.iconText.setVisibility(View.VISIBLE);
                hold.iconText.setText(R.string.ir_key_baifeng);
                hold.title.setText(R.string.ir_key_baifeng);
                hold.title.setTextColor(0xFF757474);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_unuse_bg);
                break;

            //睡眠
            case 6:
                hold.icon.setVisibility(View.GONE);
                hold.iconText.setVisibility(View.VISIBLE);
                hold.iconText.setText(R.string.ir_key_sleep_mode);
                hold.title.setText(R.string.ir_key_sleep_mode);
                hold.title.setTextColor(0xFF757474);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_unuse_bg);
                break;

            //静享    
            case 7:
                hold.icon.setVisibility(View.GONE);
                hold.iconText.setVisibility(View.VISIBLE);
                hold.iconText.setText(R.string.ir_key_comfort);
                hold.title.setText(R.string.ir_key_comfort);
                hold.title.setTextColor(0xFF757474);
                hold.iconBackground.setBackgroundResource(R.drawable.ir_key_item_unuse_bg);
                break;
        }
        // The else branch is required because a recycled holder may still show the tick from
        // another position.
        if(selectedPosition == position){
            hold.selectIcon.setVisibility(View.VISIBLE);
        }else {
            hold.selectIcon.setVisibility(View.GONE);
        }
    }

    public void init(){
        this.selectedPosition = -5;
        notifyDataSetChanged();
    }

    @Override
    public IrKeyViewHold onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new IrKeyViewHold(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ir_key_item, null));
    }

    /**
     * Register this before rows are bound, because onBindViewHolder attaches click handlers only
     * when a listener is present.
     */
    public void setOnIrKeyAdapterItemClickListener(IOnIrKeyAdapterItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Matches cases 0 to 7 of the switch. A larger count would produce rows the switch never
        // fills, which keep whatever a recycled holder last showed.
        return 8;
    }
}
