package com.my.target;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.common.menu.MenuAction;

import java.util.List;

/**
 * The host's action sheet (the example's and the tests'): a header with the close button and a
 * name, the menu's actions as radio items; dismissing releases it.
 */
public final class HostActionSheet extends ActionSheetView {

    public HostActionSheet(Context context, List<MenuAction> actions, Dismissible.ActionListener listener) {
        super(context, listener);
        titleView.setText("Why am I seeing this ad?");
        addActionItems(actions);
    }

    @Override
    protected LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimens.getDimension(Dimens.STROKE_WIDTH));
    }

    @Override
    protected LinearLayout createHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.addView(closeButton);
        TextView name = createBoldTextView(context);
        name.setText("Ad choices");
        header.addView(name);
        return header;
    }

    @Override
    protected String getActionText() {
        return "Send";
    }

    @Override
    public void dismiss() {
        release();
    }

    public int items() {
        return actionGroup.getChildCount();
    }

    public void tap(int index) {
        actionGroup.getChildAt(index).performClick();
    }

    public MenuAction selected() {
        return selectedAction;
    }

    public Button cta() {
        return ctaButton;
    }

    public void tapClose() {
        closeButton.performClick();
    }

    /** The same actions as a list, whose taps reach this sheet's action listener. */
    public MenuAdapter menu(List<MenuAction> actions) {
        MenuAdapter adapter = new MenuAdapter(actions);
        adapter.setActionListener(itemClickListener);
        return adapter;
    }
}
