package com.my.target;

import android.content.Context;
import android.widget.TextView;

import com.my.target.common.menu.MenuAction;

/**
 * Plain stand-in for the myTarget SDK's internal menu item view: a text view showing the action's
 * title, and the listener told of a click on it.
 */
public class MenuItemView extends TextView {

    public interface ActionClickListener {
        void onActionClick(MenuAction action);
    }

    public MenuItemView(Context context) {
        super(context);
    }

    public void setData(MenuAction action) {
        setText(action.title);
    }
}
