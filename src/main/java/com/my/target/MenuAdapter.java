/*
 * Adapts a list of MenuAction items for an AdapterView, building a fresh MenuItemView for each
 * position and routing its clicks to an optional ActionClickListener. Item ids are the positions
 * themselves.
 */
package com.my.target;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.target.common.menu.MenuAction;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private MenuItemView.ActionClickListener actionListener;

    /**
     * Stored untyped; getItem and getView cast each element to MenuAction, so every element must
     * be one.
     */
    private List items;

    public MenuAdapter(List items) {
        this.items = items;
    }

    @Override
    public MenuAction getItem(int position) {
        return (MenuAction) items.get(position);
    }

    public void setActionListener(MenuItemView.ActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new view is built on every call and the recycled view argument is not reused.
        MenuItemView itemView = new MenuItemView(viewGroup.getContext());

        MenuAction menuAction = (MenuAction) items.get(i);

        itemView.setData(menuAction);
        // The listener field is read at click time, so a listener set after views exist still
        // applies; while it is null, clicks do nothing.
        itemView.setOnClickListener(v-> {
            if (actionListener != null) {
                actionListener.onActionClick(menuAction);
            }
        });

        return itemView;
    }
}
