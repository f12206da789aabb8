/*
 * Lists RoomInfoEntity rooms, each with its name and an icon chosen by room class type, and tracks
 * one selected position. A click stores the position and calls the IroomOnClickListener given at
 * construction. Rows bound at the selected position get the item_selsect_color background.
 */
package com.syrora.jiatianxia.fbw.viewhold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.IconList;
import com.syrora.jiatianxia.entity.RoomInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class RoomForDeviceFragmentAdapter extends RecyclerView.Adapter<RoomViewHold> {

    private Context context;
    private IroomOnClickListener roomListener;

    private String[] roomTypeIcon;
    List<RoomInfoEntity> roomList = new ArrayList<>();
    /**
     * -5 matches no index, so nothing is highlighted at first.
     */
    private int selectedPosition = -5;

    public RoomForDeviceFragmentAdapter(Context context,
            IroomOnClickListener roomListener) {
        this.context = context;
        this.roomListener = roomListener;
        // Icons are looked up by room_class_type - 1 in this array.
        roomTypeIcon = context.getResources().getStringArray(R.array.room_type_icon);
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    @Override
    public void onBindViewHolder(final RoomViewHold hold, final int position) {
        if (selectedPosition == position) {
            hold.itemView.setBackgroundResource(R.color.item_selsect_color);
        }else {
            // Set explicitly so a recycled holder loses any old highlight.
            hold.itemView.setBackgroundResource(R.color.nocolor);
        }
        
        hold.roomName.setText(roomList.get(position).getRoom_name());
        // room_class_type must lie from 1 to roomTypeIcon.length; for example, 3 reads
        // roomTypeIcon[2], whose string goes to IconList.getIconId for the image resource.
        hold.image.setImageResource(IconList.getIconId(roomTypeIcon[roomList.get(position).getRoom_class_type() - 1]));
        
        if(roomListener!=null){
            hold.itemView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only stores the selection; the highlight changes when rows are rebound, such
                    // as after setRooms.
                    selectedPosition = position;
                    roomListener.roomOnClick(hold,position);
                }
            });
        }

    }

    @Override
    public RoomViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_select, parent, false);
        RoomViewHold holder = new RoomViewHold(view);

        return holder;
    }

    public void setRooms(List<RoomInfoEntity> list) {
        roomList.clear();
        roomList.addAll(list);
        notifyDataSetChanged();
    }
}
