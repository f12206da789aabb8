package com.landaria.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.landaria.swipemenulistview.ContentViewWrapper;
import com.landaria.swipemenulistview.SwipeMenu;
import com.syrora.jiatianxia.view.swipemenulistview.SwipeMenuLayout;

/**
 * Adapter for SwipeMenuExpandableListView. Subclasses make the plain group and child views in
 * get*ViewAndReUsable; this class puts each one in a SwipeMenuLayout holding the menu that the
 * list's SwipeMenuExpandableCreator builds for it (createGroup / createChild, the menu's view type
 * being getGroupType / getChildType). Rows for which is*Swipable returns false cannot be swiped.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter implements Swipable {

    private SwipeMenuExpandableListView mListView;
    private SwipeMenuExpandableCreator mTokenCreator;
    /** Menus built under another token are rebuilt: the token changes with the creator and on notifyDataSetChanged(true). */
    private Object mMenuToken = new Object();

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    void attach(SwipeMenuExpandableListView listView) {
        mListView = listView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getGroupViewAndReUsable(groupPosition, isExpanded,
                layout == null ? null : layout.getContentView(), parent);
        return wrap(layout, content, getGroupType(groupPosition), groupPosition, -1,
                isGroupSwipable(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                layout == null ? null : layout.getContentView(), parent);
        return wrap(layout, content, getChildType(groupPosition, childPosition), groupPosition, childPosition,
                isChildSwipable(groupPosition, childPosition));
    }

    /**
     * notifyDataSetChanged(true) also makes every row build its swipe menu again through the
     * creator; false is a plain notifyDataSetChanged().
     */
    public void notifyDataSetChanged(boolean rebuildMenus) {
        if (rebuildMenus) {
            mMenuToken = new Object();
        }
        notifyDataSetChanged();
    }

    private Object currentToken() {
        SwipeMenuExpandableCreator creator = mListView == null ? null : mListView.getMenuCreator();
        if (creator != mTokenCreator) {
            mTokenCreator = creator;
            mMenuToken = new Object();
        }
        return mMenuToken;
    }

    private View wrap(SwipeMenuLayout layout, ContentViewWrapper content, int viewType, int groupPosition,
            int childPosition, boolean swipable) {
        View view = content.getView();
        if (layout == null) {
            layout = new SwipeMenuLayout(view);
        } else {
            if (!content.isReUsable() || layout.getContentView() != view) {
                layout.setContentView(view);
            }
            if (layout.getGroupPosition() != groupPosition || layout.getChildPosition() != childPosition) {
                layout.closeMenu();
            }
        }
        layout.setOnMenuItemClickListener(mListView == null ? null : mListView.mRowMenuListener);
        Object token = currentToken();
        if (layout.getMenu() == null || layout.getMenuOwner() != token
                || layout.getMenu().getViewType() != viewType) {
            layout.setMenu(createMenu(view, viewType, childPosition < 0, swipable), swipable ? token : new Object());
        }
        layout.setPosition(groupPosition, childPosition);
        layout.setSwipeEnabled(swipable);
        return layout;
    }

    /** Builds a row's menu: empty when the row is not swipable or no creator is set. */
    SwipeMenu createMenu(View row, int viewType, boolean group, boolean swipable) {
        SwipeMenu menu = new SwipeMenu(row.getContext());
        menu.setViewType(viewType);
        SwipeMenuExpandableCreator creator = mListView == null ? null : mListView.getMenuCreator();
        if (creator != null && swipable) {
            if (group) {
                creator.createGroup(menu);
            } else {
                creator.createChild(menu);
            }
        }
        return menu;
    }
}
