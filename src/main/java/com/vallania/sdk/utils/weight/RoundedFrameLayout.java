package com.vallania.sdk.utils.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.util.Dips;

/** A FrameLayout whose children are clipped to rounded top and bottom corners. */
public class RoundedFrameLayout extends FrameLayout {
    public final float[] radii = new float[8];
    public final Path clip = new Path();

    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The radii in dp of the two top corners and of the two bottom corners. */
    public void setCornerRadii(float topDp, float bottomDp) {
        float top = Dips.dpToPx(topDp);
        float bottom = Dips.dpToPx(bottomDp);
        radii[0] = radii[1] = radii[2] = radii[3] = top;
        radii[4] = radii[5] = radii[6] = radii[7] = bottom;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
