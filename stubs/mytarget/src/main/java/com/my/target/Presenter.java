package com.my.target;

import android.widget.FrameLayout;

/**
 * Plain stand-in for the myTarget SDK's internal presenter type: only the listener that
 * com.my.target.ActionSheetView implements.
 */
public interface Presenter {

    interface PresenterListener {
        void attachTo(Presenter presenter, FrameLayout container);

        void setVisible(boolean value);

        void release();
    }
}
