/*
 * Builds a vertical action sheet: a subclass-supplied header, a divider, a bold title, a
 * scrollable radio group of menu actions and a call-to-action button, all styled from the shared
 * Dimens and Colors instances. Subclasses fill the list through addActionItems; checking a radio
 * button stores its MenuAction in selectedAction and enables the initially disabled ctaButton.
 * attachTo places the sheet full-size in a FrameLayout, release empties that container, and the
 * close button routes through onClick to dismiss.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.menu.MenuAction;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ActionSheetView extends LinearLayout implements Presenter.PresenterListener, Dismissible, View.OnClickListener {

    @NonNull
    protected final RadioGroup actionGroup;
    @NonNull
    protected final Button ctaButton;
    @NonNull
    protected final Dimens dimens;
    @NonNull
    protected final Colors colors;
    @NonNull
    protected final Dismissible.ActionListener actionListener;
    /**
     * Forwards each clicked item straight to actionListener.onActionClick, so item clicks and the
     * sheet's own callbacks reach the same listener.
     */
    @NonNull
    protected final MenuItemView.ActionClickListener itemClickListener;
    @NonNull
    protected final TextView titleView;
    @Nullable
    protected WeakReference containerRef;
    /**
     * Null until the user checks a radio button; afterwards it holds the most recently checked
     * action.
     */
    @Nullable
    protected MenuAction selectedAction;
    @Nullable
    protected CloseButton closeButton;
    /**
     * Set by attachTo and read by release; stays null if the view is never attached.
     */
    private FrameLayout container;

    public ActionSheetView(@NonNull Context context, @NonNull Dismissible.ActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;

        setOrientation(LinearLayout.VERTICAL);
        this.itemClickListener = actionListener::onActionClick;

        dimens = Dimens.getInstance(context);
        colors = Colors.getInstance(context);

        // The background is built before any child is added and only rounds the top corners, so
        // the sheet reads as anchored to the bottom edge.
        Drawable background = createBackground();
        setBackground(background);

        // The close button is created and assigned before createHeader runs, so a header
        // implementation can read the closeButton field.
        CloseButton closeButton = this.closeButton = createCloseButton(context);
        // createHeader, createLayoutParams and getActionText are abstract and run inside this
        // constructor, before a subclass's own field initializers, so implementations must not
        // depend on subclass instance fields.
        addView(createHeader(context));

        View divider = new View(context);
        divider.setLayoutParams(createLayoutParams());
        divider.setBackgroundColor(colors.getColor(Colors.DIVIDER));
        addView(divider);

        TextView titleView = this.titleView = new TextView(context);

        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int sidePadding = dimens.getDimension(Dimens.SIDE_MARGIN);
        // The title takes the corner radius as its top margin, spacing it below the divider by the
        // same amount the sheet's corners are rounded.
        titleParams.setMargins(sidePadding, dimens.getDimension(Dimens.CORNER_RADIUS), sidePadding, 0);
        titleView.setLayoutParams(titleParams);

        titleView.setTextColor(colors.getColor(Colors.TEXT));
        titleView.setTextSize(dimens.getDimension(Dimens.TEXT_SIZE));
        titleView.setTypeface(null, Typeface.BOLD);
        addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With weight 1 in the vertical layout the scroll area takes the leftover height, growing
        // or shrinking so the CTA button added after it keeps its place.
        scrollViewParams.weight = 1;
        scrollView.setLayoutParams(scrollViewParams);

        RadioGroup radioGroup = this.actionGroup = createActionGroup(context);
        scrollView.addView(radioGroup);

        addView(scrollView);

        Button ctaButton = this.ctaButton = createButton(context);

        ctaButton.setText(getActionText());

        addView(ctaButton);

        // A view holds only one click listener, so this replaces the dismiss lambda set in
        // createCloseButton; close clicks arrive through onClick instead.
        closeButton.setOnClickListener(this);
    }

    /**
     * Draws the checked radio icon: an accent-stroked transparent ring with a filled accent dot
     * layered on top.
     */
    private LayerDrawable createRingDrawable(int size) {

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.OVAL);
        bgDrawable.setColor(Color.TRANSPARENT);
        int strokeWidth = dimens.getDimension(Dimens.STROKE_WIDTH);
        bgDrawable.setStroke(strokeWidth, colors.getColor(Colors.ACCENT));
        bgDrawable.setSize(size, size);

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(colors.getColor(Colors.ACCENT));
        int circleSize = dimens.getDimension(Dimens.INNER_PADDING);
        circleDrawable.setSize(size / 2, size / 2);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, circleDrawable});

        // The dot is inset by INNER_PADDING on every side of the layer bounds; for example 48 px
        // bounds with a 12 px inset leave a 24 px dot.
        layerDrawable.setLayerInset(1, circleSize, circleSize, circleSize, circleSize);

        return layerDrawable;
    }

    private Button createButton(Context context) {
        Button button = new Button(context);

        int buttonHeight = dimens.getDimension(Dimens.BUTTON_HEIGHT);
        LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        int vertPadding = dimens.getDimension(Dimens.CORNER_RADIUS);
        int horPadding = dimens.getDimension(Dimens.SIDE_MARGIN);
        ctaParams.setMargins(horPadding, vertPadding, horPadding, vertPadding);
        button.setLayoutParams(ctaParams);

        button.setTextColor(colors.getColor(Colors.BUTTON_TEXT));
        button.setTextSize(dimens.getDimension(Dimens.TEXT_SIZE));

        // The button background gets separate normal, pressed and disabled colors, so the disabled
        // look shows until a selection enables it.
        Drawable buttonBg = colors.createButtonDrawable(colors.getColor(Colors.BUTTON_COLOR), colors.getColor(Colors.BUTTON_PRESSED_COLOR), colors.getColor(Colors.BUTTON_DISABLED_COLOR), dimens.getDimension(Dimens.CORNER_RADIUS));
        button.setBackground(buttonBg);
        button.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // enabled once an action is selected
        button.setEnabled(false);

        return button;
    }

    private Drawable createBackground() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setColor(colors.getColor(Colors.BACKGROUND));

        float cornerRadius = dimens.getDimension(Dimens.CORNER_RADIUS);

        // Corner radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left;
        // only the first two pairs are nonzero, so only the top corners are rounded.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});

        return drawable;
    }

    /**
     * Draws the unchecked radio icon as a white circle with a RADIO_STROKE outline, the same size
     * as the checked ring.
     */
    private GradientDrawable createCircleDrawable(int size) {

        GradientDrawable circleDrawable = new GradientDrawable();

        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(Color.WHITE);
        circleDrawable.setStroke(dimens.getDimension(Dimens.STROKE_WIDTH), colors.getColor(Colors.RADIO_STROKE));
        circleDrawable.setSize(size, size);

        return circleDrawable;
    }

    @Override
    public void attachTo(@NonNull Presenter presenter, @NonNull FrameLayout container) {
        this.container = container;

        // Added at MATCH_PARENT in both directions, so the sheet fills the whole container.
        container.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected void addActionItems(@Nullable List<MenuAction> actions) {

        // A null list adds nothing and leaves the CTA button disabled.
        if (actions == null) {
            return;
        }

        int vertPadding = dimens.getDimension(Dimens.ITEM_VERTICAL_PADDING);
        int horPadding = dimens.getDimension(Dimens.SIDE_MARGIN);

        for (MenuAction action : actions) {
            RadioButton button = new RadioButton(getContext());
            button.setPaddingRelative(horPadding, vertPadding, horPadding, vertPadding);
            button.setText(action.title);
            button.setTextColor(colors.getColor(Colors.TEXT));
            button.setTextSize(dimens.getDimension(Dimens.TEXT_SIZE));
            button.setButtonDrawable(createCheckDrawable());
            // Only a change to checked is handled; the RadioGroup unchecks the previous button
            // itself, and that uncheck event is ignored, so selectedAction always follows the
            // latest check.
            button.setOnCheckedChangeListener((compoundButton, isChecked)-> {

                if (isChecked) {
                    selectedAction = action;
                    ctaButton.setEnabled(true);
                }
            });

            actionGroup.addView(button);
        }
    }

    /**
     * Margin on top only; the side spacing is inner padding, so the radio buttons are inset while
     * the group spans the full width.
     */
    protected RadioGroup createActionGroup(Context context) {
        RadioGroup radioGroup = new RadioGroup(context);

        LayoutParams radioGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int vertPadding = dimens.getDimension(Dimens.ITEM_VERTICAL_PADDING);
        int sidePadding = dimens.getDimension(Dimens.SIDE_MARGIN);
        radioGroupParams.setMargins(0, vertPadding, 0, 0);

        radioGroup.setLayoutParams(radioGroupParams);
        radioGroup.setPadding(sidePadding, 0, sidePadding, 0);
        return radioGroup;
    }

    @Override
    public void setVisible(boolean value) {

    }

    protected abstract LinearLayout.LayoutParams createLayoutParams();

    /**
     * The button is BUTTON_HEIGHT wide and CLOSE_BUTTON_HEIGHT tall with a left margin only; its
     * icon is built at CLOSE_ICON_SIZE in the accent color.
     */
    protected CloseButton createCloseButton(Context context) {
        CloseButton closeButton = new CloseButton(context);

        int size = dimens.getDimension(Dimens.BUTTON_HEIGHT);
        int iconSize = dimens.getDimension(Dimens.CLOSE_BUTTON_HEIGHT);
        LayoutParams closeButtonParams = new LayoutParams(size, iconSize);
        int sideMargin = dimens.getDimension(Dimens.HEADER_PADDING);
        int verticalMargin = dimens.getDimension(Dimens.CLOSE_BUTTON_VERTICAL_MARGIN);
        closeButtonParams.setMargins(sideMargin, verticalMargin, 0, verticalMargin);
        closeButton.setLayoutParams(closeButtonParams);
        int sidePadding = dimens.getDimension(Dimens.HEADER_PADDING);
        closeButton.setIconPadding(dimens.getDimension(Dimens.ITEM_VERTICAL_PADDING), sidePadding);

        int borderSize = dimens.getDimension(Dimens.CLOSE_ICON_SIZE);
        int circleColor = colors.getColor(Colors.ACCENT);

        closeButton.setImage(IconFactory.createIcon(borderSize, circleColor, context), false);

        closeButton.setOnClickListener((e)-> dismiss());

        return closeButton;
    }

    /**
     * Supplies the radio icon that switches between the ring and the plain circle as the button's
     * checked state changes.
     */
    protected StateListDrawable createCheckDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        int size = dimens.getDimension(Dimens.RADIO_ICON_SIZE);

        // A StateListDrawable uses the first entry whose states match; the checked entry must come
        // before the empty-state entry, which matches every state and would otherwise always win.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, createRingDrawable(size));
        stateListDrawable.addState(new int[]{}, createCircleDrawable(size));

        return stateListDrawable;
    }

    /**
     * Builds a centered, secondary-colored caption view, wrap-sized and horizontally centered with
     * wide side margins, for subclasses to place.
     */
    protected TextView createTitleView(Context context) {
        TextView titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        int sideMargin = dimens.getDimension(Dimens.WIDE_SIDE_MARGIN);
        int topMargin = dimens.getDimension(Dimens.INNER_PADDING);
        titleParams.setMargins(sideMargin, topMargin, sideMargin, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleView.setTextColor(colors.getColor(Colors.SECONDARY_TEXT));
        titleView.setTextSize(dimens.getDimension(Dimens.TEXT_SIZE));
        return titleView;
    }

    /**
     * Builds a centered bold text view at TITLE_TEXT_SIZE with left padding only, for use in a
     * subclass header.
     */
    protected TextView createBoldTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(colors.getColor(Colors.TEXT));
        textView.setTextSize(dimens.getDimension(Dimens.TITLE_TEXT_SIZE));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        int sidePadding = dimens.getDimension(Dimens.HEADER_PADDING);
        textView.setPadding(sidePadding, 0, 0, 0);
        return textView;
    }

    protected abstract LinearLayout createHeader(Context context);

    protected ImageView createIconView(Context context) {
        ImageView iconView = new ImageView(context);
        LayoutParams iconImageSize = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int sideMargin = dimens.getDimension(Dimens.WIDE_SIDE_MARGIN);
        iconImageSize.setMargins(sideMargin, 0, sideMargin, 0);
        iconImageSize.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconImageSize);

        // The bitmap is created at ICON_SIZE and tinted with the accent color through the color
        // filter.
        iconView.setImageBitmap(BitmapLoader.createBitmap(dimens.getDimension(Dimens.ICON_SIZE), context));
        iconView.setColorFilter(colors.getColor(Colors.ACCENT));
        return iconView;
    }

    protected abstract String getActionText();

    @Override
    public void release() {
        // Removes every child of the container given to attachTo, not only this view.
        FrameLayout linearLayout = container;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }

        if (containerRef != null) {
            containerRef.clear();
            containerRef = null;
        }
    }

    @Override
    public void onClick(View view) {

        // Clicks from any other view that registers this listener are ignored.
        if (view == closeButton) {
            dismiss();
        }
    }

}
