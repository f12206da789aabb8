/*
 * Supplies a RecyclerView with device rows from a private list that setDevices replaces wholesale.
 * getItemViewType returns each DevInfo's viewType, and onCreateViewHolder picks one of two row
 * layouts from it. onBindViewHolder sets the name and chooses an icon from the pair of devType and
 * devState. Every lookup indexes devList directly, so positions come only from the list's current
 * size.
 */
package com.syrora.jiatianxia.fbw.viewhold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syrora.jiatianxia.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceForDeviceFragmentAdapter extends RecyclerView.Adapter<DeviceViewHold> {

    /**
     * Never reassigned, only cleared and refilled, so getItemCount and the bind methods always
     * read the current contents.
     */
    private List<DevInfo> devList = new ArrayList<>();
    private Context context;

    public DeviceForDeviceFragmentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return devList.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHold hold, int position) {
        hold.text.setText(devList.get(position).devName);
        String type = devList.get(position).devType;
        String state = devList.get(position).devState;

        // Each type is compared with the literal first, so a null devType matches nothing and
        // falls through to the default icon; all four light types share the light_four icons.
        if ("light_one".equals(type) || "light_two".equals(type)
                || "light_three".equals(type) || "light_four".equals(type)) {
            // devState must be non-null in these state-checking branches; only the exact lowercase
            // "on" picks the lit icon, so "ON" and "off" both give the plain one.
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_light_four);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_light_four);
            }
        } else if ("dimmer".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_dimmer);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_dimmer);
            }
        } else if ("audio".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_audio);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_amplifier);
            }
        } else if ("tv".equals(type)) {
            // tv, like panel, airnut and lock below, ignores devState and always shows a single
            // icon.
            hold.icon.setBackgroundResource(R.drawable.dev_icon_tv);
        } else if ("curtain".equals(type) || "curtain_one".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_curtain);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_curtain);
            }
        } else if ("aircondition".equals(type) || "aircondition_485".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_aircondition);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_aircondition);
            }
        } else if ("thermostat".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_thermostat);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_thermostat);
            }
        } else if ("fresh_air_system".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_fresh_air_system);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_fresh_air_system);
            }
        } else if ("socket".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_socket);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_socket);
            }
        } else if ("floor_warm".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_floor_warm);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_floor_warm);
            }
        } else if ("camera".equals(type)) {
            if (state.equals("on")) {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_on_camera);
            } else {
                hold.icon.setBackgroundResource(R.drawable.dev_icon_camera);
            }
        } else if ("panel".equals(type)) {
            hold.icon.setBackgroundResource(R.drawable.dev_icon_panel);
        } else if ("airnut".equals(type)) {
            hold.icon.setBackgroundResource(R.drawable.dev_icon_airnut);
        } else if ("lock".equals(type)) {
            hold.icon.setBackgroundResource(R.drawable.dev_icon_holishlock);
        } else {
            // Any unrecognised type, including null, shows the lit light_four icon.
            hold.icon.setBackgroundResource(R.drawable.dev_icon_on_light_four);
        }
    }

    @Override
    public DeviceViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 gets device_item_one; every other value, including 0 and 2, uses
        // device_item_two. The value is passed on so DeviceViewHold knows whether to look up the
        // side icons.
        if (viewType == 1) {
            return new DeviceViewHold(viewType, LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_one, parent, false));
        } else {
            return new DeviceViewHold(viewType, LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_two, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Drives onCreateViewHolder's layout choice, so RecyclerView reuses holders only among
        // rows with the same viewType.
        return devList.get(position).viewType;
    }

    /**
     * Copies the devices into this adapter's own list, replacing the previous ones.
     */
    public void setDevices(List<DevInfo> list) {
        devList.clear();
        devList.addAll(list);
        // Full refresh: every visible row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }
}
