/*
 * Renders a text-only end card. render stores the callback and ad response, inflates a landscape
 * or portrait layout into the container, caches the child views and fills title, description, CTA
 * label and bottom icon from the ad's JSON body. It shows no main image or blurred background, and
 * clicks on the whole root container are routed to onClick. The icon is requested through the
 * callback's requestApi with an ActivityImageCallback, which needs an Activity found from the root
 * view's context. setEndCardListener relies on render having assigned the views.
 */
package com.vallania.sdk.flow.components.endcard.template;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.callback.ActivityImageCallback;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;

import java.util.HashMap;

public final class EndCardDefault2Layer extends BaseEndCardTemplate {
    /**
     * Only ORIENTATION_LANDSCAPE selects the landscape layout; every other value selects the
     * portrait one.
     */
    public final int orientation;

    public View rootView;
    /**
     * Root of the inflated layout, found by id; it is the area whose clicks go to onClick.
     */
    public View rootContainer;
    public ImageView bottomIcon;
    public TextView titleView;
    public TextView descriptionView;
    public View ctaContainer;
    public Button ctaButton;

    public AdResponse adResponse;
    public BaseFullscreenContainer.ContainerCallback callback;

    public EndCardDefault2Layer(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void render(FrameLayout endCardContainer, BaseFullscreenContainer.ContainerCallback callback, AdResponse adResponse) {
        try {
            this.callback = callback;
            this.adResponse = adResponse;

            int layoutId = orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? R.layout.container_end_card2_land_scape_middle
                    : R.layout.container_end_card2_middle;
            // With attachToRoot true, inflate returns endCardContainer, so rootView and getView
            // are the container passed in, not the layout root.
            rootView = LayoutInflater.from(endCardContainer.getContext())
                    .inflate(layoutId, endCardContainer, true);

            findViews();
            assembleData();

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault2Layer] init Failed: ", e));
        }
    }

    @Override
    public void setEndCardListener(EndCardEventHandler listener) {
        // A null listener still gets bound, but its handlers do nothing; the CTA area and button
        // both go to onSecondaryClick.
        final EndCardEventListener eventListener = listener;
        try {
            bindAreaClick(ctaContainer, "endcard_cta_view", (clickEvent, clickSource) -> {
                if (eventListener != null) {
                    eventListener.onSecondaryClick(clickEvent, clickSource);
                }
            });

            bindCtaClick(ctaButton, (clickEvent, clickSource) -> {
                if (eventListener != null) {
                    eventListener.onSecondaryClick(clickEvent, clickSource);
                }
            });

            bindAreaClick(rootContainer, "endcard_root_view", (clickEvent, clickSource) -> {
                if (eventListener != null) {
                    eventListener.onClick(clickEvent, clickSource);
                }
            });

        } catch (Exception ignored) {
        }
    }

    @Override
    public void dispose() {
        try {
            // If release throws, the icon drawable is not cleared, but the references below are
            // still dropped because they sit after the catch.
            release();

            if (bottomIcon != null)
                bottomIcon.setImageDrawable(null);

        } catch (Exception ignored) {
        }

        rootView = null;
        bottomIcon = null;
        titleView = null;
        descriptionView = null;
        ctaContainer = null;
        ctaButton = null;
        callback = null;
        adResponse = null;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean isMainImage() {
        return false;
    }

    public void findViews() {
        try {
            if (rootView == null)
                return;

            rootContainer = rootView.findViewById(R.id.endcard_root_view);
            bottomIcon = rootView.findViewById(R.id.ed_bottom_icon_image);
            titleView = rootView.findViewById(R.id.title);
            descriptionView = rootView.findViewById(R.id.description);
            ctaContainer = rootView.findViewById(R.id.endcard_cta_view);
            ctaButton = rootView.findViewById(R.id.endcard_cta_button);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault2Layer] findViews Failed: ", e));
        }
    }

    public void assembleData() {
        try {
            if (adResponse == null)
                return;

            AdJsonBody jsonBody = adResponse.getJsonBody();

            // Default label, used when there is no JSON body or its CTA text is empty, so a found
            // button always gets a non-empty label.
            String ctaText = "View More";

            if (jsonBody != null) {
                String title = jsonBody.getTitle();
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                String description = jsonBody.getDescription();
                if (descriptionView != null && !TextUtils.isEmpty(description)) {
                    descriptionView.setText(description);
                }

                String jsonCtaText = jsonBody.getCtaText();
                if (!TextUtils.isEmpty(jsonCtaText)) {
                    ctaText = jsonCtaText;
                }

                String iconUrl = jsonBody.getIconUrl();
                // Only reached with a JSON body; without one, the icon view keeps its layout state
                // instead of being hidden.
                fillIcon(iconUrl);
            }

            if (ctaButton != null && !TextUtils.isEmpty(ctaText)) {
                ctaButton.setText(ctaText);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault2Layer] assembleData Failed: ", e));
        }
    }

    public void fillIcon(String iconUrl) {
        try {
            // An empty URL or a missing callback leaves the icon as laid out. A null root view is
            // handled below, where it leaves activity null.
            if (bottomIcon == null
                    || TextUtils.isEmpty(iconUrl)
                    || callback == null) {
                return;
            }

            Activity activity = null;
            try {
                if (rootView != null) {
                    // Unwrap the view's context chain until an Activity is reached.
                    Context ctx = rootView.getContext();
                    // Stops at the first Activity. Reaching a context that is not a ContextWrapper
                    // leaves activity null, and the request is skipped.
                    while (ctx instanceof android.content.ContextWrapper) {
                        if (ctx instanceof Activity) {
                            activity = (Activity) ctx;
                            break;
                        }
                        ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
                    }
                }
            } catch (Exception ignored) {
            }

            if (activity == null)
                return;

            // The icon URL goes in under the file_url key. requestApi receives the config with an
            // ActivityImageCallback that targets bottomIcon.
            HashMap params = new HashMap<>();
            params.put("file_url", iconUrl);

            ApiCallConfig callConfig =
                    new ApiCallConfig("@{Storage.downloadFile()}", true);
            callConfig.params = params;

            callback.requestApi(callConfig,
                    new ActivityImageCallback(activity, bottomIcon));

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault2Layer] fillIcon Failed: ", e));
        }
    }
}
