package com.syrora.jiatianxia.view.contactListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Model list with letter headers, in the order of the given list (sorted by CompareSort): each row
 * shows the name, and the first row of each letter also shows the letter. A row tap reports its
 * position to the listener.
 */
public class UserAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<User> users = new ArrayList<User>();
    private OnItemClickListener listener;

    public UserAdapter(Context mContext, OnItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Only swaps the list; call refresh() afterwards, or the list view keeps showing the old rows.
     */
    public void setData(List<User> users) {
        this.users = users == null ? new ArrayList<User>() : users;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contactlistview, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvItem = (LinearLayout) convertView.findViewById(R.id.item);
            viewHolder.tvItem.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        User user = users.get(position);
        viewHolder.tvName.setText(user.getName());
        // Rows are recycled, so the position tag is set again on every bind; onClick reads it.
        viewHolder.tvItem.setTag(position);

        // The letter header shows only on the first row of each letter and never for "@" rows.
        String letter = user.getLetter();
        if (letter != null && !"@".equals(letter) && position == getFirstLetterPosition(letter)) {
            String str = letter.toUpperCase().substring(0, 1);
            viewHolder.tvTitle.setText(str.matches("[A-Z]") ? str : "#");
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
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
     * Position of the first row filed under the given index letter ("A".."Z" or "#"), or -1 when
     * there is none; used to jump there from the side bar.
     */
    public int getFirstLetterPosition(String letter) {
        if (letter == null || letter.length() == 0) {
            return -1;
        }
        for (int i = 0; i < users.size(); i++) {
            String rowLetter = users.get(i).getLetter();
            if (rowLetter != null && rowLetter.equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
