/*
 * Drives learning of custom infrared keys for the remote held by the host activity, talking to the
 * device by JSON messages. The start and next buttons show a waiting popup and send a read
 * command. Every reply comes back through xhcBackListener into getdata, which only parses it and
 * posts a code to handler, so all view changes happen in handleMessage. cruDiyKey is shared state:
 * it holds the key currently being decided on. The popup callback (save, cancel, test) and the key
 * selection window then send save_key, cancel or test_key for that key. The save button hands the
 * remote to the room assignment screen.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.AddDeviceToRoomActivity;
import com.syrora.jiatianxia.activity.IrReadSelectTypeActivity;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.fbw.util.XHCUtilPopUpWindow;
import com.syrora.jiatianxia.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xhc.smarthome.opensdk.communication.XhcSendData;
import xhc.smarthome.opensdk.interfaces.XhcGetDataBackListener;

public class IrReadRemoteFragment extends Fragment implements View.OnClickListener,
        IrReadRemoteKeySelectView.IOnButtonClickListener,ShowIrRemoteReadWaitPopUpWindow.IIrReadConfigInterface{
    private View mView;
    private IrReadSelectTypeActivity activity;
    private ImageView icon;
    private TextView type_tv;

    private Button air_save;
    private Button air_next;
    private Button air_start;
    private View buttonView;
    private RecyclerView recyclerView;
    private IrReadRemoteKeyAdapter adapter;
    private List<IrReadDiyKey> irKeys=new ArrayList<>();
    private ShowIrRemoteReadWaitPopUpWindow popWindow;//等待红外对码的窗口

    private IrReadRemoteKeySelectView selectKeyView;
    private XHCUtilPopUpWindow selectKeyViewWindow;

    /**
     * Set by a successful read reply and by a row's cancel button, and cleared after a save
     * succeeds. Handler case 40, saveKey, testKey and cancel all read it at the time they run.
     */
    private IrReadDiyKey cruDiyKey;
    private String keyId;
    /**
     * Rows whose cancel request has been sent but whose reply has not yet been handled. Handler
     * case 50 removes entries from it.
     */
    private List<IrReadDiyKey> cancelingKeys=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be IrReadSelectTypeActivity, or this cast throws a ClassCastException.
        activity = (IrReadSelectTypeActivity) getActivity();
        mView = inflater.inflate(R.layout.fragment_ir_read_remote_layout, null, false);
        initViewByAir();

        return mView;
    }

    private void initViewByAir(){
        icon=(ImageView) mView.findViewById(R.id.ir_read_remote_type_icon);
        type_tv=(TextView) mView.findViewById(R.id.ir_read_remote_type_text);
        // Only these two class types create popWindow. The start and next buttons rely on it being
        // set, and the number passed to the popup is 1 for air conditioning and 2 for TV.
        if ("aircondition".equals(activity.getClaaType())) {
            icon.setBackgroundResource(R.drawable.ir_read_remote_air_icon);
            popWindow=new ShowIrRemoteReadWaitPopUpWindow(getContext(),this,1);
        } else if ("tv".equals(activity.getClaaType())) {
            icon.setBackgroundResource(R.drawable.ir_read_remote_tv_icon);
            type_tv.setText(R.string.ir_read_tv_mode);
            popWindow=new ShowIrRemoteReadWaitPopUpWindow(getContext(),this,2);
        }

        air_save=(Button) mView.findViewById(R.id.ir_read_remote_save);
        air_next=(Button) mView.findViewById(R.id.ir_read_remote_next_key);
        air_start=(Button) mView.findViewById(R.id.ir_read_remote_start_button);
        buttonView=mView.findViewById(R.id.ir_read_remote_start_lin);
        air_save.setOnClickListener(this);
        air_next.setOnClickListener(this);
        air_start.setOnClickListener(this);

        recyclerView=(RecyclerView) mView.findViewById(R.id.ir_read_remote_key_recylerview);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.addItemDecoration(new LinearLayoutManagerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter=new IrReadRemoteKeyAdapter(new WeakReference<Context>(getContext()));
        // The key is recorded both as cruDiyKey and in cancelingKeys before the cancel is sent, so
        // the later cancel reply can be matched back to this row.
        adapter.setCancelListen(new IrReadRemoteKeyAdapter.IcancelListen() {
            @Override
            public void onCancel(IrReadDiyKey key) {
                cruDiyKey=key;
                cancelingKeys.add(key);
                deleteKey(key);
            }
        });
        recyclerView.setAdapter(adapter);

        selectKeyView=new IrReadRemoteKeySelectView(getContext());
        selectKeyView.setOnButtonClickListener(this);
        selectKeyViewWindow=new XHCUtilPopUpWindow(selectKeyView, Gravity.CENTER);
    }

    @Override
    public void onResume() {
        LogUtil.f("onResume----------");
        // The title is reset on every resume, so it is restored after returning from another
        // screen.
        activity.setIrTitle(getResources().getString(R.string.ir_read_remote));
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Needs activity.getRemote() to be non-null here. The remote's identity goes in a
            // bundle under "device", and the activity, not the fragment, starts the screen, so
            // request code 1 comes back to the activity.
            case R.id.ir_read_remote_save:
                Intent intent=new Intent(getContext(),AddDeviceToRoomActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("remoteId",activity.getRemote().getRemoteId());
                bundle.putString("plug_token",activity.getRemote().getPlug_token());
                bundle.putString("dev_class_type",activity.getRemote().getDev_class_type());
                intent.putExtra("device",bundle);
                activity.startActivityForResult(intent,1);
                break;
            case R.id.ir_read_remote_next_key:
            // Next key and start do the same thing: each starts a fresh read.
            case R.id.ir_read_remote_start_button:
                showWaitingPopWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * The popup is shown and animated before the read is sent, so a fast reply still finds it
     * open.
     */
    private void showWaitingPopWindow(View v){
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popWindow.startAnimator();
        readIrSignal();//发送学习码
    }


    /**
     * The view argument is ignored. Callers pass null, and nothing happens if the popup is absent
     * or already hidden.
     */
    private void dissWaitingPopWindow(View v){
        if(popWindow!=null){
            if(popWindow.isShowing()) {
                popWindow.dismiss();
            }
        }
    }

    /**
     * 收集红外码 读取码
     */
    public void readIrSignal(){
        // With no remote set, nothing is sent.
        if(activity.getRemote()==null) return;
        try {
            JSONObject object=new JSONObject();
            object.put("msg_type","read_ir");
            object.put("command","read");
            object.put("from_role","phone");
            object.put("from_account",XHCApplication.FROM_ACCOUNT);
            object.put("plug_token",activity.getRemote().getPlug_token());
            object.put("remoteId",activity.getRemote().getRemoteId());
            object.put("brand","tiqiaa");
            // The reply arrives later in xhcBackListener, not as a return value.
            XhcSendData.sendMessage(object.toString(), xhcBackListener);
            Log.d("fbw","IrReadRemoteFragment send data:"+object.toString());
        }catch (Exception e){
            Log.d("fbw","IrReadRemoteFragment readIrSignal Exception:"+e.toString());
        }
    }

    private  XhcGetDataBackListener xhcBackListener = new XhcGetDataBackListener() {
        @Override
        public void IDataBackSuccess(String key, String type, String data) {
            // Empty replies are dropped without any UI change.
            if(TextUtils.isEmpty(data)) return;
            try {
                getdata(data);
                Log.d("fbw","IrReadRemoteFragment xhcBackListener arg2:"+data);
            }catch (Exception e){
                Log.d("fbw","IrReadRemoteFragment xhcBackListener IDataBackSuccess Exception:"+e.toString());
            }
        }

        @Override
        public void IDataBackError(String key, String data) {
            // Error replies are parsed exactly like successes, so an error body carrying a read_ir
            // message still drives the handler.
            if(TextUtils.isEmpty(data)) return;
            try {
                getdata(data);
            }catch (Exception e){
                Log.d("fbw","IrReadRemoteFragment xhcBackListener IDataBackError Exception:"+e.toString());
            }
        }
    };

    /**
     * This no-argument Handler binds to the looper of the thread that creates the fragment.
     * Replies from the send callback reach the views only through it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Codes posted by getdata: 10 read failure, 20 timeout, 30 key saved, 40 key read, 50
            // cancel reply.
            switch (msg.what){
                case 10:
                case 20:
                    // A timeout also shows a toast unless the fragment is detached. The popup is
                    // dismissed either way.
                    if(msg.what==20 && getContext()!=null)
                        Toast.makeText(getContext(), XHCApplication.getStringResources(R.string.str_text_learn_fail), Toast.LENGTH_LONG).show();
                    dissWaitingPopWindow(null);
                    break;
                case 30:
                    // The first saved key swaps the single start button for the save and next
                    // button row.
                    air_start.setVisibility(View.GONE);
                    buttonView.setVisibility(View.VISIBLE);
                    adapter.addKey((IrReadDiyKey)msg.obj);
                    break;
                case 40:
                    // Shows whatever cruDiyKey holds when the message is handled, not when it was
                    // posted.
                    popWindow.changeView(cruDiyKey);
                    break;
                case 50:
                    // This removes the cancelled row whose keyId matches the cancel reply. A reply
                    // without keyId removes the oldest row still waiting for its cancel reply;
                    // otherwise the current cruDiyKey is removed.
                    IrReadDiyKey delKey=(msg.obj==null && !cancelingKeys.isEmpty())?cancelingKeys.get(0):cruDiyKey;
                    // Example: with pending [A keyId "k1", B keyId "k2"], a reply with "k2" picks
                    // B. A reply without a keyId keeps A. A reply with "k9" keeps cruDiyKey.
                    for(IrReadDiyKey k:cancelingKeys){
                        if(k.keyId!=null && k.keyId.equals(msg.obj)){delKey=k;break;}
                    }
                    // Removing a key that is not pending leaves the list unchanged.
                    cancelingKeys.remove(delKey);
                    adapter.deleteKey(delKey);
                    break;
                default:
                    break;
            }
        }
    };

    protected void getdata(String data) throws Exception {
        JSONObject object=new JSONObject(data);
        Log.d("fbw","arg2:::"+data);
        // Messages of other types are ignored. A missing msg_type, command or result makes
        // getString throw, and the listener only logs it.
        if("read_ir".equals(object.getString("msg_type"))){
            if("read".equals(object.getString("command"))){
                // Any result other than failure or timeout counts as a read. If freg, remoteId,
                // keyId, quality or data_length is missing, an exception is thrown and nothing is
                // posted.
                if("failure".equals(object.getString("result"))){
                    handler.sendEmptyMessage(10);
                }else if("timeout".equals(object.getString("result"))){
                    handler.sendEmptyMessage(20);
                }else{
                    IrReadDiyKey key=new IrReadDiyKey();
                    key.freg=object.getInt("freg");
                    key.remoteId=object.getString("remoteId");
                    key.keyId=object.getString("keyId");
                    key.quality=object.getInt("quality");
                    // The read reply names the length data_length, while the saved key below uses
                    // length.
                    key.length=object.getInt("data_length");
                    // Assigned before posting 40, because case 40 reads the field rather than the
                    // message.
                    cruDiyKey=key;
                    handler.sendEmptyMessage(40);
                }
            }else if("save_key".equals(object.getString("command"))){
                if("success".equals(object.getString("result"))){
                    // diy_key arrives as a JSON string and is parsed a second time. A save reply
                    // with any other result posts nothing.
                    JSONObject o=new JSONObject(object.getString("diy_key"));
                    IrReadDiyKey key=new IrReadDiyKey();
                    key.freg=o.getInt("freg");
                    key.remoteId=o.getString("remoteId");
                    key.keyId=o.getString("keyId");
                    key.quality=o.getInt("quality");
                    key.length=o.getInt("length");
                    key.id=o.getLong("id");
                    key.keyValue=o.getString("keyValue");
                    // Cleared so that later cancel or test calls without a fresh read return early
                    // in deleteKey or testKey.
                    cruDiyKey=null;
                    Message msg=Message.obtain();
                    msg.what=30;
                    msg.obj=key;
                    handler.sendMessage(msg);
                }
            }else if("cancel".equals(object.getString("command"))){
                LogUtil.v("chb117=>","=删除成功=>"+object);
                // When keyId is absent, optString gives null, which selects the oldest pending
                // cancel in case 50.
                handler.obtainMessage(50, object.optString("keyId", null)).sendToTarget();
            }
        }
    }

    /**
     * 过滤界面 按键选择界面回调 返回true 表示已经消耗该事件 外层不必继续响应
     */
    public boolean dissView(){
        if(selectKeyViewWindow.isShowing()){
            selectKeyViewWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Called by the key selection window: cancel discards the read key, and ok stores the picked
     * value into it before saving.
     */
    @Override
    public void buttonOnClick(View v,String keyValue) {
        if(v.getId()==R.id.ir_cancel){
            if(selectKeyViewWindow.isShowing()){
                selectKeyViewWindow.dismiss();
            }
            // This cancel is not added to cancelingKeys, so its reply matches no pending row and
            // case 50 falls back to cruDiyKey.
            deleteKey(cruDiyKey);
        }else if(v.getId()==R.id.ir_ok){
            if(selectKeyViewWindow.isShowing()){
                selectKeyViewWindow.dismiss();
            }
            // With no read key pending, the picked value is dropped and nothing is sent.
            if(cruDiyKey!=null){
                cruDiyKey.keyValue=keyValue;
                saveKey(cruDiyKey);
            }
        }
    }

    /**
     * Only sends the request. The list row is removed when the cancel reply reaches handler case
     * 50. A null key or no remote sends nothing.
     */
    public void deleteKey(IrReadDiyKey key){
        if(activity.getRemote()==null) return;
        if(key==null) return;
        try {
            //cancel 参数： plug_token ，remoteId ，keyId
            JSONObject object=new JSONObject();
            object.put("msg_type","read_ir");
            object.put("command","cancel");
            object.put("from_role","phone");
            object.put("from_account",XHCApplication.FROM_ACCOUNT);
            object.put("plug_token",activity.getRemote().getPlug_token());
            object.put("remoteId",activity.getRemote().getRemoteId());
            object.put("keyId",key.keyId);
            object.put("brand","tiqiaa");
            XhcSendData.sendMessage(object.toString(), xhcBackListener);
            Log.d("fbw","IrReadRemoteFragment send data:"+object.toString());
        }catch (Exception e){
            Log.d("fbw","IrReadRemoteFragment deleteKey Exception:"+e.toString());
        }
    }

    /**
     * keyValue must already be set. A successful save_key reply makes handler case 30 add the row.
     */
    public void saveKey(IrReadDiyKey key){
        if(activity.getRemote()==null) return;
        if(key==null) return;
        try {
            JSONObject object=new JSONObject();
            object.put("msg_type","read_ir");
            object.put("command","save_key");
            object.put("from_role","phone");
            object.put("from_account",XHCApplication.FROM_ACCOUNT);
            object.put("plug_token",activity.getRemote().getPlug_token());
            object.put("remoteId",activity.getRemote().getRemoteId());
            object.put("keyId",key.keyId);
            object.put("keyValue",key.keyValue);
            object.put("brand","tiqiaa");
            XhcSendData.sendMessage(object.toString(), xhcBackListener);
            Log.d("fbw","IrReadRemoteFragment send data:"+object.toString());
        }catch (Exception e){
            Log.d("fbw","IrReadRemoteFragment saveKey Exception:"+e.toString());
        }
    }

    /**
     * Sends the learned key to be played back. getdata has no test_key branch, so its replies
     * cause no UI change.
     */
    public void testKey(IrReadDiyKey key){
        if(activity.getRemote()==null) return;
        if(key==null) return;
        try {
            JSONObject object=new JSONObject();
            object.put("msg_type","read_ir");
            object.put("command","test_key");
            object.put("from_role","phone");
            object.put("from_account",XHCApplication.FROM_ACCOUNT);
            object.put("plug_token",activity.getRemote().getPlug_token());
            object.put("remoteId",activity.getRemote().getRemoteId());
            object.put("keyId",key.keyId);
            object.put("brand","tiqiaa");
            XhcSendData.sendMessage(object.toString(), xhcBackListener);
            Log.d("fbw","IrReadRemoteFragment send data:"+object.toString());
        }catch (Exception e){
            Log.d("fbw","IrReadRemoteFragment testKey Exception:"+e.toString());
        }
    }

    @Override
    public void irReadConfigCallBack(int action) {
        Log.d("fbw","irReadConfigCallBack:"+action);
        if(action==1){//保存学到的按键
            dissWaitingPopWindow(null);
            selectKeyViewWindow.show(XHCUtilPopUpWindow.XHCUtilPopUpWindowMaskType.Black);
        }else if(action==2){//取消
            dissWaitingPopWindow(null);
            deleteKey(cruDiyKey);
        }else if(action==3){//测试
            testKey(cruDiyKey);
        }
    }
}
