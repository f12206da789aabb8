/*
 * Lists the locks reported by the connection and lets the user pick one, name it and choose a
 * room, then add, test or delete it through XhcSendData. onCreateView builds the views and sends a
 * room query and a lock query. Every reply comes back to the single listener, which parses the
 * JSON into the rooms and locks lists and posts a numeric code to the handler; only the handler
 * touches views. A row tap sets selectedPosition and cruLockDevice together, and the add, test and
 * delete requests each read the lock at selectedPosition. A successful add closes the host
 * activity.
 */
package com.syrora.jiatianxia.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.LockBrand;
import com.syrora.jiatianxia.entity.LockDevice;
import com.syrora.jiatianxia.popupwindow.ShowSmartLockPopUpWindow;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

/**
 * 门锁配对界面
 *
 */
public class LockAddFragment extends BaseFragment implements
        View.OnClickListener {
    private View rootView;
    private EditText nameText;
    private TextView roomText;

    private Button roomButton;
    private View relayout_dev_room;

    private Button save ;

    private Button test;
    private Button delete;

    private ListView upDevicesView;

    private PopupWindow myPopupWindow;

    ShowSmartLockPopUpWindow window;
    ShowSmartLockPopUpWindow roomPopupWindow;

    /**
     * Filled only from a room query reply; the handler copies the names into arrayRooms.
     */
    private List<Room> rooms = new ArrayList<Room>();
    private List<LockBrand> lockBrands = new ArrayList<>();
    private TextView titile;

    private SwipeRefreshLayout freshLayout;//下拉刷新

    private RecyclerView deviceRecyclerView;
    /**
     * Backing list for the adapter. It is rebuilt on every lock query reply and shrinks by one on
     * a successful delete.
     */
    private List<LockDevice> locks = new ArrayList<>();
    /**
     * The lock whose row was tapped last; null means no selection and stops save, test and delete
     * with a tip.
     */
    private LockDevice cruLockDevice;
    private RecyclerViewAdapter adapter;
    /**
     * Request fields for getRoom, getDevices and save. Each of them clears it before filling it,
     * so keys from an earlier request never carry over.
     */
    HashMap<String, Object> map = new HashMap();
    /**
     * Adapter position of the highlighted row. Positions start at 0, so -5 matches no row and
     * nothing is highlighted.
     */
    private int selectedPosition = -5;
    /**
     * Room names in reply order, built by handler code 10. It stays null until a non-empty room
     * list arrives, and while null the room button shows a no-data tip.
     */
    String [] arrayRooms = null ;
    /**
     * Room last chosen: set to the first room when rooms load, and to the picked entry from the
     * drop-down.
     */
    String roomName = "";
    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 将fragment与布局文件进行关联
        rootView = inflater.inflate(R.layout.fragment_dev_add_lock, container, false);
        // Views are bound first because replies are handled by writing into roomText and the
        // adapter.
        initView();
        getRoom();
        getDevices();
        return rootView;
    }

    private void initData() {
        LogUtil.f("------initData--------");
    }

    /**
     * Asks for all rooms, with room_name sent empty. The reply is handled in the listener's
     * room_manager branch and ends in handler code 10.
     */
    private void getRoom(){

        map.clear();
        map.put("msg_type", "room_manager");
        map.put("command", "query");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("room_name", "");
        LogUtil.f(this.getClass().getSimpleName() + "  getRoom() send:"+map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Asks for the lock list, and is also called by pull to refresh. The reply rebuilds locks and
     * ends in handler code 20. A failure ends in code 50, which also stops the refresh spinner.
     */
    private void getDevices(){
        map.clear();
        map.put("msg_type", "lock_manager");
        map.put("command", "query");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        LogUtil.f(this.getClass().getSimpleName() + "   getDevices() send:"+map.toString());
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
    }

    /**
     * Binds views, routes the four buttons to onClick, and sets up the lock list with its pull to
     * refresh and row-tap callback.
     */
    private void initView() {

        nameText = (EditText) rootView.findViewById(R.id.etv_device_name);
        roomText = (TextView) rootView.findViewById(R.id.tv_dev_room);
        roomButton = (Button) rootView.findViewById(R.id.btn_dev_room);
        relayout_dev_room = rootView.findViewById(R.id.relayout_dev_room);
        titile = (TextView) rootView.findViewById(R.id.tv_add_tip);
        titile.setText(getResources().getString(R.string.smart_lock));
        save = (Button) rootView.findViewById(R.id.btn_save);
        test = (Button) rootView.findViewById(R.id.btn_test);
        delete = (Button) rootView.findViewById(R.id.btn_delete);
        upDevicesView = (ListView) rootView.findViewById(R.id.lv_new_device);
        roomButton.setOnClickListener(this);
        save.setOnClickListener(this);
        test.setOnClickListener(this);
        delete.setOnClickListener(this);

        freshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_refresh);

        deviceRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows go in a vertical list; setHasFixedSize tells the RecyclerView that adapter changes
        // do not alter its own size.
        deviceRecyclerView.setHasFixedSize(true);

        adapter = new RecyclerViewAdapter();
        deviceRecyclerView.setAdapter(adapter);

        //下拉刷新
        freshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.f("---onRefresh---");
                // A refresh only re-sends the lock query; rooms are not reloaded.
                getDevices();
            }
        });

        // The callback must be set before rows are bound, because onBindViewHolder attaches a
        // click listener only when a callback exists. By the time it runs, the adapter has already
        // moved the highlight, so it just stores the tapped lock.
        adapter.setRecyclerViewItemCallBack(new RecyclerViewItemCallBack() {
            @Override
            public void OnClickListener(MyViewHolder holder, int position) {
                cruLockDevice = locks.get(position);
            }
        });


    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_dev_room:
                Log.d("string", "button----room");

                List<String> arg = new ArrayList<>() ;
                // With no rooms loaded there is nothing to pick, so a tip is shown instead of an
                // empty drop-down.
                if(arrayRooms == null || arrayRooms.length<1){
                    ToastUtil.show(context, context.getString(R.string.tip_no_room_data));
                    return ;
                }
                for(int i = 0;i < arrayRooms.length ;i++){
                    arg.add(arrayRooms[i]);
                }
                // Shows the names as a drop-down under the room row and writes the pick into
                // roomText.
                initDropPopupWindow (relayout_dev_room,roomText,arg,0);
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_test:
                test();
                break;
            case R.id.btn_delete:
                delete();
                break;

        }
    }

    /**
     * 下拉弹出框
     * @param popView  点击的控件,showView 显示选择的控件,arg 弹出的列表数据,tag 标记
     */

    private void initDropPopupWindow (View popView, final View showView, final List<String> arg,int tag){
        // Builds a focusable drop-down as wide as popView that lists arg. Tapping an entry writes
        // it into showView and roomName, then dismisses the window and clears myPopupWindow.
        final List list = arg;
        View view = context.getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
        //绑定视图
        ListView listView = (ListView) view.findViewById(R.id.lv_dev_select);
        listView.setAdapter(new CommonAdapter<String>(context,arg,R.layout.item_select_dev_listview) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                ((TextView) helper.getView(R.id.tv_content)).setText(item);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)showView).setText((String) list.get(position));
                roomName = (String) list.get(position);
                if (myPopupWindow != null && myPopupWindow.isShowing()) {
                    myPopupWindow.dismiss();
                    myPopupWindow = null;
                }
            }
        });

        WindowManager windowManager = context.getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();

        // Beyond five entries the height is capped at 40% of the screen height; for example, a
        // 1920-pixel-tall display gives 0.4 × 1920 = 768 pixels. Five or fewer entries wrap their
        // content.
        if(arg.size() > 5){
            myPopupWindow = new PopupWindow(view, popView.getWidth(), (int)(0.4 * height), true);
        }else{
            myPopupWindow = new PopupWindow(view, popView.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        myPopupWindow.setOutsideTouchable(false);//设置手动关闭popwindow，false为手机点击外部不关闭
        myPopupWindow.setBackgroundDrawable(new BitmapDrawable());//无边框效果
        //设置popwindow显示在控件下方
        myPopupWindow.showAsDropDown(popView,0,-5);
    }


    /**
     * Sends a delete for the selected lock, identified by its dev_id. A success reply leads to
     * handler code 40, which drops that lock from the list. An exception while building or sending
     * is caught, and nothing is shown.
     */
    private void delete() {
        if(cruLockDevice == null){
            Toast.makeText(getContext(), getResources().getString(R.string.select_smart_lock_tip), Toast.LENGTH_LONG).show();//未选择门锁
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("msg_type", "lock_manager");
            object.put("command", "delete");
            // selectedPosition is valid here because the same row tap that sets cruLockDevice also
            // sets it.
            object.put("new_dev_id", locks.get(selectedPosition).dev_id);
            object.put("from_role", "phone");
            object.put("from_account", XHCApplication.FROM_ACCOUNT);
            XhcSendData.sendMessage(object.toString(), xhcGetDataBackListener);
            LogUtil.f(getClass().getSimpleName() + "  delete() send:" + object.toString());

        } catch (Exception e) {
        }


    }

    /**
     * Asks the lock to run its test function, addressing it by net address, brand, device address,
     * riu_id and class type. The listener posts no code for a test reply, so only a failure (code
     * 50) gives feedback.
     */
    private void test() {
        // cruLockDevice and selectedPosition are both set by the same row tap and cleared together
        // when the list changes, so a null here means no row is selected.
        if(cruLockDevice == null){
            Toast.makeText(getContext(), getResources().getString(R.string.select_smart_lock_tip), Toast.LENGTH_LONG).show();//未选择门锁
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("msg_type", "lock_manager");
            object.put("command", "control");
            object.put("from_account", XHCApplication.FROM_ACCOUNT);
            object.put("func_command", "test");
            object.put("from_role", "phone");
            object.put("dev_net_addr", locks.get(selectedPosition).dev_net_addr);
            object.put("brand_logo", locks.get(selectedPosition).brand_logo);
            object.put("dev_addr", locks.get(selectedPosition).dev_addr);
            object.put("riu_id", locks.get(selectedPosition).riu_id);
            object.put("dev_class_type", locks.get(selectedPosition).dev_class_type);

            XhcSendData.sendMessage(object.toString(), xhcGetDataBackListener);
            LogUtil.f(getClass().getSimpleName() + "  test() send:"+object.toString());

        } catch (Exception e) {
        }

    }

    /**
     * The checks run in order and stop at the first failure: name present, name at most 20
     * characters, room present, lock selected.
     */
    private void save() {

        if(TextUtils.isEmpty(nameText.getText())){
            Toast.makeText(getContext(), getResources().getString(R.string.device_name_tip), Toast.LENGTH_LONG).show();
            return ;
        }
        // For example, a 21-character name is rejected and a 20-character name passes.
        if(nameText.getText().length()>20){
            ToastUtil.show(context, R.string.str_toast114);
            return ;
        }

        if(TextUtils.isEmpty(roomText.getText())){
            Toast.makeText(getContext(), getResources().getString(R.string.tip_no_select_room), Toast.LENGTH_LONG).show();
            return ;
        }


        if(cruLockDevice == null ){
            Toast.makeText(getContext(), getResources().getString(R.string.select_smart_lock_tip), Toast.LENGTH_LONG).show();//未选择门锁
            return;
        }

        // The shared map is refilled for the add request. The name and room come from the form;
        // the net address, brand and device address come from the selected lock.
        map.clear();
        map.put("msg_type", "lock_manager");
        map.put("command", "add");
        map.put("from_account", XHCApplication.FROM_ACCOUNT);
        map.put("from_role", "phone");
        map.put("room_name", roomText.getText());
        map.put("dev_name", nameText.getText());
        map.put("dev_net_addr", locks.get(selectedPosition).dev_net_addr);
        map.put("brand_logo", locks.get(selectedPosition).brand_logo);
        map.put("dev_addr", locks.get(selectedPosition).dev_addr);
        XhcSendData.sendMessage(map, xhcGetDataBackListener);
        LogUtil.f(this.getClass().getSimpleName() + "  save() send:"+map.toString());

    }


    private void showPopUpWindows(final int type, final View view) {
        window = new ShowSmartLockPopUpWindow(getContext()) {

            @Override
            public void setWindowWidthAndHeight() {
                int percentWidth = (int) (0.6 * LockAddFragment.this.context.getWindowManager()
                        .getDefaultDisplay().getWidth());
                this.setWidth(percentWidth);
                if (type == 0) {
                    if(rooms.size() == 0){
                        setHeight(dip2px(LockAddFragment.this.getContext(), 48));
                    }else if(rooms.size() > 4){
                        this.setHeight(dip2px(LockAddFragment.this.getContext(), 48) * 5);
                    }else{
                        this.setHeight(rooms.size() * dip2px(LockAddFragment.this.getContext(), 48));
                    }
                } else if (type == 1) {
                    if(lockBrands.size() == 0){
                        this.setHeight(200);
                    }
                    else{
                        this.setHeight(lockBrands.size() * 200);
                    }
                }
            }

            @Override
            public int[] setWindowLocation() {
                //popwindow显示在控件的下方
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int[] result = {location[0], location[1] + view.getHeight()};
                return result;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                       int position, long id) {
                roomText.setText(rooms.get(position).roomName);
                window.dismiss();
            }
        };
        window.show(view);
        //数据显示
        window.setRoomData(rooms);
    }


    /**
     * Rounds to the nearest pixel: 48 dp at density 2.0 gives 48 × 2.0 + 0.5 = 96.5, which the
     * cast turns into 96.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * One room from a query reply; only roomName is filled.
     */
    public class Room {
        public String roomName;
        public int roomType;
        public int roomIcon;
    }

    /**
     * Replies only fill lists and post a code to handler; views are changed only inside the
     * handler. Codes: 10 rooms loaded, 20 locks loaded, 30 add succeeded, 40 delete succeeded,
     * 50 request failed.
     */
    private XhcGetDataBackListener xhcGetDataBackListener = new XhcGetDataBackListener() {

        @Override
        public void IDataBackSuccess(String arg0, String arg1, String arg2) {

            // An empty reply is ignored. A reply missing msg_type, command or result throws, and
            // the catch logs it and posts 50.
            if (TextUtils.isEmpty(arg2))
                return;
            try {
                LogUtil.f("LockAddFragment xhcGetDataBackListener rec:"+arg2.toString());
                JSONObject jsonObject = new JSONObject(arg2);
                // Replies are routed first by msg_type and then by command. Any other msg_type is
                // ignored and posts no handler message.
                if ("room_manager".equals(jsonObject.getString("msg_type"))) {

                    if ("query".equals(jsonObject.getString("command"))) {
                        JSONArray array = jsonObject.getJSONArray("rooms");

                        // Cleared before refilling so repeated queries do not duplicate rooms. If
                        // the rooms array is empty, the list ends up empty and code 10 leaves the
                        // previous arrayRooms as it was.
                        rooms.clear();
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject roomobj = array.getJSONObject(i);
                            Room room = new Room();
                            room.roomName = roomobj.getString("room_name");
                            rooms.add(room);
                        }
                        handler.sendEmptyMessage(10);
                    }
                } else if ("lock_manager".equals(jsonObject.getString("msg_type"))) {
                    if ("query".equals(jsonObject.getString("command"))) {
                        locks.clear();
                        selectedPosition = -5;
                        cruLockDevice = null;
                        JSONArray array = jsonObject.getJSONArray("locks");
                        // Each lock entry must carry all six keys, with riu_id and dev_id read as
                        // ints.
                        for(int i=0;i < array.length();i++){
                            LockDevice device = new LockDevice();
                            JSONObject jobj = array.getJSONObject(i);
                            device.riu_id = jobj.getInt("riu_id");
                            device.dev_class_type = jobj.getString("dev_class_type");
                            device.dev_addr = jobj.getString("dev_addr");
                            device.dev_net_addr = jobj.getString("dev_net_addr");
                            device.brand_logo = jobj.getString("brand_logo");
                            device.dev_id = jobj.getInt("dev_id");
                            locks.add(device);
                        }
                        handler.sendEmptyMessage(20);
                    }
                    else if("add".equals(jsonObject.getString("command"))){
                        if("success".equals(jsonObject.getString("result"))){
                            // Posted 100 ms late; code 30 then shows a toast and closes the
                            // activity. A result other than success posts nothing.
                            handler.sendEmptyMessageDelayed(30,100);
                        }
                    }
                    else if("delete".equals(jsonObject.getString("command"))){
                        if("success".equals(jsonObject.getString("result"))){
                            handler.sendEmptyMessage(40);
                        }
                    }

                }
            } catch (Exception e) {
                LogUtil.f("LockAddFragment XhcGetDataBackListener  Exception e:"+e.toString());
                handler.sendEmptyMessage(50);
            }
        }

        @Override
        public void IDataBackError(String arg0, String arg1) {
            LogUtil.f("IDataBackError:" + arg1);
            handler.sendEmptyMessage(50);
        }

    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. The listener only posts codes here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Fills arrayRooms from rooms and preselects the first room, so save passes the
                // room check without the drop-down being opened. With rooms A, B and C, roomText
                // shows A.
                case 10:
                    if(rooms.size()>0){
                        arrayRooms = new String[rooms.size()];
                        for(int i = 0;i<rooms.size();i++){
                            arrayRooms[i] = rooms.get(i).roomName;
                        }
                        roomText.setText(arrayRooms[0]);
                        roomName = arrayRooms[0];
                    }
                    break;
                // Stops the spinner if a pull to refresh started this query, then rebinds all
                // rows.
                case 20:
                    if (freshLayout.isRefreshing()) {
                        freshLayout.setRefreshing(false);
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case 30://配对成功
                    Toast.makeText(getContext(),R.string.tip_operate_succeed,Toast.LENGTH_SHORT).show();
                    // A successful add closes the host activity, ending this screen.
                    getActivity().finish();
                    break;
                case 40://删除成功
                    Toast.makeText(getContext(),R.string.tip_operate_succeed,Toast.LENGTH_SHORT).show();
                    // Removes the lock last tapped, matched by object, clears the selection and
                    // rebinds the list.
                    locks.remove(cruLockDevice);
                    selectedPosition = -5;
                    cruLockDevice = null;
                    adapter.notifyDataSetChanged();
                    break;
                // Code 50 is shared by error callbacks and by parse failures from any request.
                case 50:
                    if (freshLayout.isRefreshing()) {
                        freshLayout.setRefreshing(false);
                    }
                    // getContext returns null once the fragment is detached, so the toast is
                    // skipped in that case.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.tip_operate_failure, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    /**
     * Holds the three text views of one lock row: its 1-based number, its brand and its device
     * address.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView num;
        public TextView brand_logo;
        public TextView dev_addr;


        public MyViewHolder(View view) {
            super(view);

            num = (TextView) view.findViewById(R.id.num);
            brand_logo = (TextView) view.findViewById(R.id.brand_logo);
            dev_addr = (TextView) view.findViewById(R.id.dev_addr);

        }
    }


    /**
     * Shows locks directly. It reads selectedPosition to choose each row's background and, on a
     * tap, moves the selection and then calls the callback.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {

        RecyclerViewItemCallBack callback;


        @Override
        public int getItemCount() {
            return locks.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Only the row at selectedPosition is tinted; -5 tints no row.
            if(selectedPosition == position){
                holder.itemView.setBackgroundResource(R.color.item_selsect_color);
            }else{
                holder.itemView.setBackgroundResource(R.color.nocolor);
            }
            // The number shown is position + 1, so the first lock reads 1.
            holder.num.setText((position+1) + "");
            holder.brand_logo.setText(locks.get(position).brand_logo);
            holder.dev_addr.setText(locks.get(position).dev_addr);

            if (callback != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Uses the position captured at bind time. The full notifyDataSetChanged
                        // redraws every row, clearing the old highlight and drawing the new one
                        // before the callback stores the lock.
                        selectedPosition = position;
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                        callback.OnClickListener(holder, position);
                    }
                });
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup arg0, int ar1) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.lock_add_fragment_lock, null);
            MyViewHolder holder = new MyViewHolder(view);

            return holder;
        }

        public void setRecyclerViewItemCallBack(RecyclerViewItemCallBack callback) {
            this.callback = callback;
        }


    }

    /**
     * Row-tap hook; the fragment supplies it in initView to record the tapped lock.
     */
    interface RecyclerViewItemCallBack {
        void OnClickListener(MyViewHolder holder, int postion);
    }
}
