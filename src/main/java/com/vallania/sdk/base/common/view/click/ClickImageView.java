package com.vallania.sdk.base.common.view.click;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose clicks pass only when its click delegate lets them, e.g. the ad's close button. */
public class ClickImageView extends ImageView {

    /** Whether a click on the view counts. */
    public interface ClickDelegate {
        boolean allowClick(ClickImageView view);
    }

    public ClickDelegate clickDelegate;
    /** When the view last became visible (uptime millis). */
    public long shownAt = SystemClock.uptimeMillis();

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickDelegate(ClickDelegate delegate) {
        clickDelegate = delegate;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            shownAt = SystemClock.uptimeMillis();
        }
        super.setVisibility(visibility);
    }

    @Override
    public boolean performClick() {
        if (clickDelegate != null && !clickDelegate.allowClick(this)) {
            return false;
        }
        return super.performClick();
    }
}
