// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's callers: only the members the app uses.
package com.baoyz.swipemenulistview;

/** Fills the menu of a list row (called by SwipeMenuListView when it builds the row). */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
