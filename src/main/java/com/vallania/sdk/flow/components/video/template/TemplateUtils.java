package com.vallania.sdk.flow.components.video.template;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.vallania.sdk.base.network.bean.TemplateData;

import java.math.BigDecimal;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** What the e-commerce templates show of an offer's template data. */
public abstract class TemplateUtils {
    /** The count of viewers the "watching" text shows; it grows a little at each show. */
    public static final AtomicInteger watchingCounter = new AtomicInteger();
    public static final Random random = new Random();

    /** What the original price saves over the price, or "" when it saves nothing or a price is no number. */
    public static String calculateSaving(String price, String originalPrice) {
        try {
            BigDecimal saving = new BigDecimal(originalPrice.trim()).subtract(new BigDecimal(price.trim()));
            return saving.signum() > 0 ? saving.stripTrailingZeros().toPlainString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The coupon's discount in percent, 0 when it has none. */
    public static int couponDiscount(TemplateData data) {
        try {
            return TextUtils.isEmpty(data.getCouponDiscount()) ? 0 : Integer.parseInt(data.getCouponDiscount().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "<viewers> <phrase>", the count in dark text, at most 9999 viewers. */
    public static SpannableString watchingText(String phrase) {
        String count = String.valueOf(Math.min(watchingCounter.addAndGet(random.nextInt(200)), 9999));
        SpannableString text = new SpannableString(count + " " + phrase);
        text.setSpan(new ForegroundColorSpan(0xFF141414), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
