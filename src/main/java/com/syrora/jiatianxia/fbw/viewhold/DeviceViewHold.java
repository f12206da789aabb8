/*
 * Holds one device row's views: the icon and name for every row, plus left and right icons for
 * view type 2.
 */
package com.syrora.jiatianxia.fbw.viewhold;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;

public class DeviceViewHold extends RecyclerView.ViewHolder {
    public int viewType;
    public ImageView icon;
    public TextView text;
    public ImageView leftIcon, rightIcon;
    public DeviceViewHold(int viewType, View view) {
        super(view);
        this.viewType = viewType;
        icon = (ImageView) view.findViewById(R.id.device_image);
        text = (TextView) view.findViewById(R.id.device_name);
        // For any other view type, leftIcon and rightIcon stay null, so callers must check
        // viewType before touching them.
        if(viewType == 2){
            leftIcon=(ImageView) view.findViewById(R.id.left);
            rightIcon=(ImageView) view.findViewById(R.id.right);
        }
    }
}
