/*
 * Shows a scene panel device's keys as a grid of buttons and runs or edits each key's binding.
 * onCreate reads the device and panel entities from the launching Intent, and initViews builds a
 * CommonAdapter over the panel's key list. A short tap on a bound key sends a device command,
 * starts a group linkage or runs a scene, depending on the key's control type. A short tap on an
 * unbound key, or any long press, opens ScenePanelActivity for that key. The key list is shared by
 * the adapter and every click handler, which look keys up by grid position.
 */
package com.syrora.jiatianxia.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.ScenePanelActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.entity.DevicesInfoEntity;
import com.syrora.jiatianxia.entity.ScenePanelEntity;
import com.syrora.jiatianxia.entity.ScenePanelKeyEntity;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.DeviceManageUtils;
import com.syrora.jiatianxia.tool.GroupLinkageUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping the background view closes the screen through the onClick method below, which is wired
 * by the click attribute of its ViewInject annotation.
 */
public class PanelCotrolActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.ll_content)
    View llContent;
    @ViewInject(id = R.id.tv_title)
    TextView tvTitle;
    @ViewInject(id = R.id.ll_background, click = "onClick")
    View llBackground;
    /**
     * Adapter, entities and key list are all set in onCreate before initViews runs, and are then
     * read by the button handlers.
     */
    private CommonAdapter<ScenePanelKeyEntity> adapter;
    private DevicesInfoEntity devicesInfoEntity;
    private ScenePanelEntity scenePanelEntity;
    private GridView gridView;
    /**
     * Same list object the adapter renders, so a position from convert indexes the matching key
     * here.
     */
    private ArrayList<ScenePanelKeyEntity> keys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel_control);
        // Both extras must be present: the title, the command target and the key list are read
        // from them with no null check.
        devicesInfoEntity = (DevicesInfoEntity) getIntent().getSerializableExtra("dev_info_entity");
        scenePanelEntity = (ScenePanelEntity) getIntent().getSerializableExtra("scene_entity");
        keys = (ArrayList<ScenePanelKeyEntity>) scenePanelEntity.getDev_keys();
        // initViews must run after the extras are read, because it uses devicesInfoEntity and
        // keys.
        initViews();
        registerListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initViews() {
        tvTitle.setText(devicesInfoEntity.getDev_name());
        gridView = (GridView) findViewById(R.id.gv_scene_panel);
        // Each grid cell gets one button whose label, tap action and long-press action come from
        // the key at that position.
        adapter = new CommonAdapter<ScenePanelKeyEntity>(this, keys, R.layout.item_scene_panel) {
            @Override
            public void convert(ViewHolder helper, ScenePanelKeyEntity item, int position) {
                Button button = helper.getView(R.id.btn_panel_one);
                // The "未绑定" prefix appears when either the control type is empty or the object
                // id is negative.
                if (StringUtil.isEmpty(item.getControl_type()) || item.getObject_id() < 0) {

                    button.setText("未绑定" + item.getKey_name());
                } else {
                    button.setText(item.getKey_name());
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The key is looked up again at tap time by position, rather than through
                        // the item parameter.
                        ScenePanelKeyEntity panelKeyEntity = keys.get(position);
                        // A key counts as bound when its object id is zero or more and its control
                        // type is non-empty, the same test that sets the button label. For
                        // example, object id 0 with type "scene" is bound and runs scene 0, while
                        // object id -1 opens the binding screen.
                        if (panelKeyEntity.getObject_id() >= 0 && !StringUtil.isEmpty(panelKeyEntity.getControl_type())) {
                            // Control types other than "single", "comb" and "scene" fall through
                            // every branch, so a tap on such a bound key does nothing.
                            if (panelKeyEntity.getControl_type().equals("single")) {
                                String cmdString = panelKeyEntity.getFunc_command();
                                String valueString = panelKeyEntity.getFunc_value();
                                JSONObject data = null;
                                try {
                                    data = new JSONObject();
                                    // The device command carries the key's dev_key as its "value"
                                    // field, sent under the key's func_command.
                                    data.put("value", panelKeyEntity.getDev_key());
                                } catch (JSONException p) {
                                    p.printStackTrace();
                                }
                                DeviceManageUtils deviceManageUtils = new DeviceManageUtils(context);
                                // The command is addressed by the panel device's room name and
                                // device name, not by the key's own room.
                                deviceManageUtils.deviceControl(devicesInfoEntity.getRoom_name(), devicesInfoEntity.getDev_name(), cmdString, data, new RecvierCallBack() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        try {
                                            if (obj == null) {
                                                ToastUtil.showLong(context, context.getResources().getString(R.string.tips_data_error));
                                                return;
                                            } else {
                                                JSONObject jsonObject = new JSONObject(obj.toString());
                                                // A success toast appears only for a
                                                // device_state_info reply whose command is "up".
                                                // Other replies are silently ignored, and unparsable
                                                // JSON is only logged.
                                                if (jsonObject.getString("msg_type").equals("device_state_info") && jsonObject.getString("command").equals("up")) {
                                                    ToastUtil.show(context, R.string.tip_operate_succeed);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String result, Object obj) {
                                        ToastUtil.show(context, R.string.tip_operate_failure);
                                    }
                                });

                            } else if (panelKeyEntity.getControl_type().equals("comb")) {
                                GroupLinkageUtils groupLinkageUtils = new GroupLinkageUtils(context);
                                // Group linkages are started by the key's object id, and any
                                // success or failure shows a fixed toast.
                                groupLinkageUtils.controlGroupLinkage(panelKeyEntity.getObject_id(), "start", new RecvierCallBack() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        ToastUtil.show(context, "执行成功");
                                    }

                                    @Override
                                    public void onFailure(String result, Object obj) {
                                        ToastUtil.show(context, "执行失败");
                                    }
                                });
                            } else if (panelKeyEntity.getControl_type().equals("scene")) {
                                SceneManageUtils sceneManageUtils = new SceneManageUtils(context);
                                // Scenes run by the key's object id alone, with the same fixed
                                // result toasts as the linkage branch.
                                sceneManageUtils.sceneControl(panelKeyEntity.getObject_id(), new RecvierCallBack() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        ToastUtil.show(context, "执行成功");
                                    }

                                    @Override
                                    public void onFailure(String result, Object obj) {
                                        ToastUtil.show(context, "执行失败");
                                    }
                                });
                            }
                        } else {
                            // An unbound key opens the editor with panel_key_bind false, so the
                            // user can bind it. The key travels inside a nested Bundle under
                            // "PanelKeyInfo".
                            Intent intent = new Intent(context, ScenePanelActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ScenePanelKey", panelKeyEntity);
                            intent.putExtra("PanelKeyInfo", bundle);
                            intent.putExtra("dev_addr", devicesInfoEntity.getDev_addr());
                            intent.putExtra("room_name", devicesInfoEntity.getRoom_name());
                            intent.putExtra("scene_panel_name", devicesInfoEntity.getDev_name());
                            intent.putExtra("panel_key_bind", false);
                            context.startActivity(intent);
                        }
                    }
                });

                // A long press always opens the editor, whether or not the key is bound. Returning
                // true consumes the press, so the short-tap handler does not also fire.
                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ScenePanelKeyEntity panelKeyEntity = keys.get(position);
                        Intent intent = new Intent(context, ScenePanelActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ScenePanelKey", panelKeyEntity);

                        // The bind flag uses the same bound test as the tap handler, so the editor
                        // knows whether it is changing an existing binding.
                        if (panelKeyEntity.getObject_id() >= 0 && !StringUtil.isEmpty(panelKeyEntity.getControl_type())) {
                            intent.putExtra("panel_key_bind", true);
                        } else {
                            intent.putExtra("panel_key_bind", false);
                        }
                        intent.putExtra("PanelKeyInfo", bundle);
                        intent.putExtra("dev_addr", devicesInfoEntity.getDev_addr());
                        intent.putExtra("room_name", devicesInfoEntity.getRoom_name());
                        // Unlike the tap path, a long press also passes the key's own room name
                        // alongside the panel's room.
                        intent.putExtra("dev_room_name", panelKeyEntity.getRoom_name());
                        intent.putExtra("scene_panel_name", devicesInfoEntity.getDev_name());
                        context.startActivity(intent);
                        return true;
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onClick(View v) {
        // Only the background view is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_background:
                finish();
                break;

            default:
                break;
        }
    }
}
