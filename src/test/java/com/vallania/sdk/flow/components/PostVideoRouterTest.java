package com.vallania.sdk.flow.components;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The post-video router's choice of what follows the video: the first end card of the ad's
 * ec_list whose resources are there, else the companion's web end card when its web view is
 * ready, else end card 1 when the ad's image is cached, else end card 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PostVideoRouterTest {

    static final String EC_LIST = "\"ec_list\":[{\"type\":\"native\",\"scene\":\"endcard1_display\",\"template_id\":2602},"
            + "{\"type\":\"native\",\"scene\":\"endcard2_display\",\"template_id\":2603}]";
    static final String COMPANION = "\"video_response\":{\"companion\":{\"end_card_template_url\":\"https://example.com/ec.html\"}}";

    /** Runs the router after the video of the ad; a companion's web view answers ready or not. Returns the scene it dispatches. */
    static String route(String adFields, boolean webViewReady) {
        List<String> dispatched = new CopyOnWriteArrayList<>();
        ComponentContext context = new ComponentContext();
        context.componentState = new ComponentState() {
            @Override
            public void dispatch(String event, Object data) {
                dispatched.add(event);
            }
        };
        context.put("show_ad", AdResponse.toAdResponse("{\"ad_type\":\"reward\"," + adFields + "}"));
        // as the video's first frame does, when the companion's web view starts loading
        context.put("web_view_load_start_time", SystemClock.elapsedRealtime());
        AdViewHost webView = (AdViewHost) Proxy.newProxyInstance(AdViewHost.class.getClassLoader(), new Class<?>[]{AdViewHost.class},
                (proxy, method, args) -> method.getName().equals("isImpressionReady") ? webViewReady
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        new PostVideoRouterComponent().execute(context, new MainThreadCallback(new IComponent.ComponentCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onIntermediateState(ApiParams params) {
                if ("get_web_view".equals(params.name)) {
                    params.resultCallback.onResult("@{WebView.getWebView()}", webView);
                }
            }

            @Override
            public void onError(ComponentError error) {
                dispatched.add("error " + error.getErrorCode());
            }
        }), new JSONObject());
        SdkTestHost.await(() -> !dispatched.isEmpty());
        return dispatched.get(0);
    }

    @Test
    public void routerPicksTheEndCardWhoseResourcesAreThere() throws Exception {
        SdkTestHost.initialize("router-key", VallaniaLog.LogLevel.NONE, false);
        String image = SdkTestHost.server().baseUrl() + "/media/router.png";
        String body = "\"json_body\":{\"image_url\":\"" + image + "\"}";

        // the image of end card 1 (2602) is not cached yet
        assertEquals("endcard2_display", route(EC_LIST + "," + body, false));
        assertEquals("endcard2_display", route(body, false));
        assertEquals("vast_companion", route(COMPANION + "," + body, true));

        FileDownloadManager.downloadFile(image, null);
        SdkTestHost.await(() -> FileCache.isCached(image));
        assertEquals("endcard1_display", route(EC_LIST + "," + body, false));
        assertEquals("endcard1_display", route(body, false));
        assertEquals("endcard1_display", route(COMPANION + "," + body, false));
        assertEquals("endcard2_display", route("\"json_body\":{}", false));
    }
}
