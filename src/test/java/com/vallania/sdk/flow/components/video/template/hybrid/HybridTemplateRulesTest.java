/*
 * Checks three things the hybrid template's page rests on, with the SDK initialised against the
 * test ad server. Template zips unpack with their inner paths kept and a single top folder
 * dropped. HybridPageLoader replaces each ZMAT_ placeholder in index.html and loads the page under
 * a per-ad base URL. getRequest calls through the page bridge reach the server and keep their JSON
 * result under a cache key.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.StringUtils;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridEndcardBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.MethodRegistry;
import com.vallania.sdk.flow.context.ComponentContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adserver.AdServer;

/** The rules the hybrid template's page rests on: its zip, its placeholders, its requests. */
@RunWith(RobolectricTestRunner.class)
public class HybridTemplateRulesTest {

    private AdServer server;

    /**
     * The app key "rules-key" comes back as app_id "app-rules-key", which is the form the ad
     * server builds from the key it is sent.
     */
    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("rules-key", VallaniaLog.LogLevel.NONE, false);
    }

    /**
     * Even-position arguments are entry paths and each following one is that entry's UTF-8 text,
     * so zip("a/b.txt", "x") holds one entry. Closing the stream before returning writes the zip's
     * central directory, and without it the file could not be unpacked.
     */
    private static File zip(String... pathsAndTexts) throws Exception {
        File file = File.createTempFile("template", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < pathsAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(pathsAndTexts[i]));
                zip.write(pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void theZipKeepsItsPathsWithItsPageAtTheRootOrUnderOneFolder() throws Exception {
        // Every entry sits under "game/", so that folder is dropped and index.html and js/app.js
        // land directly in the returned dir.
        File folder = UnzipManager.instance.unzip(zip("game/index.html", "<html/>", "game/js/app.js", "go()"),
                "http://127.0.0.1/tpl/folder.zip").dir;
        assertTrue(new File(folder, "index.html").isFile());
        assertEquals("go()", Files.readString(new File(folder, "js/app.js").toPath()));
        File root = UnzipManager.instance.unzip(zip("index.html", "<html/>", "css/page.css", "p{}"),
                "http://127.0.0.1/tpl/root.zip").dir;
        assertTrue(new File(root, "index.html").isFile());
        assertEquals("p{}", Files.readString(new File(root, "css/page.css").toPath()));
        File config = Files.createTempDirectory("config").toFile(); // the flow config's zip, with its folder entry
        // Unlike the template unzip, config/flow.json is expected under the fixed name
        // ad_flow_config.json, and the empty "config/" entry must not stop it.
        StringUtils.unzip(zip("config/", "", "config/flow.json", "{}"), config);
        assertEquals("{}", Files.readString(new File(config, "ad_flow_config.json").toPath()));
    }

    @Test
    public void thePagePlaceholdersAreFilled() throws Exception {
        // {ZMAT_APP_SETTING} is filled from the app setting response, so the test waits for that
        // response before loading.
        SdkTestHost.await(() -> AppSettingHolder.instance.response.json.contains("app_id"));
        File dir = Files.createTempDirectory("page").toFile();
        Files.writeString(new File(dir, "index.html").toPath(), "app=`{ZMAT_APP_SETTING}`;type=`{ZMAT_ADTYPE_SETTING}`;"
                + "unit=`{ZMAT_UNIT_SETTING}`;local=`{ZMAT_LOCAL_SETTING}`;platform=`{ZMAT_PLATFORM}`;"
                + "offer=`{ZMAT_OFFER}`;flow='{ZMAT_CURRENT_FLOW}';again=`{ZMAT_OFFER}`");
        AdWebView web = new AdWebView(RuntimeEnvironment.getApplication());
        // The first argument comes back in the base URL, the supplier's text is the offer and
        // "endcard1" is the flow.
        new HybridPageLoader(12990001, () -> "{\"title\":\"</script>\"}", "1101", AdType.REWARDED_VIDEO, "endcard1", null)
                .loadAsync(dir, web, new HybridLoadListener(() -> null));
        // loadAsync returns before the page is loaded, so the test waits for the shadow WebView to
        // record loadDataWithBaseURL.
        SdkTestHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("https://cta.local/12990001/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // A placeholder in backquotes is replaced, backquotes included, by a raw JSON value, while
        // the flow keeps its single quotes and takes the plain name.
        assertFalse(page, page.contains("ZMAT_"));
        assertTrue(page, page.contains("app={\"app_id\":\"app-rules-key\""));
        assertTrue(page, page.contains("local={\"videoMute\":1};"));
        assertTrue(page, page.contains("platform={\"os\":\"android\",\"sdkv\":\"2.0.7.1\""));
        assertTrue(page, page.contains("offer={\"title\":\"\\u003C/script\\u003E\"};flow='endcard1';again={\"title\""));

        // an offer that is empty is filled as null
        new HybridPageLoader(1, () -> "", "1101", AdType.REWARDED_VIDEO, "video", null)
                .loadAsync(dir, web, new HybridLoadListener(() -> null));
        // The WebView still holds the first load's data, so the wait is for this load's own text,
        // with null unquoted.
        SdkTestHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("offer=null;flow='video'"));
    }

    @Test
    public void aPageRequestHandsBackItsResultAndKeepsItUnderItsCacheKey() throws Exception {
        ComponentContext context = new ComponentContext();
        AdWebView web = new AdWebView(RuntimeEnvironment.getApplication());
        HybridBridge bridge = new HybridBridge();
        bridge.webView = web;
        bridge.host = new HybridComponents(bridge, new HybridReadinessGuard((error, reason) -> { }, 3_000), null);
        bridge.registry = new MethodRegistry(new HybridEndcardBridge(context, null, null));
        web.addJavascriptInterface(bridge, "ZMATHybridBridge");
        HybridPage page = new HybridPage(null, web);
        page.post("onWebReady");

        // The url is URL-encoded because it carries its own ':' and '/'. The body field holds the
        // response text as a string, which is parsed again to read coins.
        JSONObject ok = new JSONObject(page.call("getRequest?type=get&cacheKey=a&url="
                + URLEncoder.encode(server.baseUrl() + "/page/reward.json", StandardCharsets.UTF_8)));
        assertTrue(ok.getBoolean("success"));
        assertEquals(200, ok.getInt("statusCode"));
        assertEquals(10, new JSONObject(ok.getString("body")).getInt("coins"));
        assertEquals(ok.toString(), page.call("getRequestResult?cacheKey=a"));

        // The 500 for /h5/broken is cleared right after this call, so the rest of the test reaches
        // the server normally.
        server.failPath("/h5/broken");
        JSONObject failed = new JSONObject(page.call("getRequest?type=get&cacheKey=b&url="
                + URLEncoder.encode(server.baseUrl() + "/h5/broken", StandardCharsets.UTF_8)));
        server.clearFailures();
        assertFalse(failed.getBoolean("success"));
        assertEquals(500, failed.getInt("statusCode"));
        assertEquals("http_500", failed.getString("error"));

        // a post sends the body the page wraps in {"body": ...}
        JSONObject posted = new JSONObject(page.call("getRequest?type=post&cacheKey=c&url="
                + URLEncoder.encode(server.baseUrl() + "/event", StandardCharsets.UTF_8) + "&params="
                + URLEncoder.encode("{\"body\":{\"data\":[{\"event_name\":\"h5_post\"}]}}", StandardCharsets.UTF_8)));
        assertTrue(posted.getBoolean("success"));
        // The ad server lists the event_name of each item posted to /event, so h5_post there shows
        // the inner object reached it as the request body.
        assertTrue(server.events().contains("h5_post"));

        // A file URL is refused with error blocked_url, a put type answers with code 104, and an
        // unknown cache key answers with error not_found.
        assertEquals("blocked_url", new JSONObject(page.call("getRequest?type=get&cacheKey=d&url=file%3A%2F%2F%2Fdata")).getString("error"));
        assertEquals(104, new JSONObject(page.call("getRequest?type=put&cacheKey=e&url=x")).getInt("code"));
        assertEquals("not_found", new JSONObject(page.call("getRequestResult?cacheKey=none")).getString("error"));
    }
}
