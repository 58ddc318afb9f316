/*
 * Sends one inline API request whose body carries the target package, the caller package and the
 * click id, and reports the outcome to an AttemptCallback. In test mode it calls OkHttp directly
 * with InlineApiConverter. Otherwise it queues an InlineApiRequest whose InlineApiListener
 * forwards the result.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.host.AttemptCallback;

import java.io.IOException;

public abstract class InlineApiHelper {

    public static void requestOnce(Context context, String inlineApiUrl,
                                   String targetPackage, String mainPackageName,
                                   String clickId, boolean isTest,
                                   NetworkClient client, AttemptCallback attemptCallback) {
        try {
            // An empty URL fails through the callback rather than by throwing, the same route
            // every other setup error takes here.
            if (TextUtils.isEmpty(inlineApiUrl)) {
                attemptCallback.onError(new IOException("invalid googleInlineUrl"));
                return;
            }

            CommonParameter parameter = new CommonParameter(inlineApiUrl);


            parameter.addBody("target_package", targetPackage);
            parameter.addBody("caller_package", mainPackageName);
            parameter.addBody("click_through", clickId);


            final String fullUrl = parameter.getFullUrl();
            final String requestBody = parameter.getStringBody();


            // Test mode skips the request queue and sends fullUrl and requestBody through the
            // per-call client.
            if (isTest) {
                // 直接 OkHttp 请求
                OkHttpDirectRequester.buildCall(
                        fullUrl,
                        requestBody,
                        client,
                        1, new InlineApiConverter(), new ForwardingCallback(attemptCallback));
                return;
            }
            InlineApiRequest request = new InlineApiRequest(context, parameter, new InlineApiListener(attemptCallback));
            // Non-test requests go on the setting queue, not the campaign queue that bid requests
            // use.
            Networking.getSettingRequestQueue().add(request);
        } catch (Throwable t) {
            // Any Throwable during setup is logged and reported through onError, so callers deal
            // with a single error path.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "InlineApiHelper request once failed", t);
            attemptCallback.onError(t);
        }
    }
}
