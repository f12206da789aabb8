/*
 * Sends combination-control and single-control requests for a linkage group through a
 * DeviceControlUtils instance, and passes each reply to the caller's RecvierCallBack. Every public
 * method fills a map with msg_type, command, from_account (taken from XHCApplication.FROM_ACCOUNT)
 * and from_role "phone", then adds its own ids or values. It hands the map to sendDataToServer
 * together with an anonymous callback. That callback packs the reply and the caller's callback
 * into a ReturnValue and posts it as a Message to mHandler. handleMessage then calls onSuccess or
 * onFailure on the thread whose Looper the handler is bound to. The three query methods first
 * parse the reply with fastjson and store the result in singlesList or groupLinkList, so those
 * fields hold whatever the latest matching query returned.
 */
package com.syrora.jiatianxia.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.GroupSinglesEntity;
import com.syrora.jiatianxia.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 联动组合控操作类 */
public class GroupLinkageUtils {
    
    /**
     * Performs every network send; it is created once in the constructor and reused by all
     * methods.
     */
    private DeviceControlUtils controlUtils = null;
    /**
     * Starts empty and is replaced, not appended to, by each successful queryGroupInfo or
     * querySingerGroup reply; the same list object is also handed to the caller.
     */
    private ArrayList<GroupSinglesEntity> singlesList = null;
    /**
     * Starts empty and is replaced by each successful queryAllGroupLinkage reply; the same list
     * object is also handed to the caller.
     */
    private ArrayList<GroupLinkageEntity> groupLinkList = null;
    
    /**
     * Built during field initialization with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that constructs this object. That thread needs a Looper, and every
     * caller callback runs there rather than on the thread that delivered the reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // GROUPLINKAGE_SUCCESS 为成功，RCV_FAILURE 为失败
            switch(msg.what){
            // Success messages carry a ReturnValue whose result is either the raw reply or a
            // parsed list.
            case GlobalConstant.GROUPLINKAGE_SUCCESS:
                ReturnValue success = (ReturnValue)msg.obj;
                RecvierCallBack success_Call = success.recvierCallBack;
                // A null result is not delivered, so in that case the caller's onSuccess is not
                // called at all.
                if(success.result != null){
                    success_Call.onSuccess(success.result);
                }
                break;
            // Failure messages always reach onFailure, with the message text and reply object
            // exactly as sendDataToServer reported them.
            case GlobalConstant.RCV_FAILURE:
                ReturnValue failer = (ReturnValue)msg.obj;
                failer.recvierCallBack.onFailure(failer.msg, failer.result);
                break;
            }
        }
    };
    
    /**
     * Runs after the field initializers, so mHandler already exists here; the lists start empty,
     * so the fields are non-null before any query reply arrives.
     */
    public GroupLinkageUtils(Context context){
        controlUtils = new DeviceControlUtils(context);
        singlesList = new ArrayList<GroupSinglesEntity>();
        groupLinkList = new ArrayList<GroupLinkageEntity>();
    }
    
