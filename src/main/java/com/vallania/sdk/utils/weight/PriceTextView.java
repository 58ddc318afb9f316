/*
 * Stores the symbol and price with their sizes, colours and a bold flag. Every setter rebuilds the
 * whole spanned text from these fields, so any setter call overwrites text set earlier through
 * setText. Each part gets its own size and colour spans, and bold, when on, applies to both parts.
 */
package com.vallania.sdk.utils.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows a price after its currency symbol, each in its own size (sp) and colour. */
public class PriceTextView extends TextView {
    public String symbol = "";
    public String price = "";
    public float symbolSize = 14f;
    public float priceSize = 24f;
    public int symbolColor;
    public int priceColor;
    public boolean bold;

    public PriceTextView(Context context) {
        super(context);
        // Both colours start from the view's current text colour, so colours never set match the
        // plain text colour, including one set through the XML attributes passed to super.
        symbolColor = priceColor = getCurrentTextColor();
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        symbolColor = priceColor = getCurrentTextColor();
    }

    public void setSymbol(String symbol) {
        // Null is stored as empty, so the field is never null; either way the part is left out of
        // the text.
        this.symbol = symbol == null ? "" : symbol;
        update();
    }

    public void setSymbolSize(float sp) {
        symbolSize = sp;
        update();
    }

    public void setSymbolColor(int color) {
        symbolColor = color;
        update();
    }

    public void setPrice(String price) {
        this.price = price == null ? "" : price;
        update();
    }

    public void setPriceSize(float sp) {
        priceSize = sp;
        update();
    }

    public void setPriceColor(int color) {
        priceColor = color;
        update();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        update();
    }

    /**
     * An empty symbol leaves only the price, and when both are empty the text becomes empty.
     */
    void update() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        append(text, symbol, symbolSize, symbolColor);
        append(text, price, priceSize, priceColor);
        setText(text);
    }

    void append(SpannableStringBuilder text, String part, float sp, int color) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        // The spans cover only this part, and the exclusive flags stop them from spreading to text
        // appended after it.
        int start = text.length();
        text.append(part);
        // The size is rounded to a whole number and treated as density-independent pixels because
        // the second argument is true; for example, 14.6f becomes 15.
        text.setSpan(new AbsoluteSizeSpan(Math.round(sp), true), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
