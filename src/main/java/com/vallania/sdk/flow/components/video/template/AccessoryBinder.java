/*
 * Called once per bind, it clears the container, inflates at most one accessory layout into it and
 * leaves the container visible only when something was inflated.
 */
package com.vallania.sdk.flow.components.video.template;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.network.bean.TemplateData;

/**
 * Fills a template's accessory beside its call-to-action by the offer's accessory type: 1 the
 * "watching" text, 2 the coupon (when it has a code); otherwise the accessory is hidden.
 */
public abstract class AccessoryBinder {

    public static void bind(FrameLayout container, TemplateData data) {
        // Clearing first keeps a rebind from stacking a second accessory on top of the previous
        // one.
        container.removeAllViews();
        // A null data counts as type 0, which hides the accessory, so type 1 always has data to
        // read.
        int type = data == null ? 0 : data.getAccessoryType();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        if (type == 1) {
            View watching = inflater.inflate(R.layout.layout_watching, container, true);
            TextView text = watching.findViewById(R.id.zm_watching_ad_text);
            if (text != null) {
                text.setText(TemplateUtils.watchingText(data.getWatchingAdText()));
            }
        } else if (type == 2 && !TextUtils.isEmpty(data.getCouponCode())) {
            View coupon = inflater.inflate(R.layout.layout_coupon_view, container, true);
            TextView desc = coupon.findViewById(R.id.coupon_desc);
            int discount = TemplateUtils.couponDiscount(data);
            // The text is only overwritten for a positive discount, e.g. "15" gives "15% off"; 0
            // or an unparsable value keeps the layout's own text.
            if (desc != null && discount > 0) {
                desc.setText(discount + "% off");
            }
        } else {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
    }
}
