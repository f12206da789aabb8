package com.syrora.jiatianxia.fbw.viewhold;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

public class RoomViewHold extends RecyclerView.ViewHolder {

	public ImageView image;
	public TextView roomName;

	/**
	 * roomName is the room name text and image is the room icon, both from item_room_select.
	 */
	public RoomViewHold(View itemView) {
		super(itemView);
		this.roomName = (TextView) itemView.findViewById(R.id.tv_room_name);
		this.image = (ImageView) itemView.findViewById(R.id.iv_room_icon);
	}

}