    /**
     * 增加联动组合
     * @param comb_control_name
     * @param recvierCallBack
     */
    public void addGroupLinkage(String comb_control_name,final RecvierCallBack recvierCallBack){
        // Asks the combination manager to create a group; only the name is sent, with no id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command","add");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_name",comb_control_name);
        
        // Passes true as the third argument, as startGroupLinkage also does; the reply object is
        // forwarded unparsed.
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                // obtainMessage takes a Message from the shared pool that is already targeted at
                // mHandler, and sending it moves delivery onto the handler's thread.
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                // Mirrors the success path but also keeps the message text, and uses a different
                // what code so that handleMessage picks onFailure.
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        }, true);
    }
    
    /**
     * 查看联动组合成员
     * @param control_id
     * @param recvierCallBack
     */
    public void queryGroupInfo(final int control_id, final RecvierCallBack recvierCallBack){
        // Asks the single-control manager for the members of the group whose id is control_id,
        // sent under the key comb_control_id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","single_control_manage");
        map.put("command","query");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",control_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {

            @Override
            public void onSuccess(Object o) {
                
                // The reply is converted to text with toString and parsed, so it must be a JSON
                // object that contains a "singles" array; each element of that array becomes a
                // GroupSinglesEntity.
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(o.toString());
                JSONArray array = object.getJSONArray("singles");
                singlesList = (ArrayList<GroupSinglesEntity>) JSON.parseArray(array.toJSONString(), GroupSinglesEntity.class);
                
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                // The list stored in singlesList is the same object that is forwarded, so changes
                // the caller makes to it are visible through the field until the next query
                // replaces it.
                result.result = singlesList;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }, false);
    }
    
    /**
     * 查看联动组合成员
     * @param control_id
     * @param recvierCallBack
     */
    public void querySingerGroup(int control_id, final RecvierCallBack recvierCallBack){
        // Same query as queryGroupInfo, with the id sent under the same key comb_control_id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","single_control_manage");
        map.put("command","query");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");

        map.put("comb_control_id",control_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {

            @Override
            public void onSuccess(Object o) {
                
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(o.toString());
                JSONArray array = object.getJSONArray("singles");
                // Overwrites the same singlesList field as queryGroupInfo, so whichever of the two
                // replies arrives last decides its contents.
                singlesList = (ArrayList<GroupSinglesEntity>) JSON.parseArray(array.toJSONString(), GroupSinglesEntity.class);
                
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = singlesList;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }, false);
    }
    
    /**
     * 添加联动单品
     * @param groupId 组合id
     * @param deviceId 设备id
     * @param function 功能
     * @param functionValues 功能值
     * @param delayTime
     * @param executeTime
     * @param recvierCallBack
     */
    public void addDeviceToGroup(int groupId,int deviceId,
            String function,JSONObject functionValues,
            int delayTime,int executeTime,final RecvierCallBack recvierCallBack){
        // Adds one device to a group as a step: dev_id with its function command and value, under
        // the key comb_control_id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","single_control_manage");
        map.put("command","add");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",groupId);
        map.put("dev_id",deviceId);
        map.put("func_command",function);
        
        // The org.json JSONObject is put into the map as an object, whereas modifySingerGroup puts
        // its string form; a null functionValues is stored as a null value.
        map.put("func_value",functionValues);
        // delayTime is sent under dev_seq and executeTime under inter_time, the same keys that
        // modifySingerGroup fills from its own dev_seq and inter_time parameters.
        map.put("dev_seq", delayTime);
        map.put("inter_time", executeTime);
        // Logs the whole request map, including the function value, at error level.
        LogUtil.e("chb112=>","=addDeviceToGroup=map=>"+map);
        // No boolean argument is passed here, so the other sendDataToServer overload is used;
        // modifySingerGroup, deleteSingerGroup, controlGroupLinkage, modifyGroupLinkage and
        // deleteGroupLinkage do the same.
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        });
    }
    
    /**
     * 修改联动组合中的单品信息
     * @param control_id
     * @param dev_id
     * @param func_command
     * @param func_value
     * @param dev_seq
     * @param inter_time
     * @param recvierCallBack
     */
    public void modifySingerGroup(int control_id,int dev_id,String func_command,JSONObject func_value,int dev_seq,
            int inter_time,final RecvierCallBack recvierCallBack){
        // Changes one member entry; unlike the add and query calls, it identifies the entry by
        // control_id rather than comb_control_id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","single_control_manage");
        map.put("command","modify");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("control_id",control_id);
        map.put("dev_id",dev_id);
        map.put("func_command",func_command);
        // A null func_value is replaced by an empty object, so the server receives the string "{}"
        // rather than a missing or null value; a non-null value is sent as its toString text.
        JSONObject jsonObject = func_value;
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        map.put("func_value",jsonObject.toString());
        map.put("dev_seq",dev_seq);
        map.put("inter_time", inter_time);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        });
    }
    
    /**
     * 删除联动组合中的单品信息
     * @param control_id
     * @param recvierCallBack
     */
    public void deleteSingerGroup(int control_id,final RecvierCallBack recvierCallBack){
      // Removes a member entry identified only by control_id; no device id is sent.
      Map<String,Object> map = new HashMap<String,Object>();
      map.put("msg_type","single_control_manage");
      map.put("command","delete");
      map.put("from_account",XHCApplication.FROM_ACCOUNT);
      map.put("from_role","phone");

      map.put("control_id",control_id);
      
      controlUtils.sendDataToServer(map, new RecvierCallBack() {
          
          @Override
          public void onSuccess(Object o) {
              ReturnValue result = new ReturnValue();
              result.recvierCallBack = recvierCallBack;
              result.result = o;
              Message msg = mHandler.obtainMessage();
              msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
              msg.obj = result;
              mHandler.sendMessage(msg);
          }
          
          @Override
          public void onFailure(String msg, Object o) {
              // Uses the same ReturnValue packaging as every other method; only the request map
              // tells the calls apart.
              ReturnValue result = new ReturnValue();
              result.recvierCallBack = recvierCallBack;
              result.msg = msg;
              result.result = o;
              Message message = mHandler.obtainMessage();
              message.what = GlobalConstant.RCV_FAILURE;
              message.obj = result;
              mHandler.sendMessage(message);
              
          }
      });
    }
    
    /**
     * 获取全部的组合
     * @param recvierCallBack
     */
    public void queryAllGroupLinkage(final RecvierCallBack recvierCallBack){
        // Requests every group for the current account; no id is sent.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command","query");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");

        controlUtils.sendDataToServer(map, new RecvierCallBack() {

            @Override
            public void onSuccess(Object o) {
                // Logs the raw reply at debug level before it is parsed.
                Log.d("fbw","queryAllGroupLinkage rec："+o.toString());
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(o.toString());
                // The reply must be a JSON object with a "combs" array; each element of that array
                // becomes a GroupLinkageEntity.
                JSONArray array = object.getJSONArray("combs");
                // groupLinkList is replaced by the parsed list, which is also the object forwarded
                // to the caller.
                groupLinkList = (ArrayList<GroupLinkageEntity>) JSON.parseArray(array.toJSONString(), GroupLinkageEntity.class);
                
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = groupLinkList;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }, false);
        // Logs the request map only after sendDataToServer has returned.
        Log.d("fbw","queryAllGroupLinkage send："+map.toString());
    }
    
    /**
     * 开始组合
     * @param control_id
     * @param recvierCallBack
     */
    public void startGroupLinkage(int control_id,final RecvierCallBack recvierCallBack){
        // Asks the combination manager to start the group under comb_control_id, passing true as
        // addGroupLinkage does.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command","start");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",control_id);
        // Logs the request at error level.
        LogUtil.e("chb11=>","=联动组合控制="+map);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        },true);
    }
    
    /**
     * 设置组合
     * @param control_id
     * @param command
     * @param recvierCallBack
     */
    public void controlGroupLinkage(int control_id,String command,final RecvierCallBack recvierCallBack){
        // Sends the caller's command string for the group. For example, controlGroupLinkage(5,
        // "start", cb) builds the same map as startGroupLinkage(5, cb), but skips the log and uses
        // the overload without the boolean.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command",command);
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",control_id);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        });
    }
    
    /**
     * 修改联动组合信息
     * @param control_id
     * @param comb_control_name
     * @param recvierCallBack
     */
    public void modifyGroupLinkage(int control_id,String comb_control_name,final RecvierCallBack recvierCallBack){
        // Renames a group: comb_control_id picks the group and comb_control_name carries the new
        // name.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command","modify");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",control_id);
        map.put("comb_control_name",comb_control_name);

        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        });
        
    }
    
    /***
     * 删除联动组合信息
     * @param control_id
     * @param recvierCallBack
     */
    public void deleteGroupLinkage(int control_id,final RecvierCallBack recvierCallBack){
        // Deletes the whole group under comb_control_id, unlike deleteSingerGroup, which removes a
        // single member entry by control_id.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("msg_type","combination_control_manager");
        map.put("command","delete");
        map.put("from_account",XHCApplication.FROM_ACCOUNT);
        map.put("from_role","phone");
        map.put("comb_control_id",control_id);
        controlUtils.sendDataToServer(map, new RecvierCallBack() {
            
            @Override
            public void onSuccess(Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.result = o;
                Message msg = mHandler.obtainMessage();
                msg.what = GlobalConstant.GROUPLINKAGE_SUCCESS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(String msg, Object o) {
                ReturnValue result = new ReturnValue();
                result.recvierCallBack = recvierCallBack;
                result.msg = msg;
                result.result = o;
                Message message = mHandler.obtainMessage();
                message.what = GlobalConstant.RCV_FAILURE;
                message.obj = result;
                mHandler.sendMessage(message);
                
            }
        });
        
    }
}
