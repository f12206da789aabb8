/*
 * Lets the user choose which scenes appear as quick shortcuts, in a grid that marks the scenes
 * already chosen and shows an icon picked from each scene_value. onRefreshDate queries the scenes
 * through SceneManageUtils and flags each one whose scene_value matches a quick_control_id in the
 * list taken from QuickSelectActivity.getSceneQuickList() when the view was created. It then
 * builds or refreshes the grid. A tap toggles one scene, within a shared limit of 20 shortcuts
 * across device, linkage and scene picks, and rewrites the activity's scene list. The save button
 * serializes the activity's combined shortcut list to JSON, sends it through QuickControllUtils
 * and closes the activity on success.
 */
package com.syrora.jiatianxia.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.activity.BaseActivity;
import com.syrora.jiatianxia.activity.QuickSelectActivity;
import com.syrora.jiatianxia.adapter.common.CommonAdapter;
import com.syrora.jiatianxia.adapter.common.ViewHolder;
import com.syrora.jiatianxia.entity.QuickViewEntity;
import com.syrora.jiatianxia.entity.SceneInfo;
import com.syrora.jiatianxia.ioc.ViewInject;
import com.syrora.jiatianxia.tool.QuickControllUtils;
import com.syrora.jiatianxia.tool.RecvierCallBack;
import com.syrora.jiatianxia.tool.SceneManageUtils;
import com.syrora.jiatianxia.utils.StringUtil;
import com.syrora.jiatianxia.utils.ToastUtil;
import com.syrora.support.PercentFrameLayout;
import com.syrora.support.PercentLinearLayout;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSceneFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.gv_room_type,click="onClick")
    GridView gridView;
    @ViewInject(id = R.id.layout_gv_root)
    PercentLinearLayout rootlayout;
    private int mCurIndex = -1;
    /**
     * Set only when initViews finishes, so until a query succeeds each onResume queries again;
     * onFailure does nothing, which leaves this false for the next retry.
     */
    private boolean mHasLoadedOnce = false;
    private boolean isPrepared;
    /**
     * Inflated only while null, so repeated onCreateView calls hand back the same view.
     */
    private View rootView;// 缓存Fragment view
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    private String TAG = getClass().getName();
    private CommonAdapter<SceneInfo> adapter;
    /**
     * The scenes from the last query; onSuccess clears the old list and then replaces this field
     * with the callback's list.
     */
    private List<SceneInfo> sceneList = new ArrayList<SceneInfo>();
    /**
     * The scene shortcuts currently chosen; set from the activity in onCreateView and rebuilt from
     * sceneList on every tap.
     */
    List<QuickViewEntity> quicksList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_quick_scene, container, false);
        }
        BaseActivity.initInjectedView(this, rootView);
        manager = this.context.getSupportFragmentManager();

        int width = this.context.getWindowManager().getDefaultDisplay().getWidth();
        int heigth = this.context.getWindowManager().getDefaultDisplay().getHeight();

        // Read before any query callback, so the selection matching uses the activity's scene
        // picks as they were when the view was created.
        quicksList = QuickSelectActivity.getSceneQuickList();
        isPrepared = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the first successful load, resuming leaves the grid untouched.
        if (!mHasLoadedOnce) {
            onRefreshDate();
        }
    }

    @Override
    protected void lazyLoad() {
        // After the first load, lazyLoad only re-runs initViews without querying; before it,
        // lazyLoad starts the query, and the callback builds the grid.
        if (mHasLoadedOnce) {
            initViews();
            return;
        }
        onRefreshDate();
        return;
    }
    private void onRefreshDate() {

        new SceneManageUtils(context).queryScene(new RecvierCallBack() {

            @Override
            public void onSuccess(Object t) {
                sceneList.clear();
                sceneList = (List<SceneInfo>) t;
                // With either list null, no scene's flag is touched, and each keeps the is_select
                // it arrived with.
                if (quicksList == null || sceneList == null) {
                } else {
                    // A scene is selected when any shortcut's quick_control_id equals its
                    // scene_value and cleared otherwise; for example, scene values 2 and 8 with
                    // shortcut ids {8} give false, then true.
                    for (int i = 0; i < sceneList.size(); i++) {
                        boolean isselect = false;
                        for (int j = 0; j < quicksList.size(); j++) {
                            if (sceneList.get(i).getScene_value() == quicksList.get(j).getQuick_control_id()) {
                                sceneList.get(i).setIs_select(true);
                                isselect = true;
                                break;
                            }
                        }
                        if (!isselect) {
                            sceneList.get(i).setIs_select(false);
                        }
                    }
                }
                // The grid is built only after the flags are set, so the badges reflect them.
                initData();
                initViews();
            }

            @Override
            public void onFailure(String msg, Object obj) {

            }
        }, false);
    }

    private void initViews() {
        if (adapter == null) {
            // Created once around the sceneList object of that moment; later passes only notify
            // it, and taps pass the current list back through setmDatas.
            adapter = new CommonAdapter<SceneInfo>(context, sceneList, R.layout.item_quick_select) {

                @Override
                public void convert(ViewHolder holder, final SceneInfo m, final int position) {

                    PercentFrameLayout layout = (PercentFrameLayout) holder.getView(R.id.layout_quick_item);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    // Cells follow the root width: a 720 px root gives a height of 720/4 - 40 =
                    // 140 and a weight of 180.
                    layoutParams.height = rootlayout.getWidth() / 4 - 40;
                    layoutParams.weight = rootlayout.getWidth() / 4;
                    layout.setLayoutParams(layoutParams);
                    TextView tv_quick_name = (TextView) holder.getView(R.id.tv_quick_name);
                    ImageView iv_quick_type = (ImageView) holder.getView(R.id.iv_quick_type);
                    ImageView iv_quick_select = (ImageView) holder.getView(R.id.iv_quick_select);

                    if (m != null) {
                        tv_quick_name.setText(m.getScene_name());
                        try {

                            // Any exception from the badge through the image load is swallowed, so
                            // the scene name still shows.
                            if (m.isIs_select()) {
                                iv_quick_select.setVisibility(View.VISIBLE);
                            } else {
                                iv_quick_select.setVisibility(View.GONE);
                            }
                            int id;
                            // The icon is chosen by scene_value: values above 7 use "scene_custom"
                            // and the rest use "scene_<value>", so 3 gives "scene_3" and 12 gives
                            // "scene_custom".
                            if (m.getScene_value() > 7) {
                                String iconId = "scene_custom";
                                id = context.getResources().getIdentifier(iconId, "drawable", context.getPackageName());
                            } else {
                                String iconId = "scene_" + m.getScene_value();
                                id = context.getResources().getIdentifier(iconId, "drawable", context.getPackageName());
                            }
                            // getIdentifier returns 0 when no drawable has that name, so any value
                            // whose "scene_<value>" drawable is absent also falls back to
                            // "scene_custom"; Picasso shows ic_launcher if the load itself fails.
                            if (id == 0) {
                                String iconId = "scene_custom";
                                id = context.getResources().getIdentifier(iconId, "drawable", context.getPackageName());
                            }
                            Picasso.with(context).load(id).error(R.drawable.ic_launcher).into(iv_quick_type);
                        } catch (Exception e) {

                        }
                    }
                }
            };
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Replaced on every initViews call.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Counts the scenes already selected before the cap check.
                int count = 0;
                for (int i = 0; i < sceneList.size(); i++) {
                    if (sceneList.get(i).isIs_select()) {
                        count++;
                    }
                }
                if (!sceneList.get(position).isIs_select()) {
                    // Only adding is capped, with the room being 20 minus the device and linkage
                    // picks; 12 devices and 3 linkages leave 5, so with 5 scenes already selected
                    // a new one is refused with a toast. Removing a scene is never blocked.
                    if (count >= 20 - QuickSelectActivity.getDevQuickList().size() - QuickSelectActivity.getLinkQuickList().size()) {
                        ToastUtil.show(context, "不能再添加了，最多20个快捷");
                        return;
                    }
                    sceneList.get(position).setIs_select(true);
                } else {
                    sceneList.get(position).setIs_select(false);
                }

                // The scene list is rebuilt from scratch in grid order, each pick with type
                // "scene", its name as both label and name field, and icon size 1.
                quicksList.clear();
                for (int i = 0; i < sceneList.size(); i++) {
                    if (sceneList.get(i).isIs_select()) {
                        SceneInfo scene = sceneList.get(i);
                        // The threshold here matches the grid, so values up to 7 are saved with
                        // icon name "scene_<value>". The id stored
                        // is scene_value, which the selection check in onRefreshDate compares
                        // against.
                        if (scene.getScene_value() <= 7) {
                            QuickViewEntity quickview = QuickViewEntity.inputQuickView(0, 0, scene.getScene_name(), scene.getScene_value(), "scene", scene.getScene_name(),
                                    "", "scene_" + scene.getScene_value(), 1, "", "", "");
                            quicksList.add(quickview);
                        } else {
                            QuickViewEntity quickview = QuickViewEntity.inputQuickView(0, 0, scene.getScene_name(), scene.getScene_value(), "scene", scene.getScene_name(),
                                    "", "scene_custom", 1, "", "", "");
                            quicksList.add(quickview);
                        }
                    }
                }
                // Publishes the rebuilt list so the caps in the other fragments count these picks.
                QuickSelectActivity.setSceneQuickList(quicksList);
                adapter.setmDatas(sceneList);
                adapter.notifyDataSetChanged();
            }
        });

        mHasLoadedOnce = true;
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Save uploads the activity's combined list from QuickSelectActivity.getQuicksList(),
            // covering more than this fragment's scenes.
            case R.id.btn_top_save:
                JSONArray array = new JSONArray();
                List<QuickViewEntity> ListQuick = new ArrayList<>();
                List<QuickViewEntity> mQuickList = QuickSelectActivity.getQuicksList();
                // j moves with i on every pass, even after a JSONException, so icon_index equals
                // the list position, and a partly filled object is still appended.
                for (int i = 0, j = 0; i < mQuickList.size(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        QuickViewEntity o = mQuickList.get(i);
                        object.put("quick_control_id", o.getQuick_control_id());
                        object.put("quick_control_name", o.getQuick_control_name());
                        object.put("quick_control_type", o.getQuick_control_type());
                        object.put("icon_size", o.getIcon_size());
                        object.put("icon_name", o.getIcon_name());
                        object.put("room_name", o.getRoom_name());
                        object.put("icon_index", j);
                        object.put("dev_class_type", StringUtil.isEmpty(o.getDev_class_type()) ? "" : o.getDev_class_type());
                        object.put("quick_additional", new JSONObject().toString());
                        object.put("dev_name", o.getQuick_control_name());
                        // A blank dev_state becomes an empty object; any other value is parsed,
                        // and invalid JSON is caught below.
                        object.put("dev_state", StringUtil.isEmpty(o.getDev_state()) ? new JSONObject() : new JSONObject(o.getDev_state()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                    j++;
                }

                new QuickControllUtils(context).modiryQuick(array,new RecvierCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        // On success the combined list is reset to an empty list, quicksList is
                        // reread from the scene list and the activity closes; on failure nothing
                        // changes.
                        QuickSelectActivity.setQuicksList(new ArrayList<QuickViewEntity>());
                        quicksList.clear();
                        quicksList = QuickSelectActivity.getSceneQuickList();
                        context.finish();
                    }

                    @Override
                    public void onFailure(String msg, Object obj) {

                    }
                }, true);
                break;
            case R.id.lv_left_tab:
                context.finish();
                break;
        }
    }

    /**
     * Copies src into a new array of the same component type that is pLength longer, with the tail
     * left at default values; an int[3] with pLength 2 gives an int[5] ending in two zeros. A
     * non-array src returns null, and a null src throws on getClass.
     */
    public Object arrayAddLength(Object src, int pLength) {
        Class cz = src.getClass();
        if (!cz.isArray()) {
            return null;
        }
        Class<?> componentType = cz.getComponentType();
        int length = Array.getLength(src);
        Object object = Array.newInstance(componentType, length + pLength);
        System.arraycopy(src, 0, object, 0, length);
        return object;
    }
}
