/*
 * Shows an ad's disclaimer title and content in a wrap-content popup dropped below an anchor view,
 * over a translucent dark background.
 */
package com.vallania.sdk.base.common.pop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.bean.Disclaimer;

/** The ad's disclaimer in a popup under the disclaimer menu that opened it; a touch outside closes it. */
public final class DisclaimerPopupWindow extends PopupWindow {
    public final Disclaimer disclaimer;

    public DisclaimerPopupWindow(Disclaimer disclaimer) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.disclaimer = disclaimer;
        // Outside touch together with focus lets a tap outside the popup dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
    }

    public void show(View anchor) {
        // A new view is built each time show is called, padded 8 dp on every side.
        DisclaimerView view = new DisclaimerView(anchor.getContext());
        int padding = Dips.dpToPx(8);
        view.setPadding(padding, padding, padding, padding);
        View root = anchor.getRootView();
        // A null disclaimer still shows the popup, passing null title and content to the view;
        // text is drawn in white on the dark background.
        view.bind(root, disclaimer == null ? null : disclaimer.title, disclaimer == null ? null : disclaimer.content, Color.WHITE);
        setContentView(view);
        showAsDropDown(anchor);
    }
}
