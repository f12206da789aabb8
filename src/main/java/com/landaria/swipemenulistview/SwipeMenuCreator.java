package com.landaria.swipemenulistview;

/**
 * SwipeMenuCreator
 *
 */
public interface SwipeMenuCreator {

    /**
     * Called to create a swipe Menu.
     * 
     * @param menu
     *            : A new menu has been created. Please add items to this menu.
     */
    public void create(SwipeMenu menu);
}
