// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (library not served on Maven Central):
// written from the app's callers.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row when SwipeMenuListView builds it.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
