/*
 * Backs a list of brand entries with alphabet section headers. Each row shows the Chinese name, or
 * the pinyin when the Chinese name is empty. A row gets a header only when it is the first row
 * whose pinyin shares its first letter, ignoring case. So headers group rows correctly only if the
 * list is already sorted by pinyin. Clicks carry the row position through the view tag to the
 * OnItemClickListener. The public getFirstLetterPosition(String) maps an index letter to a row to
 * jump to.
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
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.view.OnItemClickListener;

import java.util.List;

public class IRSelectBrandAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private List<IRSelectBrandModel.DeviceDate> brands;
    private OnItemClickListener listener;

    public IRSelectBrandAdapter(Context mContext, List<IRSelectBrandModel.DeviceDate> brands, OnItemClickListener listener) {
        this.mContext = mContext;
        this.brands = brands;
        this.listener = listener;
    }

    /**
     * Swaps the list reference only; call refresh afterwards or the list keeps drawing from stale
     * counts.
     */
    public void setData(List<IRSelectBrandModel.DeviceDate> brands){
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
        // A new row view is inflated and wired to this click handler once, and its holder is kept
        // in the tag; recycled views reuse that holder.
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
        String str = ((IRSelectBrandModel.DeviceDate)this.getItem(position)).getCn();
        if(str.equals("")){
        	viewHolder.tvName.setText(((IRSelectBrandModel.DeviceDate)this.getItem(position)).getPinyin());
        }else{
        	viewHolder.tvName.setText(((IRSelectBrandModel.DeviceDate)this.getItem(position)).getCn());
        }
        
        
        // Re-tagged on every bind, so a recycled view reports its current position, not the one it
        // was first built for.
        viewHolder.tvItem.setTag(position);

        // Example: pinyins "an", "ao", "bei" give headers on rows 0 ("A") and 2 ("B") only,
        // because row 1's first matching row is 0.
        if (position == getFirstLetterPosition(position) && !((IRSelectBrandModel.DeviceDate)this.getItem(position)).getPinyin().equals("@")) {
            str =((IRSelectBrandModel.DeviceDate)this.getItem(position)).getPinyin().toUpperCase().substring(0, 1);
            LogUtil.e("tvTitle=>","==str=>"+str);
            // A first character that is not A–Z, such as a digit, is grouped under "#".
            if(str.matches("[A-Z]")){
				viewHolder.tvTitle.setText(str);
			}else{
				viewHolder.tvTitle.setText("#");
			}
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            // Hiding is required because a recycled view may still show a header from another row.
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
        // Pinyin must be non-empty here. The scan is linear, so each bind costs O(n).
        String letter = ((IRSelectBrandModel.DeviceDate)this.getItem(position)).getPinyin().substring(0, 1);
        for (int i = 0; i < brands.size(); i++) {
        	String firstLetter = ((IRSelectBrandModel.DeviceDate)this.getItem(i)).getPinyin().substring(0, 1);
            if (letter.toUpperCase().equals(firstLetter.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    public int getFirstLetterPosition(String letter) {
        int position = -1;
        int lenth = brands.size();
        LogUtil.e("getFirstLetterPosition","==letter=>"+letter);
        // "#" always jumps to the top row.
        if ("#".equals(letter)) {
            return 0;
        }
        for (int i = 0; i < lenth; i++) {
            // Unlike the private overload, this match is case-sensitive, so "B" does not find
            // pinyin "bei". It returns -1 when no row matches.
            if (letter.charAt(0) == ((IRSelectBrandModel.DeviceDate)this.getItem(i)).getPinyin().charAt(0)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * 点击检测
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The tag set in getView is an Integer and unboxes to the row position.
        int postion = (int) v.getTag();
        LogUtil.e("tvTitle=>", "==position=>" + postion);
        if (listener != null) {
            listener.onItemClick(postion);
        }
    }
}
