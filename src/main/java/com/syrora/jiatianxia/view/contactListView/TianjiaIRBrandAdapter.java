/*
 * Adapts a list of IirBrandnameWithLinkEntity to rows that show getNa, with a section header from
 * each entry's letter field. getView asks getFirstLetterPosition whether the current row is the
 * first one for its letter, and only then shows the header. Letters outside A–Z show "#". Rows
 * whose letter is "@" never show a header. Clicks pass the row position, stored in the view tag,
 * to the OnItemClickListener.
 */
package com.syrora.jiatianxia.view.contactListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.IirBrandnameWithLinkEntity;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.OnItemClickListener;

import java.util.ArrayList;

public class TianjiaIRBrandAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private ArrayList<IirBrandnameWithLinkEntity> brands;
    private OnItemClickListener listener;

    public TianjiaIRBrandAdapter(Context mContext, ArrayList<IirBrandnameWithLinkEntity> brands, OnItemClickListener listener) {
        this.mContext = mContext;
        this.brands = brands;
        this.listener = listener;
    }

    /**
     * Replaces the list reference only; refresh must be called for the view to redraw.
     */
    public void setData(ArrayList<IirBrandnameWithLinkEntity> brands){
        this.brands = brands;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder =null;
        // New views are inflated and given this click handler once, and their holder is cached in
        // the tag for reuse.
        if(convertView == null){
            viewHolder =new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contactlistview, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.name);
            viewHolder.tvItem = (LinearLayout)convertView.findViewById(R.id.item);

            viewHolder.tvItem.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IirBrandnameWithLinkEntity irEntity =  (IirBrandnameWithLinkEntity) this.getItem(position);
        // Refreshed on every bind so a recycled view's click reports the right position.
        viewHolder.tvItem.setTag(position);
        viewHolder.tvName.setText(irEntity.getNa());

        // The header shows only when the first matching index is this row itself. A -1 result
        // never equals a position, so that row gets no header.
        if (position == getFirstLetterPosition(position) && !irEntity.getLetter().equals("@")) {
        	String str = irEntity.getLetter().toUpperCase().substring(0, 1);
            LogUtil.e("tvTitle=>","==str=>"+str);
            if(str.matches("[A-Z]")){
				viewHolder.tvTitle.setText(str);
			}else{
				viewHolder.tvTitle.setText("#");
			}
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            // Needed because a recycled view may carry a visible header.
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        return convertView;
    }


    class ViewHolder {
        TextView tvTitle;
        TextView tvName;
        LinearLayout tvItem;
    }

    /**
     * 获取字母表中字母首次出现的位置
     */
    private int getFirstLetterPosition(int position) {
    	IirBrandnameWithLinkEntity irEntity = brands.get(position);

        // The upper-cased first letter goes through ChineseToEnglish.getCnAscii. The int result is
        // then compared as a char code against the raw first character of each entry's letter.
        int englishChar = ChineseToEnglish.getCnAscii(irEntity.getLetter().toUpperCase().charAt(0));

        int lenth = brands.size();
        for (int i = 0; i < lenth; i++) {
        	IirBrandnameWithLinkEntity entityOne = brands.get(i);
            if (englishChar == entityOne.getLetter().charAt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 点击检测
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The Integer tag from getView unboxes to the clicked position.
        int postion = (int) v.getTag();
        LogUtil.e("tvTitle=>", "==position=>" + postion);
        if (listener != null) {
            listener.onItemClick(postion);
        }
    }
}
