package com.landaria.expandablelistview;

import com.landaria.swipemenulistview.SwipeMenu;

/**
 * SwipeMenuExpandableCreator
 *
 */
public interface SwipeMenuExpandableCreator {



    /**
     * Called to create a swipe Menu
     * 
     * used for group swipe
     */
    public void createGroup(SwipeMenu menu);

    /**
     * Called to create a swipe Menu.
     * used for child swipe  
     */
    public void createChild(SwipeMenu menu);

}
