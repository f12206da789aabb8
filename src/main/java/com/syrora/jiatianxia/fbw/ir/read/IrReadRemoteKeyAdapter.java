/*
 * Backs a list of learned infrared keys, one row per IrReadDiyKey. Each row shows the key's name,
 * a category icon, a quality icon, its length and a collapsible panel. The field opened names the
 * single expanded row, and binding, clicks and deletion all read or update it. Adding a key whose
 * keyValue is already listed opens a dialog asking whether to overwrite it. The row's delete
 * button only reports the key to the IcancelListen, while deleteKey does the removal and keeps
 * opened on the same item.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IrReadRemoteKeyAdapter extends RecyclerView.Adapter<IrReadRemoteKeyAdapter.IrReadRemoteKeyViewHold> {
    /**
     * When filled through addKey, it holds at most one entry per keyValue; row positions are
     * indexes into this list.
     */
    private ArrayList<IrReadDiyKey> keys = new ArrayList<>();
    /**
     * Position of the expanded row, or -1 when every panel is collapsed; bind compares each row
     * against it.
     */
    int opened = -1;
    private Context context;
    /**
     * Receives delete clicks; while it is null the delete button only logs.
     */
    private IcancelListen icancelListen;

    public void setCancelListen(IcancelListen icancelListen) {
        this.icancelListen = icancelListen;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onBindViewHolder(IrReadRemoteKeyViewHold holder, int position) {
        holder.bind(position,keys.get(position));
    }

    @Override
    public IrReadRemoteKeyViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params.
        IrReadRemoteKeyViewHold holder = new IrReadRemoteKeyViewHold((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ir_read_remote_key_layout, parent, false));
        return holder;
    }

    /**
     * Dereferences the WeakReference once and holds the Context directly from then on, for string
     * lookups in bind and for building the overwrite dialog.
     */
    public IrReadRemoteKeyAdapter(WeakReference<Context> context){
        this.context=context.get();
    }
    class IrReadRemoteKeyViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout layout;
        public ImageView key_xiabiao;
        public ImageView key_delete;
        public ImageView key_icon;
        public ImageView key_quality;
        public TextView key_text;
        public TextView key_q;

        public IrReadRemoteKeyViewHold(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ir_read_remote_key_sig);
            key_xiabiao = (ImageView) view.findViewById(R.id.ir_read_remote_key_xiabiao);
            key_xiabiao.setOnClickListener(this);
            key_icon = (ImageView) view.findViewById(R.id.ir_read_remote_key_icon);
            key_text = (TextView) view.findViewById(R.id.ir_read_remote_key_text);
            key_quality = (ImageView) view.findViewById(R.id.ir_read_remote_key_quality);
            key_q = (TextView) view.findViewById(R.id.ir_read_remote_key_xiabiao_length);
            key_delete = (ImageView) view.findViewById(R.id.ir_read_remote_key_xiabiao_delete);
            key_delete.setOnClickListener(this);
        }

        public void bind(int index,IrReadDiyKey key) {
            // The tag carries the list index into onClick, so it stays correct only until the list
            // changes; addKey, deleteKey and the overwrite dialog rebind every row through
            // notifyDataSetChanged.
            key_delete.setTag(index);
            // The else branch matters because a recycled holder may still have its panel visible
            // from an earlier row.
            if (index == opened) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
            LogUtil.v("chb11=>","==onSelect=> key = "+key.keyValue+";context = "+context);
            // A keyValue with no entry in value_key_map makes the lookup return null, and unboxing
            // that for getString throws a NullPointerException.
            key_text.setText(context.getResources().getString(KeyValues.value_key_map.get(key.keyValue)));
            // The icon follows the shape of the code: one character is a power key, an m prefix a
            // mode key, a w prefix a wind key, and anything else, such as "224", gets the
            // temperature icon.
            if (key.keyValue.length() == 1) {
                key_icon.setBackgroundResource(R.drawable.ir_read_remote_key_power);
            } else {
                if (key.keyValue.startsWith("m")) {
                    key_icon.setBackgroundResource(R.drawable.ir_read_remote_key_mode);
                } else if (key.keyValue.startsWith("w")) {
                    key_icon.setBackgroundResource(R.drawable.ir_read_remote_key_wind);
                } else {
                    key_icon.setBackgroundResource(R.drawable.ir_read_remote_key_tem);
                }
            }
            // Quality 0 shows the good icon, 1 the bad icon, and any other value the third icon.
            if (key.quality == 0) {
                key_quality.setBackgroundResource(R.drawable.ir_read_remote_key_good);
            } else if (key.quality == 1) {
                key_quality.setBackgroundResource(R.drawable.ir_read_remote_key_bad);
            } else {
                key_quality.setBackgroundResource(R.drawable.ir_read_remote_key_f);
            }
            key_q.setText("长度：" + key.length+"");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ir_read_remote_key_xiabiao:
                    // Tapping the arrow of the expanded row collapses it. Tapping another row
                    // moves the expansion and redraws both old and new rows so only one panel
                    // shows: with opened 2, tapping row 5 redraws rows 2 and 5.
                    if (opened == getAdapterPosition()) {
                        opened = -1;
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        int temp = opened;
                        opened = getAdapterPosition();
                        notifyItemChanged(temp);
                        notifyItemChanged(opened);
                    }
                    break;
                case R.id.ir_read_remote_key_xiabiao_delete:
                    Log.d("fbw","删除 按键");
                    if (icancelListen != null) {
                        // Reads the index saved by bind and hands the matching key to the listener
                        // instead of removing it here.
                        int tempIndex = (int) v.getTag();
                        icancelListen.onCancel(keys.get(tempIndex));
                    }
                    break;
                default:
                    break;
            }
        }
    }
    public interface IcancelListen {
        void onCancel(IrReadDiyKey key);
    }

    /**
     * Matches by keyValue, not by object. A match opens the overwrite dialog and returns without
     * adding, so the same code never gets a second row.
     */
    public void addKey(IrReadDiyKey key) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).keyValue.equals(key.keyValue)) {
                showResetKey(key, i);
                return;
            }
        }
        keys.add(key);
        notifyDataSetChanged();
    }

    /**
     * Removes by equals and keeps opened on the same item. Removing the open row collapses it, and
     * removing an earlier row shifts it down: with opened 3, removing index 1 gives opened 2. A
     * key not in the list changes nothing but still refreshes every row.
     */
    public void deleteKey(IrReadDiyKey key) {
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            keys.remove(key);
            if (index == opened) {
                opened = -1;
            } else if (index < opened) {
                opened--;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the backing list itself, so changes made through it skip the adapter's notifications
     * and the opened bookkeeping.
     */
    public ArrayList<IrReadDiyKey> getAllKey(){
        return keys;
    }

    /**
     * Confirming replaces the entry at index and refreshes; declining leaves the list as it was.
     * The replacement runs later, in the dialog callback, so index must still point at the same
     * entry when the user answers.
     */
    private void showResetKey(final IrReadDiyKey key, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(XHCApplication.getStringResources(R.string.str_warn));
        builder.setMessage(XHCApplication.getStringResources(R.string.str_learn_iir_cover));
        builder.setPositiveButton(XHCApplication.getStringResources(R.string.dev_iir_lookfor_dialog_loading_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                keys.set(index, key);
                notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(XHCApplication.getStringResources(R.string.dev_iir_lookfor_dialog_loading_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
