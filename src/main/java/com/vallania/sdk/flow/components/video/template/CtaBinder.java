package com.vallania.sdk.flow.components.video.template;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;

/** Fills a template's call-to-action views, and runs the call-to-action's own action. */
public abstract class CtaBinder {

    /** The app's title, description and button text into the template's "title", "description" and "cta_button". */
    public static void bind(View root, FullscreenContainerInitConfig.CtaConfig cta) {
        if (root == null || cta == null) {
            return;
        }
        setText(root.findViewById(R.id.title), cta.title);
        setText(root.findViewById(R.id.description), cta.description);
        setText(root.findViewById(R.id.cta_button), cta.buttonText);
    }

    /** Runs the flow api ("@{Namespace.method()}") the call-to-action names as its action. */
    public static void bind(BaseFullscreenContainer.ContainerCallback callback, String actionTarget) {
        if (callback != null && !TextUtils.isEmpty(actionTarget)) {
            callback.requestApi(new ApiCallConfig(actionTarget, true), null);
        }
    }

    static void setText(View view, String text) {
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }
}
