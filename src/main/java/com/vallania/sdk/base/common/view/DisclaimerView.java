/*
 * A text view that bind fills with a title, a body and a color, and then hides when there is
 * nothing left to show.
 */
package com.vallania.sdk.base.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** Shows an ad's disclaimer, its title over its text, no wider than the ad. */
public class DisclaimerView extends TextView {

    public DisclaimerView(Context context) {
        super(context);
    }

    public DisclaimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(View adView, String title, String content, int color) {
        // A newline joins the two only when both are non-empty, so title "Ad" with empty content
        // shows just "Ad".
        String text = TextUtils.isEmpty(title) ? content : TextUtils.isEmpty(content) ? title : title + "\n" + content;
        setText(text);
        setTextColor(color);
        // A width of 0 means the ad view is not laid out yet, so any earlier max width is kept.
        if (adView != null && adView.getWidth() > 0) {
            setMaxWidth(adView.getWidth());
        }
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
