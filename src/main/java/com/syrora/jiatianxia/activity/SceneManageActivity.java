/*
 * Shows the user's scenes as a grid of square tiles in a FlowLayout, followed by one extra tile
 * for adding a new scene. Each onResume fetches the scene list through SceneManageUtils and
 * rebuilds the grid. The load, add and delete paths all update sceneList, clear the layout, run
 * initData to turn sceneList into listdata, and then run initViews to create the tiles. sceneList
 * and listdata stay index-aligned and each tile's tag is that index, so a tap reads listdata and a
 * long press reads sceneList for the same scene. A long press opens a menu to apply, edit or
 * delete that scene.
 */
package com.syrora.jiatianxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.GlobalConstant;
import com.syrora.jiatianxia.config.SecurityModeEnum;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.dialog.DialogPopupCallBack;
import com.syrora.jiatianxia.dialog.MyPopupwindow;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.SceneInfo;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.tool.SharedPreferencesUtils;
import com.syrora.jiatianxia.utils.LogUtil;
import com.syrora.jiatianxia.utils.MD5;
import com.syrora.jiatianxia.utils.ScreenUtils;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.jiatianxia.view.extendlayout.FlowLayout;
import com.syrora.jiatianxia.view.extendlayout.SingleItem;
import com.syrora.jiatianxia.view.extendlayout.SingleItemMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneManageActivity extends BaseActivity implements View.OnClickListener, SingleItem.IconLongOnclickListener {

    @ViewInject(id = R.id.btn_connect_state)
    Button btnConnectState;

    @ViewInject(id = R.id.tv_title)
    TextView textViewTitle;

    @ViewInject(id = R.id.lv_left_tab, click = "onClick")
    View lv_return;

    /**
     * Reassigned in onCreate to two percent of the screen width, so the value given here is only
     * used before that.
     */
    private int margin = 10;// width between items

    /**
     * Holds the grid's child views in layout order; it is sized as listdata.size() + 1 for the
     * trailing add tile.
     */
    private View[] views;

    /**
     * Display entries built from sceneList by initData, one per scene and in the same order.
     */
    private List<QuickViewEntity> listdata = new ArrayList<QuickViewEntity>();
    private FlowLayout flowLayout;
    private int singleWidth;
    private int singleHeight;
    /**
     * The trailing tile that opens the add-scene dialog; it has no tag, unlike the scene tiles.
     */
    private SingleItemMore more;
    private SharedPreferencesUtils sp;
    /**
     * Scenes from the last query plus local adds and deletes; long presses index it directly by
     * tile tag.
     */
    private List<SceneInfo> sceneList = new ArrayList<SceneInfo>();

    private MyPopupwindow mMyPopupwindow = new MyPopupwindow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scens_management);
        flowLayout = (FlowLayout) findViewById(R.id.scene_flowlayout);
        flowLayout.setLineSpacing(ScreenUtils.px2dip(context, 0 * margin));
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The width is in pixels, so every size below is in pixels. For example, a 1080 px screen
        // gives a margin of 21 and a tile side of (1080 - 147) / 4 = 233 by integer division.
        margin = (int) (width * 0.02);
        // Seven margins are subtracted so that four tiles fit on a row: each tile's left margin
        // plus the layout's left and right padding, with one margin left over.
        singleWidth = (width - margin * 7) / 4;
        singleHeight = singleWidth;
        flowLayout.setPadding(margin, 0, margin, 0);
        textViewTitle.setText(SceneManageActivity.this.context.getString(R.string.scene_management));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("chb11=>", "==onResume=>");
        // The list is reloaded on every resume, so changes made in SceneSettingActivity appear on
        // return. A failed query leaves the current grid as it is.
        new SceneManageUtils(SceneManageActivity.this.context).queryScene(new RecvierCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object o) {
                if (sceneList != null) {
                    sceneList.clear();
                } else {
                    sceneList = new ArrayList<SceneInfo>();
                }
                // The fetched list replaces the reference; the clear above empties the previous
                // list object first.
                sceneList = (List<SceneInfo>) o;
                if (!sceneList.isEmpty()) {
                    LogUtil.e("chb11=>", "==sceneList=>" + sceneList.get(sceneList.size() - 1).toString());
                }
                // The layout must be emptied before initViews, because views has only
                // listdata.size() + 1 slots.
                flowLayout.removeAllViews();
                initData();
                initViews();
            }

            @Override
            public void onFailure(String errMsg, Object o) {

            }
        });

    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void initViews() {
        // Callers remove all children first. Otherwise getChildCount would exceed the length of
        // views and the copy below would run past the array.
        initAutoView();
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            views[i] = flowLayout.getChildAt(i);
        }

    }

    /**
     * 读取系统场景
     */
    private void initData() {
        // Rebuilt from scratch each time, so listdata index i always matches sceneList index i.
        listdata.clear();

        for (int i = 0; i < sceneList.size(); i++) {
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo = sceneList.get(i);
            // Scene values up to 7 get their own icon name, for example value 3 becomes "scene_3".
            // Higher values share "scene_custom". Icon size is always 1 here, so every entry
            // becomes a tile.
            if (sceneInfo.getScene_value() <= 7) {
                listdata.add(QuickViewEntity.inputQuickView(sceneInfo.getScene_name(), sceneInfo.getScene_value(), "", sceneInfo.getScene_name(),
                        "scene_"+ sceneInfo.getScene_value(), 1, "", "", -1, sceneInfo.getScene_value()));
            } else {
                listdata.add(QuickViewEntity.inputQuickView(sceneInfo.getScene_name(), sceneInfo.getScene_value(), "", sceneInfo.getScene_name(),
                        "scene_custom", 1, "", "", -1, sceneInfo.getScene_value()));
            }
        }
    }

    private void initAutoView() {
        views = null;
        views = new View[listdata.size() + 1];

        for (int i = 0; i < listdata.size(); i++) {
            QuickViewEntity entity = new QuickViewEntity();
            entity = listdata.get(i);
            if (entity.getIcon_size() == 1) {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
                lp.setMargins(margin, margin, 0, 0);
                SingleItem single = new SingleItem(SceneManageActivity.this, singleWidth, singleHeight);
                // The tag is the shared index into listdata and sceneList, read later by onClick
                // and by longOnclickListener.
                single.setTag(i);

                single.setTextViewText(listdata.get(i).getQuick_control_name());

                if (!TextUtils.isEmpty(entity.getIcon_name()) && !"null".equalsIgnoreCase(entity.getIcon_name())) {
                    // getIdentifier returns 0 when no drawable has that name, which triggers the
                    // fallback to scene_custom.
                    int sceneId = getResources().getIdentifier(entity.getIcon_name().toString(), "drawable", context.getPackageName());
                    if (sceneId == 0) {
                        sceneId = getResources().getIdentifier("scene_custom", "drawable", context.getPackageName());
                    }
                    single.setImageSrc(sceneId);
                } else {
                    single.setImageSrc(R.drawable.scene_custom);
                }

                single.setOnClickListener(SceneManageActivity.this);
                single.setIconLongOnclickListener(SceneManageActivity.this);
                flowLayout.addView(single, lp);
            }
        }

        more = new SingleItemMore(context, singleWidth, singleHeight);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(singleWidth, singleHeight);
        lp.setMargins(margin, margin, 0, 0);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count includes the add tile, so adding is refused once 34 scenes are shown.
                // For example, 33 scenes give 34 children and one more scene can be added.
                if (flowLayout.getChildCount() >= 35) {
                    ToastUtil.show(context, R.string.tip_add_sence_limit);
                    return;
                }
                mMyPopupwindow.showAddLinkDialog(context, getString(R.string.add_scene), flowLayout, new DialogPopupCallBack() {

                    @Override
                    public void onClick(final PopupWindow popupWindow, Object flag) {
                        // The dialog passes the entered scene name as its flag.
                        String new_scene_name = (String) flag;
                        new SceneManageUtils(context).sceneAdd(new_scene_name, new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                mMyPopupwindow.popupWindowDismiss();
                                ToastUtil.show(context, R.string.tip_add_success);
                                try {

                                    // If the result is not a SceneInfo, the exception is swallowed
                                    // and sceneList stays as it was, but the grid is still
                                    // rebuilt.
                                    SceneInfo scene_info = (SceneInfo) object;
                                    sceneList.add(scene_info);

                                } catch (Exception e) {
                                }
                                flowLayout.removeAllViews();
                                initData();
                                initViews();
                            }

                            @Override
                            public void onFailure(String errMsg, Object o) {
                                // Only the "same" and "exists" errors produce a message; any other
                                // failure leaves the popup open with no feedback.
                                if (errMsg.equals("same")) {
                                    ToastUtil.show(context, R.string.tip_name_same);
                                } else if (errMsg.equals("exists")) {
                                    ToastUtil.show(context, R.string.tip_exists);
                                }
                            }
                        });
                    }
                });
            }
        });
        flowLayout.addView(more, lp);
    }

    @Override
    public void onClick(View v) {
        // The back tab is routed here through its ViewInject click binding; the list and the tiles
        // are cleared before the activity finishes.
        if (v.getId() == R.id.lv_left_tab) {
            sceneList.clear();
            flowLayout.removeAllViews();
            finish();
        } else {
            // Views without a tag, such as the add tile, are not scene tiles and are ignored.
            if (v.getTag() == null) {
                return;
            }
            int index = (Integer) v.getTag();
            //控制
            new SceneManageUtils(context).sceneControl(listdata.get(index).getQuick_control_id(), new RecvierCallBack() {
                @Override
                public void onSuccess(Object o) {
                    ToastUtil.show(context, R.string.opt_success);
                }

                @Override
                public void onFailure(String errMsg, Object o) {

                }
            });
        }
    }

    /**
     * Builds a security_mode_change message for the current account with the role "phone".
     */
    private HashMap<String, Object> setSendData(String command, String safe, String passwd) {

        HashMap<String, Object> sendVauleMap = new HashMap<String, Object>();
        sendVauleMap.put("msg_type", "security_mode_change");
        sendVauleMap.put("command", command);
        sendVauleMap.put("from_account", XHCApplication.FROM_ACCOUNT);
        sendVauleMap.put("from_role", "phone");
        sendVauleMap.put("security_mode", safe);
        // The MD5 of passwd is sent only when modifying to the rmSecurity mode; every other case
        // sends an empty password.
        if (command.equals("modify") && safe.equals(SecurityModeEnum.rmSecurity.getValue())) {
            sendVauleMap.put("password", MD5.Md5(passwd));
        } else {
            sendVauleMap.put("password", "");
        }
        return sendVauleMap;
    }

    @Override
    public void longOnclickListener(View v, SingleItem item) {
        // The tag indexes sceneList directly, which relies on sceneList and listdata sharing the
        // same order.
        final int sceneIndex = (Integer) item.getTag();
        final int sceneValue = sceneList.get(sceneIndex).getScene_value();
        final String sceneName = sceneList.get(sceneIndex).getScene_name();
        mMyPopupwindow.showSceneOptDialog(context, sceneValue, flowLayout, new DialogPopupCallBack() {

            @Override
            public void onClick(PopupWindow popupWindow, Object flag) {
                // The menu passes 1 for apply, 2 for edit and 3 for delete; a null flag does
                // nothing.
                if (flag != null) {
                    int pos = (Integer) flag;
                    if (pos == 1) {
                        //应用场景
                        new SceneManageUtils(context).sceneControl(sceneName, new RecvierCallBack() {

                            @Override
                            public void onSuccess(Object o) {
                                ToastUtil.show(context, R.string.opt_success);
                                mMyPopupwindow.popupWindowDismiss();
                            }

                            @Override
                            public void onFailure(String errMsg, Object o) {
                                ToastUtil.show(context, R.string.opt_fail);
                                mMyPopupwindow.popupWindowDismiss();
                            }
                        });
                    } else if (pos == 2) {
                        //设置场景
                        mMyPopupwindow.popupWindowDismiss();
                        // The edit screen receives the name, the value and isModify=true. The grid
                        // refreshes through onResume when the user returns.
                        Intent intent = new Intent(context, SceneSettingActivity.class);
                        intent.putExtra("SceneName", sceneName);
                        intent.putExtra("SceneValue", sceneValue);
                        intent.putExtra("isModify", true);
                        startActivity(intent);
                    } else if (pos == 3) {
                        //删除场景
                        new SceneManageUtils(context).sceneDelete("" + sceneValue, new RecvierCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                // Sets the global QUICK_CHANGE flag to true after a successful
                                // delete.
                                GlobalConstant.QUICK_CHANGE = true;
                                ToastUtil.show(context, R.string.delete_successful);
                                // Only the first scene with a matching value is removed.
                                for (int i = 0; i < sceneList.size(); i++) {
                                    if (sceneValue == sceneList.get(i).getScene_value()) {
                                        sceneList.remove(i);
                                        break;
                                    }
                                }
                                mMyPopupwindow.popupWindowDismiss();
                                // initData runs before the layout is cleared; this is safe because
                                // views is only refilled in initViews, which runs after the clear.
                                initData();
                                flowLayout.removeAllViews();
                                initViews();
                            }

                            @Override
                            public void onFailure(String errMsg, Object o) {
                                ToastUtil.show(context, R.string.delete_fail);
                                mMyPopupwindow.popupWindowDismiss();
                            }
                        });
                    }

                }

            }
        });
    }


}
