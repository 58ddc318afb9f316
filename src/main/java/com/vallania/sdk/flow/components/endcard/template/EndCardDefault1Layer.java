/*
 * Renders a full-screen end card for an ad. render stores the container callback and ad response
 * and inflates a landscape or portrait layout into the given container. findViews then caches the
 * child views, and assembleData fills title, description, CTA text, icon, main image and blurred
 * background from the ad's JSON body and video companion. Images are requested through the
 * callback's requestApi with an ActivityImageCallback bound to the target ImageView, which needs
 * an Activity found by walking the root view's context chain. setEndCardListener must run after
 * render, because it binds clicks to views that findViews assigns, and dispose clears the
 * drawables and drops the view and data references.
 */
package com.vallania.sdk.flow.components.endcard.template;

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
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.StringUtils;
import com.vallania.sdk.base.common.util.VideoBlurBackgroundHelper;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.callback.ActivityImageCallback;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;

import java.util.HashMap;

public final class EndCardDefault1Layer extends BaseEndCardTemplate {
    /**
     * Compared against Configuration.ORIENTATION_LANDSCAPE in render; any other value, portrait or
     * undefined included, selects the portrait layout.
     */
    public final int orientation;
    /**
     * Created in the constructor and destroyed and nulled in dispose; once it is null,
     * fillBlurBackground returns early.
     */
    public VideoBlurBackgroundHelper blurLoader;
    public View rootView;
    public ImageView blurBackground;

    public ImageView containerImage;
    public ImageView bottomIcon;
    public TextView titleView;
    public TextView descriptionView;
    public View ctaContainer;
    public Button ctaButton;

    /**
     * Set by render and read by assembleData and fillBlurBackground, which both return early while
     * it is null.
     */
    public AdResponse adResponse;
    /**
     * Set by render; fillImage and fillIcon skip their image requests while it is null.
     */
    public BaseFullscreenContainer.ContainerCallback callback;

    public EndCardDefault1Layer(int orientation) {
        this.orientation = orientation;
        this.blurLoader = new VideoBlurBackgroundHelper();
    }

