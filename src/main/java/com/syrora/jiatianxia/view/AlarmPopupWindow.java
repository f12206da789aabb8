/*
 * Shows a drop-down list of strings under an anchor view and writes the tapped entry into a
 * TextView. With flag 1, each row also carries a checkbox, and the four checkbox states are folded
 * into a security mode number. That number is stored on the optional AlarmDeviceInfoEntity and
 * shown as a name from securityModeArray. The four is_select fields live on the outer object, so
 * the adapter seeds its checkbox map from them and from the entity's current mode, and the click
 * listener updates both the fields and the map. initMyPopupWindow builds a new popup on every
 * call.
 */
package com.syrora.jiatianxia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.entity.AlarmDeviceInfoEntity;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmPopupWindow
{
    private PopupWindow myPopupWindow;
    private Activity activity;
    /**
     * Names indexed by security mode minus one, so mode 1 uses index 0 and mode 8 uses index 7.
     */
    private String[] securityModeArray;
    private AlarmDeviceInfoEntity entity;
    private String[] sensorSecurityModeArray;

    public AlarmPopupWindow(Activity activity) {
        this.activity = activity;
        this.securityModeArray = activity.getResources().getStringArray(R.array.securityModeArray);
    }

    /**
     * Use this constructor when the popup should read and write a device's security mode. The
     * other constructor leaves entity null, so the initial mode text and the mode-based checkbox
     * seeding are skipped.
     */
    public AlarmPopupWindow(Activity activity,AlarmDeviceInfoEntity entity)
    {
        this.activity = activity;
        this.entity = entity;
        this.sensorSecurityModeArray = activity.getResources().getStringArray(R.array.securityMode);
        this.securityModeArray = activity.getResources().getStringArray(R.array.securityModeArray);
    }

    /**
     * textView is cast to TextView on every click, so it must be one. array supplies the rows and
     * parent is the anchor. flag 1 turns on checkbox mode, and a width of 0 means 80 percent of
     * the display width, for example 864 on a 1080-pixel display.
     */
    public void initMyPopupWindow(final View textView,final String[] array, View parent, final int flag, int width)
    {
        View contentView = activity.getLayoutInflater().inflate(R.layout.alarm_add_popwindow_listview, null);
        int ww = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        int hh = (int) (activity.getWindowManager().getDefaultDisplay().getHeight()* 0.3);
        ListView listView = (ListView) contentView.findViewById(R.id.listview_alarm_popwindow);
        width = width == 0 ? ww : width;
        // More than four rows get a fixed height of 30 percent of the display so the list scrolls,
        // while up to four rows wrap their content.
        hh = array == null || array.length <=4 ? ViewGroup.LayoutParams.WRAP_CONTENT : hh;
        myPopupWindow = new PopupWindow(contentView, width, hh, true);
        myPopupWindow.setOutsideTouchable(false);
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        // With no rows the user gets a toast and nothing is shown, though the new popup has
        // already replaced the previous one in myPopupWindow.
        if (array == null || array.length == 0)
        {
            ToastUtil.show(activity, R.string.tips_no_load_data);
            return;
        }
        else
        {
            final ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
            if (entity!=null) {
                // Modes 1 to 8 map to index mode-1, mode 15 shares index 7 with mode 8, and
                // anything else falls back to index 0. For example, mode 5 shows
                // securityModeArray[4]. This runs before any tap, so the field shows the stored
                // mode as soon as the list opens.
                if (entity.getSecurity_mode()>0&&entity.getSecurity_mode()<=8) {
                    ((TextView) textView).setText(securityModeArray[entity.getSecurity_mode()-1]);
                }else if (entity.getSecurity_mode()==15){
                    ((TextView) textView).setText(securityModeArray[7]);
                }else {
                    ((TextView) textView).setText(securityModeArray[0]);
                }
            }
            final MyPopwindowAdapter adapter = new MyPopwindowAdapter(list, activity, flag);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    ((TextView) textView).setText(list.get(position).toString());

                    if (flag == 1)
                    {
                        // The holder is the tag getView set on this row, so toggling it changes
                        // the visible checkbox directly.
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.cbSelectSecurity.toggle();
                        if (position == 0)
                        {
                            is_select1 = holder.cbSelectSecurity.isChecked();
                        }
                        if (position == 1)
                        {
                            is_select2 = holder.cbSelectSecurity.isChecked();
                        }
                        if (position == 2)
                        {
                            is_select3 = holder.cbSelectSecurity.isChecked();
                        }
                        // Checking the fourth row implies the other three. The map entries for
                        // rows 0 to 2 are set true whichever way the fourth row went.
                        if (position == 3)
                        {
                            is_select4 = holder.cbSelectSecurity.isChecked();
                            if (is_select4) {
                                is_select1 = true;
                                is_select2 = true;
                                is_select3 = true;
                            }
                            adapter.getIsSelected().put(0, true);
                            adapter.getIsSelected().put(1, true);
                            adapter.getIsSelected().put(2, true);
                        }
                        // The fourth row can stay selected only while the first three are all
                        // selected.
                        if (!is_select1 || !is_select2 || !is_select3)
                        {
                            is_select4 = false;
                            adapter.getIsSelected().put(3, false);
                        }

                        adapter.getIsSelected().put(position, holder.cbSelectSecurity.isChecked());
                        adapter.notifyDataSetChanged();

                        // Builds a four-bit string with the fourth row as the high bit. Rows one
                        // and three checked give 0101, which is 5 and shows securityModeArray[4].
                        // A checked fourth row forces 1000, which is 8 and shows index 7.
                        String str = ((is_select4) ? "1" : "0") + ((is_select3) ? "1" : "0") + ((is_select2) ? "1" : "0") + ((is_select1) ? "1" : "0");
                        //算出密码模式对应整形的值
                        if (is_select4)
                        {
                            str = "1000";
                        }

                        Log.e("", str);
                        int temp = Integer.valueOf(str, 2);
                        // No selection gives 0, which is raised to 1 so that temp-1 stays a valid
                        // index.
                        temp = temp == 0 ? 1 : temp;
                        //为设备的密码模式赋值
                        if (entity!=null) {
                            entity.setSecurity_mode(temp);
                        }
                        ((TextView) textView).setText(securityModeArray[temp-1]);
                    }
                    // The popup closes after every tap, so checkbox mode changes one row per
                    // opening.
                    myPopupWindow.dismiss();
                }
            });

            if (myPopupWindow.isShowing())
            {
                myPopupWindow.dismiss();
            }
            else {
                // Anchors the list directly below parent.
                myPopupWindow.showAsDropDown(parent);
            }

        }
    }

    /**
     * Selection state of rows 0 to 3, kept on the outer object so it outlives each adapter and
     * popup built by the same instance.
     */
    boolean is_select1 = false;
    boolean is_select2 = false;
    boolean is_select3 = false;
    boolean is_select4 = false;

    /**
     * PopwindowAdapter
     */
    private class MyPopwindowAdapter extends BaseAdapter
    {
        ArrayList<String> list = null;
        private LayoutInflater inflater = null;
        Context context;
        int flag;

        /**
         * 用来控制CheckBox的选中状况
         */
        private HashMap<Integer, Boolean> isSelected;


        /**
         * Only checkbox mode seeds the map, so in other modes it stays empty and getView never
         * reads it.
         */
        public MyPopwindowAdapter(ArrayList<String> list, Context context, int flag)
        {
            this.list = list;
            this.context = context;
            this.flag = flag;
            inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();
            if (flag == 1)
            {
                //flag=1代表加载的是有checkbox的listview
                initDate();
            }
        }

        // 初始化isSelected的数据
        private void initDate()
        {

            // Starts from the outer fields, then adds any rows implied by the entity's mode: bit 1
            // is row 0, bit 2 is row 1, bit 4 is row 2, and 8 or 15 select all four. The seeding
            // only adds selections, so a row already true in the fields stays true even if the
            // mode lacks its bit.
            getIsSelected().put(0, is_select1);
            getIsSelected().put(1, is_select2);
            getIsSelected().put(2, is_select3);
            getIsSelected().put(3, is_select4);
            if (entity!=null) {
                int temp = entity.getSecurity_mode();
                if (temp==1||temp==3||temp==5||temp==7){
                    getIsSelected().put(0, true);
                    is_select1 = true;

                }
                if (temp==2||temp==3||temp==6||temp==7){
                    getIsSelected().put(1, true);
                    is_select2 = true;
                }
                if (temp==4||temp==5||temp==6||temp==7){
                    getIsSelected().put(2, true);
                    is_select3 = true;
                }
                if (temp==15||temp==8){
                    getIsSelected().put(3, true);
                    getIsSelected().put(2, true);
                    getIsSelected().put(0, true);
                    getIsSelected().put(1, true);
                    is_select4 = true;
                    is_select1 = true;
                    is_select2 = true;
                    is_select3 = true;
                }
            }
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Rows are inflated once and then reused, with their holder kept as the view tag,
            // which the click listener also reads.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.alarm_add_popwindow_item, parent, false);
                holder = new ViewHolder();
                holder.tvPopItem = (TextView) convertView.findViewById(R.id.tv_pop_item);
                holder.cbSelectSecurity = (CheckBox) convertView.findViewById(R.id.cb_select_security);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            //每个条目是否显示 checkbox
            if (flag == 1)
            {
                // Checked state comes from the map rather than from the recycled view, so a reused
                // row shows its own position's state. The map only has keys 0 to 3, so this mode
                // needs at most four rows.
                holder.cbSelectSecurity.setVisibility(View.VISIBLE);
                //获取view在变化后是否选中
                holder.cbSelectSecurity.setChecked(getIsSelected().get(position));
            }
            else
            {
                holder.cbSelectSecurity.setVisibility(View.GONE);
            }
            if (list != null && list.size() > 0)
            {
                holder.tvPopItem.setText(list.get(position).toString());
            }
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected()
        {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected)
        {
            this.isSelected = isSelected;
        }
    }

    /**
     * Caches one row's label and checkbox so getView and the click listener avoid repeated
     * lookups.
     */
    private class ViewHolder
    {
        TextView tvPopItem;
        CheckBox cbSelectSecurity;
    }


}
