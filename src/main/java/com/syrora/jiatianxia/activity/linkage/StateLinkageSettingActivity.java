/*
 * Lets the user create or edit a state linkage: a trigger device with one of its states, a daily
 * time window in seconds, and a response that is either one device command ("single") or a group
 * ("comb"). onCreate reads the linkage id from the intent and loads cached room, group and
 * function lists. In edit mode, onResume loads the stored linkage and then refreshes the device
 * list. onClick opens popup windows whose pickers fill shared fields such as trigger_object_id,
 * func_trigger_opt, respond_object_id, func_respond_opt, func_value_respond_opt, startSeconds and
 * endSeconds; most of that writing happens in initDropPopupWindow, chosen by a mode number. Save
 * checks the visible texts and sends a modify or an add through StateLinkageUtils, closing the
 * screen on success.
 */
package com.syrora.jiatianxia.activity.linkage;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.entity.DeviceFunctionsEntity;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.GroupLinkageEntity;
import com.syrora.jiatianxia.entity.LinkageOptEntity;
import com.syrora.jiatianxia.entity.RoomInfoEntity;
import com.syrora.jiatianxia.entity.StatelinkageEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.RoomManageUtils;
import com.syrora.jiatianxia.tool.StateLinkageUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.datetime.NumericWheelAdapter;
import com.syrora.jiatianxia.view.datetime.WheelView;
import com.syrora.support.PercentLinearLayout;
import com.syrora.support.PercentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.smarthome.XHC_Cmd_name;

/**
 * One screen serves both add and edit, chosen by whether stateLinkControlId is -1. All picked
 * values live in fields of this activity rather than in the popups, so each popup reads and writes
 * the same state, and a later popup can overwrite what an earlier one set.
 */
public class StateLinkageSettingActivity extends BaseActivity implements OnClickListener {

      @ViewInject(id = R.id.etv_linkage_name)
      EditText etvLinkageName;
      @ViewInject(click = "onClick", id = R.id.tv_state_effective_time)
      TextView tvEffectiveTime;
      @ViewInject(click = "onClick", id = R.id.btn_trigger_dev_name)
      Button btn_trigger_opt_name;
      @ViewInject(click = "onClick", id = R.id.btn_respond_dev_name)
      Button btn_respond_dev;
      /**
       * Shows the display name of the trigger command, while func_trigger_opt holds the command
       * itself. A mode 2 pick clears both, so an option chosen for an older trigger device cannot
       * be saved with a new one.
       */
      @ViewInject(click = "onClick", id = R.id.tv_state_trigger_opt)
      TextView tvTriggerOpt;
      @ViewInject(click = "onClick", id = R.id.tv_trigger_dev)
      TextView tvTriggerDev;
      @ViewInject(id = R.id.relayout_state_linkage_respond)
      PercentRelativeLayout relayout_state_linkage_respond;
      @ViewInject(id = R.id.relayout_state_linkage_trigger)
      PercentRelativeLayout relayout_state_linkage_trigger;
      /**
       * Holds the response summary: "room;device;option" for a single device or the group name for
       * a group. Save only checks that this text is not empty.
       */
      @ViewInject(click = "onClick", id = R.id.tv_respond_opt)
      TextView tvRespondOpt;
      @ViewInject(click = "onClick", id = R.id.btn_top_save)
      Button btnSave;
      @ViewInject(click = "onClick", id = R.id.lv_left_tab)
      View returnBack;
      /**
       * Besides placing the trigger option list, getDevFuncList compares this row by identity to
       * decide between the trigger function mode (4) and the response function mode (5).
       */
      @ViewInject(id = R.id.relayout_state_linkage_trigger_opt)
      PercentRelativeLayout relayoutTriggerOpt;
      @ViewInject(id = R.id.relayout_state_linkage_respond_opt)
      PercentRelativeLayout relayoutRespondOpt;
      @ViewInject(id = R.id.tv_title)
      TextView tvTitle;
      /**
       * The view last clicked in onClick. initDropPopupWindow and initTrigPopupWindow anchor their
       * popups to this field, not to their own parameters of the same name, so it must be set
       * before either opens.
       */
      private View parientView;

      /**
       * The time window dialog built by showSetStateTime; its sure and cancel buttons dismiss it
       * through this field.
       */
      private PopupWindow mPopupWindow;
      /**
       * The response dialog. initTrigPopupWindow dismisses it and sets it to null if it is
       * showing, so at most one of the two device dialogs is open.
       */
      private PopupWindow optPopupWindow;
      /**
       * The hour and minute wheel popup. The sure button does not close it itself; it hands it to
       * the callback, which dismisses it.
       */
      private PopupWindow starttimePopupWindow;
      /**
       * The list picker. It is set to null after a row is picked, and the next initDropPopupWindow
       * call replaces it.
       */
      private PopupWindow dropPopupWindow;
      private PopupWindow triggerPopupWindow;
      /**
       * These views are looked up again each time initOptPopupWindow builds the response dialog.
       * onOptSelect toggles them, so it acts on the most recently built response dialog.
       */
      private CheckBox cbOptGroup;
      private CheckBox cbOptSingleDev;
      private PercentLinearLayout layoutDevSet;
      private PercentLinearLayout layoutGroup;
      /**
       * Assigned on each showSetStateTime call; the wheel callbacks write the chosen times into
       * them.
       */
      private TextView tvStartTime;
      private TextView tvStopTime;

      private String trigger_dev_name;
      private String respond_dev_name;

      private String trigger_room_name;
      private String respond_room_name;
      /**
       * The trigger device id from a mode 2 pick or from the stored linkage. Mode 3 and save
       * compare it with the response device id.
       */
      private int trigger_object_id;
      /**
       * Holds a device id for a "single" response or a group id (comb_control_id) for a "comb"
       * response. Save sends it either way, with state_respond_dev_type telling the two apart.
       */
      private int respond_object_id;

      private String linkageName;

      private String startTime;
      private String endTime;
      /**
       * The committed window in seconds since midnight, for example 08:30 is 8*3600 + 30*60 =
       * 30600. They change only through the time dialog's sure button or the edit-mode load, and
       * save sends them as they are.
       */
      private int startSeconds;
      private int endSeconds;
      /**
       * Working copies used while the time dialog is open. showSetStateTime resets them to the
       * committed values each time it opens, and only sure copies them into startSeconds and
       * endSeconds.
       */
      int start_time;
      int stop_time;

      private List<RoomInfoEntity> roomList = new ArrayList<RoomInfoEntity>();
      private List<DevicesInfoEntity> devList = new ArrayList<DevicesInfoEntity>();
      /**
       * Devices of the room chosen in whichever device dialog ran last. Both dialogs clear and
       * refill this list, and picks in modes 2 and 3 index it by row.
       */
      private List<DevicesInfoEntity> roomDevList = new ArrayList<DevicesInfoEntity>();
      /**
       * Function lists fetched per device class. getDevFuncList appends to it and caches the whole
       * list, so each class is fetched once.
       */
      private List<LinkageOptEntity> linkagedevList = new ArrayList<LinkageOptEntity>();
      private List<GroupLinkageEntity> groupList = new ArrayList<GroupLinkageEntity>();
      /**
       * The functions of the class whose option list is open. Modes 4 and 5 index it by the picked
       * row, so it must be the list the names were built from.
       */
      private List<DeviceFunctionsEntity> devFuncList;