    @Override
    public void render(FrameLayout endCardContainer, BaseFullscreenContainer.ContainerCallback callback, AdResponse adResponse) {
        try {
            this.callback = callback;
            this.adResponse = adResponse;

            int layoutId = orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? R.layout.container_end_card1_land_scape_middle
                    : R.layout.container_end_card1_middle;
            // With attachToRoot true, inflate returns endCardContainer itself, so rootView is the
            // container rather than the layout's own root; findViewById on it still reaches the
            // inflated children.
            rootView = LayoutInflater.from(endCardContainer.getContext())
                    .inflate(layoutId, endCardContainer, true);

            // Order matters because assembleData writes into the fields findViews assigns; an
            // exception from inflation skips both and is only logged.
            findViews();
            assembleData();

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] init Failed: ", e));
        }
    }

    @Override
    public void setEndCardListener(EndCardEventHandler listener) {
        // Each handler checks the captured listener for null, so a null listener still binds
        // clicks, but they do nothing; the CTA area and button go to onSecondaryClick.
        final EndCardEventListener eventListener = listener;

        try {
            bindAreaClick(ctaContainer, "endcard_cta_view",
                    (clickEvent, clickSource) -> {
                        if (eventListener != null)
                            eventListener.onSecondaryClick(clickEvent, clickSource);
                    });

            bindCtaClick(ctaButton, (clickEvent, clickSource) -> {
                if (eventListener != null) {
                    eventListener.onSecondaryClick(clickEvent, clickSource);
                }
            });

            // In this template the main image, not a root container, is the area reported as
            // endcard_root_view and routed to onClick.
            bindAreaClick(containerImage, "endcard_root_view",
                    (clickEvent, clickSource) -> {
                        if (eventListener != null)
                            eventListener.onClick(clickEvent, clickSource);
                    });

        } catch (Exception ignored) {
        }
    }

    @Override
    public void dispose() {
        try {
            // If release throws, the drawable and loader cleanup below is skipped, but the fields
            // are still nulled because that part sits after the catch.
            release();

            if (blurBackground != null)
                blurBackground.setImageDrawable(null);

            if (blurLoader != null)
                blurLoader.destroy();

            if (containerImage != null)
                containerImage.setImageDrawable(null);

            if (bottomIcon != null)
                bottomIcon.setImageDrawable(null);

        } catch (Exception ignored) {
        }

        rootView = null;
        blurBackground = null;
        containerImage = null;
        bottomIcon = null;
        titleView = null;
        descriptionView = null;
        ctaContainer = null;
        ctaButton = null;
        blurLoader = null;
        callback = null;
        adResponse = null;
    }

    @Override
    public boolean canShow(AdResponse adResponse) {
        if (adResponse == null)
            return false;

        try {
            // The companion's static resource is checked first and counts only if it is non-empty,
            // not blank and already in FileCache; otherwise the JSON image URL must pass the same
            // three checks. For example, a companion URL that is set but not yet cached falls
            // through to the image URL.
            VideoResponse videoResponse = adResponse.getVideoResponse();
            Companion comp = videoResponse != null ? videoResponse.getCompanion() : null;

            if (comp != null) {
                String staticUrl = comp.getStaticResource();
                if (!TextUtils.isEmpty(staticUrl)
                        && !StringUtils.isBlank(staticUrl)
                        && FileCache.isCached(staticUrl)) {
                    return true;
                }
            }

            AdJsonBody jsonBody = adResponse.getJsonBody();
            if (jsonBody != null) {
                String imageUrl = jsonBody.getImageUrl();
                return !TextUtils.isEmpty(imageUrl)
                        && !StringUtils.isBlank(imageUrl)
                        && FileCache.isCached(imageUrl);
            }

            return false;

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] isResourceReady Failed: ", e));
            // Any throwable raised while checking is logged, and the card is still reported as
            // showable.
            return true;
        }
    }

    @Override
    public View getView() {
        // Because render inflates with attachToRoot true, this is the container passed to render;
        // it is null before render and after dispose.
        return rootView;
    }

    @Override
    public boolean isMainImage() {
        return false;
    }

    public void findViews() {
        try {
            // Without a root view all view fields stay null, and each fill method then returns
            // early on its own null check.
            if (rootView == null)
                return;

            blurBackground = rootView.findViewById(R.id.blur_background);
            containerImage = rootView.findViewById(R.id.endcard_container_img);
            bottomIcon = rootView.findViewById(R.id.ed_bottom_icon_image);
            titleView = rootView.findViewById(R.id.title);
            descriptionView = rootView.findViewById(R.id.description);
            ctaContainer = rootView.findViewById(R.id.endcard_cta_view);
            ctaButton = rootView.findViewById(R.id.endcard_cta_button);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] findViews Failed: ", e));
        }
    }

    public void assembleData() {
        try {
            if (adResponse == null)
                return;

            AdJsonBody jsonBody = adResponse.getJsonBody();
            // Stays empty when there is no JSON body, so the button keeps its layout text.
            String ctaText = "";

            if (jsonBody != null) {
                String title = jsonBody.getTitle();
                // An empty title or description leaves the layout's text in place rather than
                // clearing it.
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                String description = jsonBody.getDescription();
                if (descriptionView != null && !TextUtils.isEmpty(description)) {
                    descriptionView.setText(description);
                }

                ctaText = jsonBody.getCtaText();

                String iconUrl = jsonBody.getIconUrl();
                fillIcon(iconUrl);

                VideoResponse videoResponse = adResponse.getVideoResponse();
                Companion companion = videoResponse != null ? videoResponse.getCompanion() : null;
                String staticUrl = companion != null ? companion.getStaticResource() : null;
                // Same rule as canShow: a cached, non-blank companion resource wins. Otherwise the
                // JSON image URL is used even if it is empty or not cached, and fillImage falls
                // back to the bundled placeholder only for an empty URL.
                String imageUrl = !TextUtils.isEmpty(staticUrl)
                        && !StringUtils.isBlank(staticUrl)
                        && FileCache.isCached(staticUrl)
                        ? staticUrl
                        : jsonBody.getImageUrl();

                fillImage(imageUrl);
                // The same URL feeds the foreground image and the blurred background, so both show
                // the same picture.
                fillBlurBackground(imageUrl);
            } else {
                // Without a JSON body there is no icon URL, so the icon view is hidden; the other
                // views keep their layout defaults.
                if (bottomIcon != null)
                    bottomIcon.setVisibility(View.GONE);
            }

            if (ctaButton != null && !TextUtils.isEmpty(ctaText)) {
                ctaButton.setText(ctaText);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] assembleData Failed: ", e));
        }
    }

    public void fillImage(String imageUrl) {
        try {
            if (containerImage == null)
                return;

            // Only an empty URL gets the bundled mipmap. With a non-empty URL and no Activity, the
            // view keeps whatever the layout gave it.
            if (TextUtils.isEmpty(imageUrl)) {
                containerImage.setImageResource(R.mipmap.endcard_img);
                return;
            }

            if (callback != null && rootView != null) {
                Activity activity = findActivity();
                if (activity != null) {
                    // The URL goes in under the file_url key. The config and an
                    // ActivityImageCallback holding the Activity and the target view are handed to
                    // requestApi.
                    HashMap params = new HashMap<>();
                    params.put("file_url", imageUrl);

                    ApiCallConfig callConfig =
                            new ApiCallConfig("@{Storage.downloadFile()}", true);
                    callConfig.params = params;

                    callback.requestApi(callConfig,
                            new ActivityImageCallback(activity, containerImage));
                }
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] fillImage Failed: ", e));
        }
    }

    public void fillIcon(String iconUrl) {
        try {
            // Unlike fillImage, an empty icon URL leaves the icon view untouched, with no
            // placeholder.
            if (bottomIcon == null
                    || TextUtils.isEmpty(iconUrl)
                    || callback == null
                    || rootView == null) {
                return;
            }

            Activity activity = findActivity();
            if (activity == null)
                return;

            HashMap params = new HashMap<>();
            params.put("file_url", iconUrl);

            ApiCallConfig callConfig =
                    new ApiCallConfig("@{Storage.downloadFile()}", true);
            callConfig.params = params;

            callback.requestApi(callConfig,
                    new ActivityImageCallback(activity, bottomIcon));

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] fillIcon Failed: ", e));
        }
    }

    public void fillBlurBackground(String imageUrl) {
        try {
            if (blurLoader == null
                    || blurBackground == null
                    || rootView == null
                    || adResponse == null) {
                return;
            }
            // When the ad disables blur, the background is cleared and removed from layout.
            // Otherwise the helper loads a blur from the same URL into it, using the root view's
            // context.
            if (!adResponse.isBlurEffectEnabled()) {
                blurBackground.setImageDrawable(null);
                blurBackground.setVisibility(View.GONE);
                return;
            }
            blurLoader.loadBlurFromUrl(imageUrl, blurBackground, rootView.getContext());

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardDefault1Layer] fillBlurBackground Failed: ", e));
        }
    }

    public Activity findActivity() {
        try {
            if (rootView == null) return null;
            // Unwrap the view's context chain until an Activity is reached.
            Context context = rootView.getContext();
            // Returns null when the chain reaches a context that is not a ContextWrapper before
            // any Activity is found.
            while (context instanceof android.content.ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
