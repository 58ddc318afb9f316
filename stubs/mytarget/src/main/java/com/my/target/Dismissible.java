package com.my.target;

import com.my.target.common.menu.MenuAction;

/**
 * Plain stand-in for the myTarget SDK's internal Dismissible type: a view that can be dismissed,
 * and the listener told of the action picked in it.
 */
public interface Dismissible {

    void dismiss();

    interface ActionListener {
        void onActionClick(MenuAction action);
    }
}