      /**
       * True when the response dialog is in single-device mode and false in group mode. onClick
       * resets it to false before opening the dialog, and onOptSelect changes it. The dialog's
       * save reads it to decide which fields to check.
       */
      private boolean is_Cotrol = false;
      private String selectRoomName = null;
      private String selectDevName = null;
      /**
       * Either "single" or "comb". It is set only by the response dialog's save or by the
       * edit-mode load, and it drives the response summary, the same-device check and the saved
       * request.
       */
      private String state_respond_dev_type;
      /**
       * Needed before the trigger option list can open. A mode 2 pick sets it, and in edit mode
       * getDevList sets it by matching trigger_object_id.
       */
      private String trigger_dev_class_type;

      /**
       * Command strings, not display names: func_trigger_opt comes from a mode 4 pick and
       * func_respond_opt from a mode 5 pick, or both from the stored linkage.
       */
      private String func_trigger_opt = "";
      private String func_respond_opt = "";
      private List<String> devtypeList;
      /**
       * Extra values sent with the response command. Mode 5 rebuilds it, mode 1 empties it, and
       * the edit-mode load parses it from the stored func_value.
       */
      private JSONObject func_value_respond_opt = new JSONObject();

      /**
       * -1 means add mode, and any other value is the id of the linkage being edited. It selects
       * the title, the onResume load and modify versus add on save.
       */
      private int stateLinkControlId = -1;
      /**
       * Set on the first successful load, so returning to the screen later does not overwrite the
       * user's edits.
       */
      private boolean stateLinkLoaded = false;
      private int stateLinkageState = 0;
      private List<StatelinkageEntity> stateLinkList = new ArrayList<StatelinkageEntity>();

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_state_linkage);
            // Read before initViews, which picks the title from it.
            stateLinkControlId = getIntent().getIntExtra("state_linkage_id", -1);
            stateLinkageState = getIntent().getIntExtra("state_linkage_workmode", 0);
            initViews();
            registerListeners();

            // The cached room and group lists may be null (the function list is then empty). The
            // room, group and device pickers then fetch from the server and return, so the user
            // has to tap again.
            roomList = (List<RoomInfoEntity>) mCache.getAsObject("com.syrora.jiatianxiaroomList");
            groupList = (List<GroupLinkageEntity>) mCache.getAsObject("com.syrora.jiatianxiagrouplinkageList");
            linkagedevList = (List<LinkageOptEntity>) mCache
                        .getAsObject("com.syrora.jiatianxiadev_func_command_linkage_list");
            // Unlike the room and group lists, this one is replaced by an empty list, because the
            // option clicks and getDevFuncList loop over it without a null check.
            if (linkagedevList == null) linkagedevList = new ArrayList<LinkageOptEntity>();
      }

      @Override
      protected void initViews() {

            // Edit mode gets the update title and add mode gets the add title.
            if (stateLinkControlId != -1) {
                  tvTitle.setText(XHCApplication.getContext().getString(R.string.str_updatestatelinkage));
            } else {
                  tvTitle.setText(XHCApplication.getContext().getString(R.string.str_addstatelinkage));
            }
      }

      @Override
      protected void onResume() {
            super.onResume();

            // This runs on every resume. In edit mode the stored linkage loads from the server
            // until one load succeeds, and it then replaces whatever was shown.
            if (stateLinkControlId != -1 && !stateLinkLoaded) {

                  // The request runs only while nothing has loaded yet. A failure leaves
                  // stateLinkLoaded false, so the next resume tries again.
                  new StateLinkageUtils(context).queryStateLinkage(stateLinkControlId, new RecvierCallBack() {

                        @Override
                        public void onSuccess(Object result) {
                              // Set before any field is filled, so a later resume will not reload
                              // even if the result turns out to be empty.
                              stateLinkLoaded = true;
                              if (stateLinkList != null) {
                                    stateLinkList.clear();
                              }
                              // If the result is empty, seb stays a new StatelinkageEntity, and
                              // the code below still fills the fields and views from that blank
                              // entity.
                              stateLinkList = (List<StatelinkageEntity>) result;
                              StatelinkageEntity seb = new StatelinkageEntity();
                              if (stateLinkList != null && stateLinkList.size() > 0) {
                                    seb =  stateLinkList.get(0);
                                    etvLinkageName.setText(seb.getState_control_name());
                                    // getDevList matches devices against trigger_object_id, which
                                    // is only assigned further down. The second call at the end
                                    // runs after every field is set, so it is the one that sees
                                    // the loaded trigger id.
                                    getDevList("");
                              }
                              startSeconds = seb.getStart_time();
                              // For example, startSeconds 30600 gives 30600/60/60 = 8 hours and
                              // 30600/60%60 = 510%60 = 30 minutes, shown as "08:30".
                              int start_h = startSeconds / 60 / 60;
                              int start_min = startSeconds / 60 % 60;

                              // Zero-pads values from 0 to 9, so 8 becomes "08". Negative values
                              // skip the padding.
                              String str_h = start_h < 10 && start_h >= 0 ? "0" + start_h : start_h + "";
                              String str_m = start_min < 10 && start_min >= 0 ? "0" + start_min : start_min + "";
                              endSeconds = seb.getStop_time();

                              int stop_h = endSeconds / 60 / 60;
                              int stop_min = endSeconds / 60 % 60;

                              String stop_h_s = stop_h < 10 && stop_h >= 0 ? "0" + stop_h : stop_h + "";
                              String stop_m_s = stop_min < 10 && stop_min >= 0 ? "0" + stop_min : stop_min + "";

                              // The text is only for display: save checks that it is not empty and
                              // sends startSeconds and endSeconds instead.
                              tvEffectiveTime.setText(str_h + ":" + str_m + XHCApplication.getContext().getString(R.string.str_to) + stop_h_s + ":" + stop_m_s);

                              trigger_room_name = seb.getState_room_name();
                              trigger_dev_name = seb.getState_dev_name();
                              respond_object_id = seb.getObject_id();
                              // The stored ids are restored here, so a save without new picks
                              // sends the same trigger and response again.
                              trigger_object_id = seb.getState_dev_id();
                              respond_dev_name = seb.getDev_name();
                              respond_room_name = seb.getRoom_name();
                              state_respond_dev_type = seb.getControl_type();

                              func_trigger_opt = seb.getState_dev_state();
                              func_respond_opt = seb.getFunc_command();

                              // The edit-mode trigger text reads "device(room)", while the trigger
                              // dialog's save writes room and device joined without a separator.
                              tvTriggerDev.setText(trigger_dev_name + "(" + trigger_room_name + ")");

                              if (!StringUtil.isEmpty(func_trigger_opt)) {
                                    // The command is turned into display text with
                                    // XHC_Cmd_name.getCmdNameByCmd. An empty command leaves the
                                    // text empty, which save then rejects.
                                    tvTriggerOpt.setText(XHC_Cmd_name.getCmdNameByCmd(func_trigger_opt));
                              } else {
                                    tvTriggerOpt.setText("");
                              }

                              // A group response shows just its name. A single response with a
                              // command uses the same "room;device;option" form as the response
                              // dialog's save.
                              if ("comb".equals(state_respond_dev_type)) {
                                    tvRespondOpt.setText(respond_dev_name);
                              } else if ("single".equals(state_respond_dev_type)) {
                                    if (!StringUtil.isEmpty(func_respond_opt)) {

                                          tvRespondOpt.setText(respond_room_name + ";" + respond_dev_name + ";"
                                                      + XHC_Cmd_name.getCmdNameByCmd(func_respond_opt));
                                    } else
                                          tvRespondOpt.setText(respond_dev_name + ";" + respond_room_name + ";");

                              }

                              // If the stored text fails to parse, the exception is printed and
                              // func_value_respond_opt keeps its previous object.
                              if (!StringUtil.isEmpty(seb.getFunc_value())) {
                                    try {
                                          func_value_respond_opt = new JSONObject(seb.getFunc_value());
                                    } catch (JSONException e) {
                                          e.printStackTrace();
                                    }
                              } else {
                                    func_value_respond_opt = new JSONObject();
                              }
                              getDevList("");
                        }

                        @Override
                        public void onFailure(String message, Object result) {

                        }
                  }, false);
            } else {
                  // In add mode, or after a load has succeeded, a resume only refreshes the device
                  // list.
                  getDevList("");
            }

      }

      @Override
      public void onClick(View view) {
            switch (view.getId()) {
                  // Leaves without saving; no state is kept.
                  case R.id.lv_left_tab :
                        finish();
                        break;

                  case R.id.tv_state_effective_time :
                        parientView = view;
                        // The committed window is passed in, so the dialog opens on the values
                        // that save would send.
                        showSetStateTime(mActivity, startSeconds, endSeconds, view);
                        break;

                  case R.id.btn_trigger_dev_name : // 选择设备的房间
                        parientView = view;
                        List<String> roomnameList = new ArrayList<String>();
                        // With no device list, the fetch runs and this tap ends. Otherwise the
                        // room and device dialog opens, and its save writes into tvTriggerDev.
                        if (devList == null) {
                              getDevList("");
                              break;
                        } else { // 存在房间
                              initTrigPopupWindow(tvTriggerDev);

                        }

                        break;
                  case R.id.btn_top_save :
                        // This local shadows the linkageName field, and only the local is sent.
                        String linkageName = etvLinkageName.getText().toString().trim();
                        if (StringUtil.isEmpty(linkageName)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast54));
                              return;
                        }
                        // The checks run in a fixed order: name, time window, trigger option,
                        // response, and then the same-device rule. The first one that fails shows
                        // its toast and stops the save.
                        String StartEndTime = tvEffectiveTime.getText().toString();

                        if (StringUtil.isEmpty(StartEndTime)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast55));
                              return;
                        }
                        // These checks read the visible texts, not the command fields. A trigger
                        // option text that is set means func_trigger_opt was set with it, because
                        // mode 2 clears both together.
                        String trigger_opt = tvTriggerOpt.getText().toString();
                        if (StringUtil.isEmpty(trigger_opt)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast56));
                              return;
                        }
                        String respond_opt = tvRespondOpt.getText().toString();
                        if (StringUtil.isEmpty(respond_opt)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast57));
                              return;
                        }

                        // For a group response, respond_object_id holds a group id, so only a
                        // single device response is compared with the trigger device id.
                        if ("single".equals(state_respond_dev_type) && trigger_object_id == respond_object_id) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast58));
                              return;
                        }
                        StateLinkageUtils stategl = new StateLinkageUtils(context);

                        // Edit mode sends the stored id with modify; add mode sends the same
                        // fields without an id.
                        if (stateLinkControlId != -1) {

                              stategl.modifyStateLinkage(linkageName, stateLinkControlId, trigger_object_id,
                                          func_trigger_opt, startSeconds, endSeconds, state_respond_dev_type,
                                          respond_object_id, func_respond_opt, func_value_respond_opt,
                                          new RecvierCallBack() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                      ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast59));
                                                      finish();
                                                }

                                                @Override
                                                public void onFailure(String message, Object obj) {
                                                      // The "comb_dev_exists" failure gets a toast that
                                                      // starts with respond_dev_name. Any other failure
                                                      // gets the generic modify or add error. In both
                                                      // cases the screen stays open so the user can change
                                                      // things and save again.
                                                      if (message.equals("comb_dev_exists")) {
                                                            ToastUtil.show(context, respond_dev_name + XHCApplication.getContext().getString(R.string.str_toast62));
                                                      } else {
                                                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast60));
                                                      }

                                                }

                                          });

                        } else {
                              stategl.addStateLinkage(linkageName, trigger_object_id, func_trigger_opt, startSeconds,
                                          endSeconds, state_respond_dev_type, respond_object_id, func_respond_opt,
                                          func_value_respond_opt, new RecvierCallBack() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                      ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast41));
                                                      finish();
                                                }

                                                @Override
                                                public void onFailure(String message, Object obj) {
                                                      if (message.equals("comb_dev_exists")) {
                                                            ToastUtil.show(context, respond_dev_name + XHCApplication.getContext().getString(R.string.str_toast62));
                                                      } else {
                                                            ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast61));
                                                      }

                                                }

                                          });
                        }

                        break;
                  case R.id.tv_respond_opt :
                        // A response can be chosen only after a trigger device is shown, because
                        // mode 3 compares its pick with trigger_object_id.
                        if (StringUtil.isEmpty(tvTriggerDev.getText().toString())) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast53));
                              return;
                        }
                        parientView = view;
                        // The dialog therefore starts in group mode as far as its save is
                        // concerned, until onOptSelect switches it.
                        is_Cotrol = false;
                        initOptPopupWindow(view);
                        break;

                  case R.id.tv_state_trigger_opt :

                        parientView = view;
                        List<String> paramList = new ArrayList<String>();
                        // Empty until a trigger device has been picked in mode 2 or found by
                        // getDevList in edit mode.
                        String trigger_dev_type = trigger_dev_class_type;

                        if (StringUtil.isEmpty(trigger_dev_type)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast52));
                              return;
                        }
                        boolean isHasFunc = false;
                        // If the class's functions are already cached, devFuncList points at them
                        // and the mode 4 list opens at once, with rows matching devFuncList one to
                        // one.
                        for (int i = 0; i < linkagedevList.size(); i++) {
                              String type = linkagedevList.get(i).getDev_class_type();
                              if (trigger_dev_type.equals(type)) {
                                    isHasFunc = true;
                                    devFuncList = new ArrayList<DeviceFunctionsEntity>();
                                    devFuncList = linkagedevList.get(i).getFunctions();

                                    for (int j = 0; j < devFuncList.size(); j++) {
                                          paramList.add(devFuncList.get(j).getFunc_name());
                                    }

                                    initDropPopupWindow(relayoutTriggerOpt, tvTriggerOpt, paramList, null, 4);
                                    break;

                              }
                        }
                        // On a cache miss, getDevFuncList fetches the functions and opens the list
                        // itself when they arrive. It sees the trigger row and so uses mode 4.
                        if (isHasFunc == false) {
                              getDevFuncList(trigger_dev_type, relayoutTriggerOpt, tvTriggerOpt, true);
                        }

                        break;
            }
      }

      /**
       * 初始化时间选择弹窗
       *
       * @param originHour
       * @param originMin
       * @param view
       * @param callBack
       */

      private void initStartTimePopupWindow(int originHour, int originMin, View view, final DialogPopupCallBack callBack) {
            // Each wheel row gets one twenty-fifth of the screen height, for example 1920 / 25 =
            // 76 pixels.
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int itemHight = height / 25;

            View contentView = getLayoutInflater().inflate(R.layout.dialog_timing_time_set, null);
            final WheelView hour = (WheelView) contentView.findViewById(R.id.hour);
            hour.setItemHight(itemHight);
            // Both adapters start at 0, so the item index equals the hour or minute, and
            // setCurrentItem(originHour) selects that value directly.
            hour.setAdapter(new NumericWheelAdapter(0, 23));
            hour.setLabel(getString(R.string.hours));
            hour.setCyclic(true);
            final WheelView mins = (WheelView) contentView.findViewById(R.id.mins);
            mins.setItemHight(itemHight);
            mins.setAdapter(new NumericWheelAdapter(0, 59));
            mins.setLabel(getString(R.string.minute));
            mins.setCyclic(true);

            hour.setCurrentItem(originHour);
            mins.setCurrentItem(originMin);

            Button btn_sure = (Button) contentView.findViewById(R.id.btn_time_set);
            Button btn_cancel = (Button) contentView.findViewById(R.id.btn_time_cancel);
            btn_sure.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = sdf.format(date);

                        // Pads the picked values to two digits, the same way as the other time
                        // texts on this screen.
                        String timeH = hour.getCurrentItem() < 10 && hour.getCurrentItem() >= 0
                                    ? "0" + hour.getCurrentItem()
                                    : hour.getCurrentItem() + "";
                        String timeM = mins.getCurrentItem() < 10 && mins.getCurrentItem() >= 0
                                    ? "0" + mins.getCurrentItem()
                                    : mins.getCurrentItem() + "";
                        String time_Set = timeH + ":" + timeM;
                        // Only this seconds value reaches the callback. For example, 8 hours and
                        // 30 minutes give 8*3600 + 30*60 = 30600.
                        int time_Seconds = hour.getCurrentItem() * 60 * 60 + mins.getCurrentItem() * 60;
                        // The popup stays open unless the callback dismisses it; both callbacks in
                        // showSetStateTime do so.
                        if (callBack != null) {
                              callBack.onClick(starttimePopupWindow, time_Seconds);
                        }
                  }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        starttimePopupWindow.dismiss();
                  }
            });

            // The popup is focusable and 90% of the screen width, for example 972 pixels on a
            // 1080-pixel screen. Touches outside it do not close it.
            starttimePopupWindow = new PopupWindow(contentView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
            starttimePopupWindow.setOutsideTouchable(false);
            starttimePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            starttimePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
      }

      public void onOptSelect(View v) {
            // The two boxes act as a pair: after each handled click exactly one is checked, its
            // layout is visible, and is_Cotrol matches it. Unchecking one box checks the other.
            switch (v.getId()) {
                  case R.id.cb_opt_group :
                        if (cbOptGroup.isChecked()) {
                              cbOptSingleDev.setChecked(false);
                              layoutDevSet.setVisibility(View.GONE);
                              layoutGroup.setVisibility(View.VISIBLE);
                              is_Cotrol = false;
                        } else {
                              cbOptSingleDev.setChecked(true);
                              layoutDevSet.setVisibility(View.VISIBLE);
                              layoutGroup.setVisibility(View.GONE);
                              is_Cotrol = true;
                        }

                        break;
                  case R.id.cb_opt_single_dev :
                        if (cbOptSingleDev.isChecked()) {
                              cbOptGroup.setChecked(false);
                              layoutDevSet.setVisibility(View.VISIBLE);
                              layoutGroup.setVisibility(View.GONE);
                              is_Cotrol = true;
                        } else {
                              cbOptGroup.setChecked(true);
                              layoutDevSet.setVisibility(View.GONE);
                              layoutGroup.setVisibility(View.VISIBLE);
                              is_Cotrol = false;
                        }
                        break;
            }
      }

      /**
       * Builds the response dialog. In group mode it picks a group (mode 1); in single mode it
       * picks a room (mode 6), a device (mode 3) and an option (mode 5). The pickers write the
       * response fields at once, save only sets the type and the summary, and cancel puts the old
       * values back.
       */
      private void initOptPopupWindow(final View parientView) {

            View contentView = getLayoutInflater().inflate(R.layout.dialog_timing_opt_set, null);
            // Snapshot of every response field the pickers can change, so cancel can restore the
            // state from before the dialog opened.
            final int oldRespondId = respond_object_id;
            final String oldRespondDevName = respond_dev_name;
            final String oldRespondRoomName = respond_room_name;
            final String oldRespondOpt = func_respond_opt;
            final JSONObject oldRespondValue = func_value_respond_opt;

            // Reassigning the fields points onOptSelect at this dialog's boxes and layouts.
            cbOptGroup = (CheckBox) contentView.findViewById(R.id.cb_opt_group);
            cbOptSingleDev = (CheckBox) contentView.findViewById(R.id.cb_opt_single_dev);
            layoutGroup = (PercentLinearLayout) contentView.findViewById(R.id.layout_group);
            layoutDevSet = (PercentLinearLayout) contentView.findViewById(R.id.layout_dev_set);

            final PercentRelativeLayout relayoutGroup = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_group);
            final PercentRelativeLayout relayoutDevRoom = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_dev_room);
            final PercentRelativeLayout relayoutDevName = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_dev_name);
            final PercentRelativeLayout relayoutDevOpt = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_dev_opt);

            final TextView tvGroupName = (TextView) contentView.findViewById(R.id.tv_group_name);
            final TextView tvRoomName = (TextView) contentView.findViewById(R.id.tv_room_name);
            final TextView tvDevName = (TextView) contentView.findViewById(R.id.tv_dev_name);
            final TextView tvDevOpt = (TextView) contentView.findViewById(R.id.tv_dev_opt);

            Button btnGroupName = (Button) contentView.findViewById(R.id.btn_group_name);
            Button btnRoomName = (Button) contentView.findViewById(R.id.btn_room_name);
            Button btnDevName = (Button) contentView.findViewById(R.id.btn_dev_name);
            Button btnDevOpt = (Button) contentView.findViewById(R.id.btn_dev_opt);
            Button btnSave = (Button) contentView.findViewById(R.id.btn_save);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

            btnGroupName.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        // A null list means the cache was empty. The fetch fills it and the user
                        // taps again.
                        if (groupList == null) {
                              getGroupList();
                              return;
                        }
                        if (groupList.size() <= 0) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast63));
                              return;
                        }
                        List<String> groupnameList = new ArrayList<String>();
                        for (int i = 0; i < groupList.size(); i++) {
                              String groupName = groupList.get(i).getComb_control_name();
                              groupnameList.add(groupName);
                        }
                        // The names are built in groupList order, so mode 1 can read the group at
                        // the picked row.
                        initDropPopupWindow(relayoutGroup, tvGroupName, groupnameList, null, 1);

                  }
            });

            btnRoomName.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        if (roomList == null) {
                              getRoomList();
                              return;
                        } else { // 存在房间
                              List<String> roomnameList = new ArrayList<String>();
                              for (int i = 0; i < roomList.size(); i++) {
                                    String roomName = roomList.get(i).getRoom_name();
                                    roomnameList.add(roomName);
                              }

                              // Mode 6 writes the picked room into tvRoomName and also into
                              // trigger_room_name. The device and option texts are cleared as soon
                              // as the list opens, so a device from another room cannot stay next
                              // to a new room.
                              initDropPopupWindow(relayoutDevRoom, tvRoomName, roomnameList, null, 6);
                              tvDevName.setText("");
                              tvDevOpt.setText("");
                        }
                  }
            });

            btnDevName.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        // The device list and the room list are both required, so each missing one
                        // is fetched in turn and the tap ends.
                        if (devList == null) {
                              getDevList("");
                              return;
                        }
                        if (roomList == null) {
                              getRoomList();
                              return;
                        }

                        // This local shadows the field of the same name; the field is set only by
                        // save.
                        String selectRoomName = tvRoomName.getText().toString();

                        // Rejects empty text and the literal text "null" before filtering devices
                        // by room.
                        if (!TextUtils.isEmpty(selectRoomName) && !"null".equalsIgnoreCase(selectRoomName)) {
                              // roomDevList is refilled in the order of devList, so mode 3 reads
                              // the device at the picked row.
                              roomDevList.clear();
                              for (int i = 0; i < devList.size(); i++) {
                                    if (selectRoomName.equals(devList.get(i).getRoom_name())) {
                                          roomDevList.add(devList.get(i));
                                    }
                              }

                              if (roomDevList.size() <= 0) {
                                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast34));
                                    return;
                              }
                              // 该房间存在设备
                              List<String> devnameList = new ArrayList<String>();
                              String devicename;
                              for (int i = 0; i < roomDevList.size(); i++) {
                                    devicename = roomDevList.get(i).getDev_name();
                                    devnameList.add(devicename);
                              }
                              initDropPopupWindow(relayoutDevName, tvDevName, devnameList, roomDevList, 3);
                              // A new device list empties the option, so an option of the previous
                              // device cannot remain.
                              tvDevOpt.setText("");
                        } else {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast33));// 房间为空
                        }

                  }
            });


            btnDevOpt.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        String devname = tvDevName.getText().toString();
                        if (StringUtil.isEmpty(devname)) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast64));
                              return;
                        }
                        List<String> paramList = new ArrayList<String>();
                        // typeId is written by both mode 2 and mode 3 picks and indexes
                        // roomDevList, which both dialogs refill. Here it relies on the last pick
                        // being the response device from this room list.
                        String dev_type = roomDevList.get(typeId).getDev_class_type();
                        boolean isHasFunc = false;
                        for (int i = 0; i < linkagedevList.size(); i++) {
                              String type = linkagedevList.get(i).getDev_class_type();
                              // A cached function list opens at once in mode 5. Otherwise
                              // getDevFuncList fetches it and opens it, since this row is not
                              // relayoutTriggerOpt.
                              if (dev_type.equals(type)) {
                                    isHasFunc = true;
                                    devFuncList = new ArrayList<DeviceFunctionsEntity>();
                                    devFuncList = linkagedevList.get(i).getFunctions();

                                    for (int j = 0; j < devFuncList.size(); j++) {
                                          paramList.add(devFuncList.get(j).getFunc_name());
                                    }

                                    initDropPopupWindow(relayoutDevOpt, tvDevOpt, paramList, null, 5);
                                    break;

                              }
                        }
                        if (isHasFunc == false) {
                              getDevFuncList(dev_type, relayoutDevOpt, tvDevOpt, true);
                        }

                  }
            });

            btnSave.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        // Single mode needs room, device and option texts. respond_object_id and
                        // func_respond_opt were already set by the mode 3 and mode 5 picks.
                        if (is_Cotrol) {
                              selectRoomName = tvRoomName.getText().toString();
                              selectDevName = tvDevName.getText().toString();
                              String tvDevOpts = tvDevOpt.getText().toString();
                              if (StringUtil.isEmpty(tvDevOpts) || StringUtil.isEmpty(selectRoomName)
                                          || StringUtil.isEmpty(selectDevName)) {
                                    ToastUtil.show(context, R.string.tip_same_empty);
                                    return;
                              }

                              // For example, room "Hall", device "Lamp" and option "On" give the
                              // summary "Hall;Lamp;On" on tvRespondOpt.
                              state_respond_dev_type = "single";
                              ((TextView) parientView).setText(selectRoomName + ";" + selectDevName + ";" + tvDevOpts);
                        } else {
                              // Group mode blanks the names, so respond_dev_name ends up empty
                              // after save, whereas onResume fills it with the stored group name.
                              selectRoomName = "";
                              selectDevName = "";
                              if (StringUtil.isEmpty(tvGroupName.getText().toString())) {
                                    ToastUtil.show(context, R.string.tip_same_empty);
                                    return;
                              } else {

                                    state_respond_dev_type = "comb";
                                    ((TextView) parientView).setText(tvGroupName.getText().toString());
                              }

                        }
                        // Only save copies the dialog's names into the response fields; the ids
                        // and commands were written earlier by the pickers.
                        respond_room_name = selectRoomName;
                        respond_dev_name = selectDevName;
                        optPopupWindow.dismiss();
                  }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // Restores everything the pickers may have changed while the dialog was
                        // open. state_respond_dev_type and the summary text change only on save,
                        // so they need no restore.
                        respond_object_id = oldRespondId;
                        respond_dev_name = oldRespondDevName;
                        respond_room_name = oldRespondRoomName;
                        func_respond_opt = oldRespondOpt;
                        func_value_respond_opt = oldRespondValue;
                        optPopupWindow.dismiss();
                  }
            });

            int height = getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindowManager().getDefaultDisplay().getWidth();
            // Focusable and 90% of the screen width; outside touches do not close it.
            optPopupWindow = new PopupWindow(contentView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
            optPopupWindow.setOutsideTouchable(false);
            optPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            optPopupWindow.showAtLocation(parientView, Gravity.CENTER, 0, 0);

      }

      /**
       * Row of the last mode 2 or mode 3 pick within roomDevList, read by the response option
       * button.
       */
      int typeId = 0;

      /**
       * 初始化下拉框
       *
       * @param relayout
       * @param parientView
       * @param lists
       * @param objectList
       * @param mode
       */
      private void initDropPopupWindow(View relayout, final View parientView, final List<String> lists,
                  final List<DevicesInfoEntity> objectList, final int mode) {
            // Modes: 1 is a response group, 2 a trigger device, 3 a response device, 4 a
            // trigger function, 5 a response function and 6 a room. objectList is read only in
            // modes 2 and 3 and may be null otherwise. The row position indexes lists together
            // with groupList, objectList or devFuncList, so those must be in the same order as
            // lists.
            View contentView = getLayoutInflater().inflate(R.layout.dialog_select_dev, null);
            // Each call inflates a new list and replaces dropPopupWindow, so only the latest
            // picker is dismissed by a pick.
            ListView lvDevSelect = (ListView) contentView.findViewById(R.id.lv_dev_select);

            // Each row shows the string at its position in lists; the objects behind the rows are
            // read by position in onItemClick.
            CommonAdapter<String> mAdapter = new CommonAdapter<String>(context, lists, R.layout.item_select_dev_listview) {
                  @Override
                  public void convert(ViewHolder holder, String item, int position) {
                        TextView tvContent = holder.getView(R.id.tv_content);
                        tvContent.setText(item);
                  }
            };
            lvDevSelect.setAdapter(mAdapter);
            lvDevSelect.setOnItemClickListener(new OnItemClickListener() {

                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A group response has no command or value, so both are emptied and the
                        // room name is blanked.
                        if (mode == 1) {
                              func_respond_opt = "";
                              func_value_respond_opt = new JSONObject();

                              respond_object_id = groupList.get(position).getComb_control_id();
                              respond_dev_name = groupList.get(position).getComb_control_name();
                              respond_room_name = "";
                        }
                        // A new trigger device clears the trigger option and its text, because the
                        // available options depend on the device class, which is stored here for
                        // the option list.
                        if (mode == 2) { // 触发设备
                              typeId = position;
                              func_trigger_opt = "";
                              tvTriggerOpt.setText("");
                              trigger_object_id = objectList.get(position).getDev_id();
                              trigger_room_name = objectList.get(position).getRoom_name();
                              trigger_dev_name = objectList.get(position).getDev_name();
                              trigger_dev_class_type = objectList.get(position).getDev_class_type();
                        }

                        if (mode == 3) {// 点击联动设备
                              // Picking the trigger device as the response shows a toast and
                              // returns before the text is set or the popup closes, so the user
                              // can pick again.
                              if (trigger_object_id == objectList.get(position).getDev_id()) {
                                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast65));
                                    return;
                              }
                              typeId = position;

                              // Only the id and room are stored here; the response device name
                              // comes from tvDevName when the dialog is saved.
                              respond_object_id = objectList.get(position).getDev_id();
                              respond_room_name = objectList.get(position).getRoom_name();
                        }

                        if (mode == 4) {// 触发选中
                              // devFuncList must be the list the names were built from, so the row
                              // maps to its command.
                              func_trigger_opt = devFuncList.get(position).getFunc_command();
                        }

                        if (mode == 5) {// 联动设备选中
                              func_respond_opt = devFuncList.get(position).getFunc_command();
                              func_value_respond_opt = new JSONObject();
                              try {
                                    // The value depends on how many functions the class has. With
                                    // more than two, "on" gives {"power":"on","value":"0"} and any
                                    // other command gives {"power":"off","value":"0"}. With two or
                                    // fewer, "on" gives value "100", "off" gives value "0", and
                                    // any other command leaves the object empty.
                                    if (devFuncList.size() > 2) {
                                          if ("on".equals(func_respond_opt)) {
                                                func_value_respond_opt.put("power", "on");
                                                func_value_respond_opt.put("value", "0");
                                          } else {
                                                func_value_respond_opt.put("power", "off");
                                                func_value_respond_opt.put("value", "0");
                                          }
                                    } else {
                                          if ("on".equals(func_respond_opt)) {
                                                func_value_respond_opt.put("power", "on");
                                                func_value_respond_opt.put("value", "100");
                                          } else if ("off".equals(func_respond_opt)) {
                                                func_value_respond_opt.put("power", "off");
                                                func_value_respond_opt.put("value", "0");
                                          }

                                    }
                              } catch (JSONException e) {
                                    e.printStackTrace();
                              }

                        }
                        if (mode == 6) { // 房间选中
                              // This runs for both device dialogs, since both use mode 6 for their
                              // room list.
                              trigger_room_name = lists.get(position);
                        }

                        ((TextView) parientView).setText(lists.get(position));

                        // Closing and clearing the field here means only the picker that handled
                        // the click is closed.
                        if (dropPopupWindow != null && dropPopupWindow.isShowing()) {
                              dropPopupWindow.dismiss();
                              dropPopupWindow = null;
                        }

                  }
            });

            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();

            int PopupHeight = LayoutParams.WRAP_CONTENT;
            // Lists with more than five entries are limited to 40% of the screen height, for
            // example 800 pixels on a 2000-pixel screen; shorter lists wrap their content.
            if (lists.size() > 5) {

                  PopupHeight = (int) (0.4 * height);

            }
            // The popup is as wide as the row it opens under, so that row must already be laid out
            // when this runs.
            dropPopupWindow = new PopupWindow(contentView, relayout.getWidth(), PopupHeight, true);
            dropPopupWindow.setOutsideTouchable(false);
            dropPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];
            // The popup's top is at 92% of the row height below the row's screen top; for a row at
            // y = 600 that is 100 pixels tall, it opens at y = 692.
            relayout.getLocationOnScreen(location);
            int relayoutX = location[0];
            int relayoutY = location[1];
            dropPopupWindow.showAtLocation(this.parientView, Gravity.NO_GRAVITY, relayoutX,
                        (int) (relayoutY + relayout.getHeight() * 0.92));

      }

      /**
       * Builds the trigger dialog: a room list (mode 6) and then a device list (mode 2). The
       * device pick sets the trigger id, name, room and class at once. Save only writes the
       * summary into the clicked view, and cancel keeps whatever was picked.
       */
      private void initTrigPopupWindow(final View parientView) {

            // Closes a response dialog that may still be open, so only one device dialog is on
            // screen.
            if (optPopupWindow != null && optPopupWindow.isShowing()) {
                  optPopupWindow.dismiss();
                  optPopupWindow = null;
            }

            View contentView = getLayoutInflater().inflate(R.layout.dialog_double_select_dev, null);

            final PercentRelativeLayout relayoutDevRoom = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_dev_room);
            final PercentRelativeLayout relayoutDevName = (PercentRelativeLayout) contentView
                        .findViewById(R.id.relayout_dev_name);

            final TextView tvRoomName = (TextView) contentView.findViewById(R.id.tv_room_name);
            final TextView tvDevName = (TextView) contentView.findViewById(R.id.tv_dev_name);

            Button btnRoomName = (Button) contentView.findViewById(R.id.btn_room_name);
            Button btnDevName = (Button) contentView.findViewById(R.id.btn_dev_name);
            Button btnSave = (Button) contentView.findViewById(R.id.btn_save);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

            btnRoomName.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        if (roomList == null) {
                              getRoomList();
                              return;
                        } else { // 存在房间
                              List<String> roomnameList = new ArrayList<String>();
                              for (int i = 0; i < roomList.size(); i++) {
                                    String roomName = roomList.get(i).getRoom_name();
                                    roomnameList.add(roomName);
                              }

                              // The device text is cleared when the room list opens, so a device
                              // from another room cannot stay selected.
                              initDropPopupWindow(relayoutDevRoom, tvRoomName, roomnameList, null, 6);
                              tvDevName.setText("");
                        }
                  }
            });

            btnDevName.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        // Unlike the response dialog, this one does not require the room list,
                        // since the room text is already in the dialog.
                        if (devList == null) {
                              getDevList("");
                              return;
                        }

                        // The list is cleared before the room check, so an empty room text leaves
                        // roomDevList empty as well.
                        roomDevList.clear();

                        String selectRoomName = tvRoomName.getText().toString();

                        if (!TextUtils.isEmpty(selectRoomName) && !"null".equalsIgnoreCase(selectRoomName)) {
                              for (int i = 0; i < devList.size(); i++) {
                                    if (selectRoomName.equals(devList.get(i).getRoom_name())) {
                                          roomDevList.add(devList.get(i));
                                    }
                              }

                              if (roomDevList.size() <= 0) {
                                    ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast34));
                                    return;
                              }
                              // 该房间存在设备
                              List<String> devnameList = new ArrayList<String>();
                              String devicename;
                              for (int i = 0; i < roomDevList.size(); i++) {
                                    devicename = roomDevList.get(i).getDev_name();
                                    devnameList.add(devicename);
                              }
                              // Mode 2 stores the picked device as the trigger and clears the
                              // trigger option.
                              initDropPopupWindow(relayoutDevName, tvDevName, devnameList, roomDevList, 2);
                        } else {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast33));// 房间为空
                        }

                  }
            });
            btnSave.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        String roomNames = tvRoomName.getText().toString();
                        String devNames = tvDevName.getText().toString();

                        if (StringUtil.isEmpty(roomNames) || StringUtil.isEmpty(devNames)) {
                              ToastUtil.show(context, R.string.tip_same_empty);
                              return;
                        } else {
                              ((TextView) parientView).setText(roomNames + devNames);
                        }
                        triggerPopupWindow.dismiss();

                  }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // Cancel only closes the dialog; trigger fields already set by a mode 2
                        // pick stay set.
                        triggerPopupWindow.dismiss();
                  }
            });
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            // Shown centered and focusable at 90% of the screen width, anchored to the parientView
            // field.
            triggerPopupWindow = new PopupWindow(contentView, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
            triggerPopupWindow.setOutsideTouchable(false);
            ColorDrawable dw = new ColorDrawable(0);
            triggerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            triggerPopupWindow.showAtLocation(this.parientView, Gravity.CENTER, 0, 0);

      }

      /**
       * On success this replaces roomList and caches it under the key that onCreate reads. A
       * failure leaves the list as it was, so a null list triggers another fetch on the next tap.
       */
      private void getRoomList() {
            new RoomManageUtils(context).getAllRooms(new RecvierCallBack() {
                  @SuppressWarnings("unchecked")
                  @Override
                  public void onSuccess(Object obj) {
                        if (roomList != null) {
                              roomList.clear();
                        }
                        roomList = (List<RoomInfoEntity>) obj;
                        mCache.put("com.syrora.jiatianxiaroomList", roomList);
                  }

                  @Override
                  public void onFailure(String message, Object obj) {
                  }
            });
      }

      /**
       * Requests devices of the "state_control" kind with devName as the filter; every caller on
       * this screen passes "". The result replaces devList, and in edit mode it also finds the
       * class of the stored trigger device.
       */
      private void getDevList(String devName) {
            new DeviceManageUtils(context).queryDeviceByType(devName, "state_control", new RecvierCallBack() {
                  @Override
                  public void onSuccess(Object obj) {
                        // A null result shows a data-error toast and keeps the previous devList.
                        if (obj == null) {
                              ToastUtil.showLong(
                                          context, context.getResources().getString(R.string.tips_data_error));
                              return;
                        }
                        if (devList == null) {
                              devList = new ArrayList<DevicesInfoEntity>();
                        }
                        devList.clear();
                        devList = (List<DevicesInfoEntity>) obj;
                        LogUtil.f("device size():" + devList.size());

                        if (devList.size() > 0) {
                              // Only edit mode needs this lookup, because in add mode a mode 2
                              // pick supplies the class directly.
                              if (stateLinkControlId != -1) {
                                    for (int i = 0; i < devList.size(); i++) {
                                          // The first device whose id matches trigger_object_id
                                          // sets the class. If none matches,
                                          // trigger_dev_class_type stays as it was.
                                          if (trigger_object_id == devList.get(i).getDev_id()) {
                                                trigger_dev_class_type = devList.get(i).getDev_class_type();
                                                break;
                                          }
                                    }
                              }

                        }
                  }

                  @Override
                  public void onFailure(String message, Object obj) {

                  }
            });
      }

      /**
       * On success this replaces groupList and caches it under the key that onCreate reads. A
       * failure leaves groupList unchanged.
       */
      private void getGroupList() {
            new GroupLinkageUtils(context).queryAllGroupLinkage(new RecvierCallBack() {
                  @SuppressWarnings("unchecked")
                  @Override
                  public void onSuccess(Object obj) {
                        if (groupList != null) {
                              groupList.clear();
                        }
                        groupList = (List<GroupLinkageEntity>) obj;
                        mCache.put("com.syrora.jiatianxiagrouplinkageList", groupList);
                  }

                  @Override
                  public void onFailure(String message, Object obj) {
                  }
            });
      }

      /**
       * Shows start and stop times as text that open wheel popups. Wheel picks change only
       * start_time and stop_time, and sure checks them before committing them to startSeconds,
       * endSeconds and tvEffectiveTime.
       */
      public void showSetStateTime(Activity activity, int startSecond, int endSecond, View view) {

            View parent = LayoutInflater.from(activity).inflate(R.layout.dialog_state_linkage_time, null);
            // The working copies start from the committed window each time, so cancelling leaves
            // startSeconds and endSeconds untouched.
            start_time = startSecond;
            stop_time = endSecond;
            tvStartTime = (TextView) parent.findViewById(R.id.tv_statelinkage_start_time);
            tvStopTime = (TextView) parent.findViewById(R.id.tv_statelinkage_stop_time);
            Button btnSure = (Button) parent.findViewById(R.id.btn_sure);
            Button btnCancle = (Button) parent.findViewById(R.id.btn_cancel);
            /** 起始时间 **/
            int start_h = startSecond / 60 / 60;
            int start_min = startSecond / 60 % 60;

            String str_h = start_h < 10 && start_h >= 0 ? "0" + start_h : start_h + "";
            String str_m = start_min < 10 && start_min >= 0 ? "0" + start_min : start_min + "";
            tvStartTime.setText(str_h + ":" + str_m);

            tvStartTime.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // The wheel opens at the hour and minute shown when the dialog opened, not
                        // at a later pick, and it is anchored to the parientView field.
                        initStartTimePopupWindow(start_h, start_min, parientView, new DialogPopupCallBack() {
                              @Override
                              public void onClick(PopupWindow popupWindow, Object obj) {
                                    // obj is the seconds value from initStartTimePopupWindow, for
                                    // example 30600 for 08:30.
                                    start_time = (int) obj;
                                    int start_h = start_time / 60 / 60;
                                    int start_min = start_time / 60 % 60;

                                    String str_h = start_h < 10 && start_h >= 0 ? "0" + start_h : start_h + "";
                                    String str_m = start_min < 10 && start_min >= 0 ? "0" + start_min : start_min + "";
                                    tvStartTime.setText(str_h + ":" + str_m);
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                          popupWindow.dismiss();
                                    }
                              }
                        });
                  }

            });

            /** 截止时间 **/
            int stop_h = endSecond / 60 / 60;
            int stop_min = endSecond / 60 % 60;

            String stop_h_s = stop_h < 10 && stop_h >= 0 ? "0" + stop_h : stop_h + "";
            String stop_m_s = stop_min < 10 && stop_min >= 0 ? "0" + stop_min : stop_min + "";
            tvStopTime.setText(stop_h_s + ":" + stop_m_s);

            tvStopTime.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        initStartTimePopupWindow(stop_h, stop_min, parientView, new DialogPopupCallBack() {
                              @Override
                              public void onClick(PopupWindow popupWindow, Object obj) {
                                    stop_time = (int) obj;
                                    int stop_h = stop_time / 60 / 60;
                                    int stop_min = stop_time / 60 % 60;

                                    String str_h = stop_h < 10 && stop_h >= 0 ? "0" + stop_h : stop_h + "";
                                    String str_m = stop_min < 10 && stop_min >= 0 ? "0" + stop_min : stop_min + "";
                                    tvStopTime.setText(str_h + ":" + str_m);
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                          popupWindow.dismiss();
                                    }
                              }
                        });
                  }

            });

            btnSure.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        String tvstart = tvStartTime.getText().toString();
                        String tvstop = tvStopTime.getText().toString();
                        if (StringUtil.isEmpty(tvstart) || StringUtil.isEmpty(tvstop)) {
                              ToastUtil.show(context, R.string.tip_same_empty);
                              return;
                        }
                        // Stop must be later than start, or both must be 0. For example, 08:00
                        // (28800) to 07:00 (25200) is rejected, 00:00 to 00:00 passes, and 08:00
                        // to 00:00 is rejected by the next check.
                        if (stop_time != 0 && start_time >= stop_time) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast66));
                              return;
                        }
                        if (stop_time == 0 && start_time != 0) {
                              ToastUtil.show(context, XHCApplication.getContext().getString(R.string.str_toast66));
                              return;
                        }
                        // The committed window comes from start_time and stop_time, not from the
                        // startSecond and endSecond shown when the dialog opened. Those fields
                        // start at the shown values on each opening and change when a wheel pick
                        // is confirmed.
                        startSeconds = start_time;
                        endSeconds = stop_time;
                        int start_h = startSeconds / 60 / 60;
                        int start_min = startSeconds / 60 % 60;

                        int stop_h = endSeconds / 60 / 60;
                        int stop_min = endSeconds / 60 % 60;

                        String shour_s = start_h < 10 && start_h >= 0 ? "0" + start_h : start_h + "";
                        String smin_s = start_min < 10 && start_min >= 0 ? "0" + start_min : start_min + "";
                        String stop_h_s = stop_h < 10 && stop_h >= 0 ? "0" + stop_h : stop_h + "";
                        String stop_m_s = stop_min < 10 && stop_min >= 0 ? "0" + stop_min : stop_min + "";

                        // The same "HH:mm" format as in onResume, with 30600 to 64800 shown as
                        // "08:30" and "18:00" around the separator.
                        tvEffectiveTime
                                    .setText(shour_s + ":" + smin_s + "至" + stop_h_s + ":" + stop_m_s);
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                              mPopupWindow.dismiss();
                        }
                  }
            });

            btnCancle.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                        // Cancel drops the working copies; they are reset the next time the dialog
                        // opens.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                              mPopupWindow.dismiss();
                        }
                  }
            });

            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();

            // Unlike the other popups, this one gets no background drawable or outside-touch
            // setting here.
            mPopupWindow = new PopupWindow(parent, (int) (width * 0.9), LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

      }

      /**
       * Fetches the linkage functions of one device class, appends them to linkagedevList and
       * caches that list. When func is true, it also opens the option picker. Which picker opens
       * depends on whether relayout is relayoutTriggerOpt.
       */
      private void getDevFuncList(String dev_class_type, final View relayout, final View tvResult, final boolean func) {

            // 这些设备类型不查询联动功能
            if (dev_class_type.equals("aircondition_485") || dev_class_type.equals("airnut")
                        || dev_class_type.equals("camera") || dev_class_type.equals("tv")
                        || dev_class_type.equals("aircondition")) {
                  // Returning here means no option list appears for these classes.
                  return;
            }

            // A class that is already cached returns without opening a list; the callers reach
            // this point only after their own cache lookup has missed.
            for (int i = 0; i < linkagedevList.size(); i++) {
                  String type = linkagedevList.get(i).getDev_class_type();
                  if (type.equals(dev_class_type)) {
                        return;
                  }
            }

            new DeviceManageUtils(context).queryDeviceFunction(dev_class_type, "linkage", new RecvierCallBack() {
                  @Override
                  public void onSuccess(Object obj) {
                        try {
                              if (obj == null) {
                                    ToastUtil.showLong(context,
                                                context.getResources().getString(R.string.tips_data_error));
                                    return;
                              }
                              // obj is parsed from its string form, so it may be a JSON string or
                              // anything whose toString gives JSON.
                              JSONObject jsonObject = new JSONObject(obj.toString());
                              // A reply whose dev_class_type differs from the requested class is
                              // dropped without caching.
                              if (!dev_class_type.equals(jsonObject.getString("dev_class_type"))) {
                                    return;
                              }

                              // If "functions" is missing, optJSONArray gives null and the length
                              // call throws. The catch below then logs it, and nothing is cached
                              // or shown.
                              JSONArray jsonArray = jsonObject.optJSONArray("functions");
                              LinkageOptEntity linkageOptEntity = new LinkageOptEntity();
                              linkageOptEntity.setDev_class_type(jsonObject.getString("dev_class_type"));

                              List<DeviceFunctionsEntity> functions = new ArrayList<DeviceFunctionsEntity>();

                              for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonArrayItem = (JSONObject) jsonArray.get(i);
                                    DeviceFunctionsEntity deviceFunc = new DeviceFunctionsEntity();
                                    deviceFunc.setFunc_name(jsonArrayItem.getString("func_name"));
                                    deviceFunc.setFunc_command(jsonArrayItem.getString("func_command"));
                                    functions.add(deviceFunc);
                              }
                              linkageOptEntity.setFunctions(functions);
                              // Appending and caching here is what lets the next tap for this
                              // class find it in linkagedevList and skip the request.
                              linkagedevList.add(linkageOptEntity);
                              mCache.put("com.syrora.jiatianxiadev_func_command_linkage_list", linkagedevList);
                              if (func) {
                                    // devFuncList is pointed at the new functions before the
                                    // picker opens, so modes 4 and 5 index the same list the names
                                    // came from.
                                    devFuncList = new ArrayList<DeviceFunctionsEntity>();
                                    devFuncList = linkageOptEntity.getFunctions();

                                    List<String> paramList = new ArrayList<String>();
                                    for (int j = 0; j < devFuncList.size(); j++) {
                                          paramList.add(devFuncList.get(j).getFunc_name());
                                    }
                                    // View does not override equals, so this is an identity check:
                                    // the trigger option row uses mode 4 and any other row uses
                                    // mode 5.
                                    if (relayout.equals(relayoutTriggerOpt)) {
                                          initDropPopupWindow(relayout, tvResult, paramList, null, 4);
                                    } else {
                                          initDropPopupWindow(relayout, tvResult, paramList, null, 5);
                                    }

                              }

                        } catch (Exception e) {
                              Log.e("queryDeviceFunction", e.toString());
                        }

                  }

                  @Override
                  public void onFailure(String message, Object obj) {

                  }
            });

      }

      /**
       * Nothing to register here: the popup listeners are set as each popup is built.
       */
      @Override
      protected void registerListeners() {

      }

}
