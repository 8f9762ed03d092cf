/*
 * Callback contract whose single create method is handed a SwipeMenu to build up.
 */
package com.selnomex.widget.swipemenulistview;

/**
 * 滑动菜单组建者 
 *
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
