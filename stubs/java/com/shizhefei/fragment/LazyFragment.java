/*
 * Stand-in for com.shizhefei.fragment.LazyFragment of the shizhefei ViewPagerIndicator library,
 * which no package registry serves. A support fragment whose content is built only when it
 * becomes visible: in a ViewPager only the shown page builds its views at once, the others when
 * they are first shown.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LazyFragment extends Fragment {

    private LayoutInflater inflater;
    private FrameLayout root;
    private View contentView;
    private Bundle savedState;
    private boolean isInit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        root = new FrameLayout(inflater.getContext());
        isInit = false;
        if (getUserVisibleHint()) {
            init();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && root != null && !isInit) {
            init();
        }
    }

    private void init() {
        isInit = true;
        onCreateViewLazy(savedState);
    }

    /**
     * Builds the content (setContentView, findViewById). Called once the fragment's view exists
     * and the fragment is visible to the user.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** Inflates the layout as the fragment's content. */
    public void setContentView(int layoutResID) {
        View view = inflater.inflate(layoutResID, root, false);
        root.removeAllViews();
        root.addView(view);
        contentView = view;
    }

    /** Finds a view in the content set by setContentView, or null. */
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        contentView = null;
        isInit = false;
    }
}
