/*
 * Single-method callback interface that is handed a SwipeMenu instance.
 */
package com.syrora.jiatianxia.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
