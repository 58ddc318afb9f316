/*
 * Checks an ad response taken from the flow context against rules in the component's JSON config,
 * running in the background as the "ad_response_verify" step. execute reads "adResponse" from the
 * context and passes it, with the config, to verifyAdResponse. verifyAdResponse picks a rule array
 * through getVerifyRules and walks it in order, either resolving dotted field paths by reflection
 * or invoking one of the private check methods by name. On failure, tracking events are posted and
 * handleVerifyError marks loading finished, drops the response from the context and reports the
 * error. On a pass, the response is inserted through the database provider, and the callback
 * completes once that provider answers.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.common.util.CommonUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.DatabaseApiProvider;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：校验 adResponse
 *
 * 校验配置格式：
 * {
 *   "verifyFields": {
 *     "<广告类型>": [ { "type": "field", "field": "a.b", "required": true, "equals": ... } ],
 *     "default": [ { "type": "custom", "method": "...", "args": {...}, "expected": ... } ]
 *   }
 * }
 * verifyFields 也可以直接是规则数组。
 */
@SceneComponent(threadMode = SceneComponent.ThreadMode.BACKGROUND, value = "ad_response_verify")
public class AdResponseVerifyComponent extends BaseComponent {


    /**
     * Set by execute on each run and read by verifyAdResponse when it posts filter events, so
     * verifyAdResponse relies on execute having stored the context here first; its own context
     * parameter is only passed on to custom checks.
     */
    public ComponentContext flowContext;

    /**
     * 根据广告类型获取对应的验证规则
     */
    public static JSONArray getVerifyRules(String adType, JSONObject fieldsObj) {
        try {
            // Lookup order is: a key equal to the ad type, then "default", then a bare array. For
            // example, with verifyFields {"A":[r1],"default":[r2]}, ad type "A" yields [r1] and
            // any other type yields [r2]. An object with neither key yields null, which callers
            // treat as having no rules.
            if (fieldsObj.has("verifyFields")) {
                Object verifyFieldsObj = fieldsObj.get("verifyFields");

                // 格式1：按广告类型分组
                if (verifyFieldsObj instanceof JSONObject) {
                    JSONObject verifyFields = (JSONObject) verifyFieldsObj;
                    
                    // 先尝试获取对应广告类型的规则
                    if (verifyFields.has(adType)) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 找到广告类型特定验证规则: " + adType);
                        // If the matching entry is not an array, getJSONArray throws and the catch
                        // returns null; "default" is not tried in that case.
                        return verifyFields.getJSONArray(adType);
                    }
                    
                    // 没有则使用默认规则
                    if (verifyFields.has("default")) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用默认验证规则");
                        return verifyFields.getJSONArray("default");
                    }
                }
                
                // 格式2：直接是数组
                if (verifyFieldsObj instanceof JSONArray) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用默认数组格式验证规则");
                    return (JSONArray) verifyFieldsObj;
                }
            }
        } catch (Exception e) {
            // Any exception here, including one from a null fieldsObj, ends in a null return
            // rather than a thrown error.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [AdResponseVerifyComponent] 获取验证字段配置异常", e);
        }
        return null;
    }

    /**
     * Turns the verification outcome into the callback. A false result or any thrown exception
     * reports error 20105 through handleVerifyError. A pass completes the callback only after the
     * database provider answers.
     */
    @Override
    public final void execute(ComponentContext context, MainThreadCallback callback, JSONObject jsonObject) {
        try{
            VallaniaLog.logDuration(32);
            // Both fields are set before verifyAdResponse runs, because it reads flowContext when
            // posting tracking events.
            this.config = jsonObject;
            this.flowContext = context;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] start");
            // A missing entry gives null, which verifyAdResponse rejects. A value of another type
            // throws ClassCastException, which the catch below reports as a verification failure.
            AdResponse adResponse = (AdResponse) context.get("adResponse");

            // 校验 adResponse 的各种字段
            if (!verifyAdResponse(jsonObject, adResponse, context)) {
                // This lifecycle event is posted for every false result, alongside any per-rule
                // "m_campaign_filtered" event that verifyAdResponse has already posted.
                TrackManager.getInstance().postEvent(
                        new TrackEventData(adResponse, context, "load_lifecycle")
                                .addParam("site", "ad_verify_failed")
                );
                handleVerifyError(callback, context, ComponentError.createCustomInternalMsg(20105, "adResponse verification failed"));
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验通过");
            VallaniaLog.logDuration(33);
            ApiProviderManager manager = ApiProviderManager.getInstance();
            // The provider is created on first use and kept on the manager singleton, so later
            // runs reuse it.
            if (manager.databaseProvider == null) {
                manager.databaseProvider = new DatabaseApiProvider();
            }
            // onResult ignores the bean it receives, so the callback completes whatever the insert
            // reports.
            manager.databaseProvider.execute(
                    "insert",
                    adResponse,
                    null,
                    context,
                    true,
                    new ApiResultCallback() {
                        @Override
                        public void onResult(Object bean) {
                            VallaniaLog.logDuration(34);
                            callback.onComplete();
                        }
                    }
            );
        } catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("[AdResponseVerifyComponent] 校验异常 :", e));
            // The exception message is appended so the reported error keeps its cause.
            handleVerifyError(callback, context, ComponentError.createCustomInternalMsg(20105, "adResponse verification failed " + e.getMessage()));
        }
    }

    /**
     * 处理校验错误：标记加载结束，移除 adResponse 并回调失败结果
     */
    public final void handleVerifyError(MainThreadCallback callback,ComponentContext context,ComponentError error) {
        try{
            // The context is updated before the result is reported, so whatever handles the
            // failure sees the status "finish" and no "adResponse" entry.
            context.put("load_campaign_status", "finish");
            context.remove("adResponse");
            onComponentResult(callback, false, error, context);
        } catch (Exception e1){
            // If any of these steps throws, the error is only logged here.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] handleAdVerifyError Failed: " + error);
        }
    }

    /**
     * 按配置校验 adResponse
     * adResponse 为空时返回 false；配置为空或没有 verifyFields 时直接返回 true
     * @param config 组件配置
     * @param adResponse 广告响应
     * @return true表示校验通过，false表示校验失败
     */
    public final boolean verifyAdResponse(JSONObject config, AdResponse adResponse, ComponentContext context) {
        // Because a null response is rejected here, the custom checks invoked below always receive
        // a non-null adResponse.
        if (adResponse == null) {
            return false;
        }
        if (config == null || !config.has("verifyFields")) {
            return true;
        }

        try {
            // 获取广告类型
            String adType = adResponse.getAdType();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 广告类型: " + adType);

            // 获取验证规则（支持按广告类型分组或使用默认规则）
            JSONArray verifyRules = getVerifyRules(adType, config);
            // A config whose verifyFields matches no key, or is neither an object nor an array,
            // lets every response pass.
            if (verifyRules == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 未找到验证规则，跳过验证");
                return true;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 使用验证规则，规则数量: " + verifyRules.length());

            // Rules run in array order, and the first failing rule returns false. An entry that is
            // not a JSON object, a field rule without "field", or a custom rule without "method"
            // throws, and the catch at the end turns that into false.
            for (int i = 0; i < verifyRules.length(); i++) {
                JSONObject rule = verifyRules.getJSONObject(i);
                // A rule without "type" is treated as a field rule.
                String type = rule.optString("type", "field");
                
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 开始校验规则, index=" + i + ", type=" + type + ", rule=" + rule);
                
                if ("field".equals(type)) {
                    // 字段校验（支持按 . 分隔的嵌套字段路径，遇到字符串、Map 或数组时停止）
                    String field = rule.getString("field");
                    Object value = null;
                    try {
                        if (!TextUtils.isEmpty(field)) {
                            // The path is walked segment by segment: for "a.b", the code reads the
                            // declared field a of the response's class, then the declared field b
                            // of that value's class. getDeclaredField only sees fields declared on
                            // the runtime class itself, so an inherited or misspelled field throws
                            // and the value becomes null.
                            String[] fields = field.split("\\.");
                            value = adResponse;
                            for (int j = 0; j < fields.length; j++) {
                                if (value == null) break;
                                String f = fields[j];
                                // Once the walk reaches a String, Map or array, the remaining
                                // segments are ignored and that value is checked as it is. For
                                // example, if a is a String, "a.b" yields the string a. A null
                                // part way along stops the walk with null.
                                if (value instanceof String || value instanceof Map || CommonUtils.isArray(value)) {
                                    break;
                                }
                                Field fieldObj = value.getClass().getDeclaredField(f);
                                fieldObj.setAccessible(true);
                                value = fieldObj.get(value);
                            }
                        } else {
                            value = null;
                        }
                    } catch (Exception e) {
                        value = null;
                    }

                    // required and equals are independent checks: a rule may use either or both,
                    // and a field rule with neither always passes.
                    boolean required = rule.optBoolean("required", false);
                    
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] field校验项, index=" + i + ", field=" + field + ", value=" + value + ", required=" + required + ", hasEquals=" + rule.has("equals"));
                    
                    // Required rejects null, an empty string, and any value that
                    // CommonUtils.isArray accepts but isNonEmptyArray rejects. Any other value,
                    // such as an empty Map or the number 0, passes.
                    if (required) {
                        if (value == null) {
                            String msg = "field校验失败，field：" + field;
                            TrackManager.getInstance().postEvent(
                                    new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered")
                                            .addParam("filter_reason", msg)
                            );
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field required校验失败, index=" + i + ", field=" + field + ", value=" + value);
                            return false;
                        } else if (value instanceof String && ((String) value).isEmpty()) {
                            String msg = "field校验失败，field：" + value;
                            TrackManager.getInstance().postEvent(
                                    new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered")
                                            .addParam("filter_reason", msg)
                            );
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field required校验失败, index=" + i + ", field=" + field + ", value=" + value);
                            return false;
                        } else if (CommonUtils.isArray(value) && !CommonUtils.isNonEmptyArray(value)) {
                            String msg = "field array校验失败，field：" + value;
                            TrackManager.getInstance().postEvent(
                                    new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered")
                                            .addParam("filter_reason", msg)
                            );
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field array required校验失败, index=" + i + ", field=" + field + ", value=" + value);
                            return false;
                        } else {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] field required校验通过, index=" + i + ", field=" + field + ", value=" + value);
                        }
                    }

                    // 如果配置了equals，则校验字段值是否等于指定值
                    if (rule.has("equals")) {
                        Object expect = rule.get("equals");
                        // Both sides are compared as text, so their types need not match: an
                        // Integer 3 matches equals 3 or "3", and Boolean true matches "true". A
                        // null value always fails equals, even when the rule is not required.
                        if (value == null || !value.toString().equals(expect.toString())) {
                            String msg = "field校验失败，field：" + value;
                            TrackManager.getInstance().postEvent(
                                    new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered")
                                            .addParam("filter_reason", msg)
                            );
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：field equals校验失败, index=" + i + ", field=" + field + ", expected=" + expect + ", value=" + value);
                            return false;
                        } else {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] field equals校验通过, index=" + i + ", field=" + field + ", expected=" + expect + ", value=" + value);
                        }
                    }
                    
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] field规则校验通过, index=" + i + ", field=" + field + ", value=" + value);

                } else if ("custom".equals(type)) {

                    // The method name must match a method declared on the runtime class that takes
                    // (JSONObject, AdResponse, ComponentContext), such as the private checks
                    // below. If "args" is absent or not an object, null is passed.
                    String method = rule.getString("method");
                    JSONObject args = rule.optJSONObject("args");
                    Object result = null;

                    try{
                        // 使用反射调用自定义校验逻辑
                        Method customMethod = this.getClass().getDeclaredMethod(
                                method, JSONObject.class, AdResponse.class,ComponentContext.class
                        );
                        // Any lookup or invocation failure is only logged and leaves result null,
                        // which makes the rule fail below.
                        result = customMethod.invoke(this, args, adResponse,context);
                    }catch (Exception e){
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdResponseVerifyComponent] invokeCustomCheck Failed: ", e));
                    }

                    // 判断custom校验结果是否等于expected（未配置时期望为true）
                    Object expected = rule.has("expected") ? rule.get("expected") : true;
                    // expected defaults to true and both sides are compared as text. So a check
                    // returning true passes a rule with no "expected", while a rule with expected
                    // false passes only when the check returns false.
                    if (result == null || !result.toString().equals(expected.toString())) {
                        String msg = "custom verification failed,Because expected failed! method=" + method;
                        TrackManager.getInstance().postEvent(
                                new TrackEventData(adResponse, this.flowContext, "m_campaign_filtered")
                                        .addParam("filter_reason", msg)
                        );
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 校验失败：custom校验失败, index=" + i + ", method=" + method + ", args=" + args + ", expected=" + expected + ", result=" + result);
                        return false;
                    } else {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] custom规则校验通过, index=" + i + ", method=" + method + ", args=" + args + ", expected=" + expected + ", result=" + result);
                    }
                } else {
                    // An unknown rule type is skipped rather than failed, so it cannot reject a
                    // response.
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] 未知校验规则类型，跳过, index=" + i + ", type=" + type + ", rule=" + rule);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [AdResponseVerifyComponent] 验证过程异常", e);
            return false;
        }
        return true;
    }

    /**
     * 自定义校验：是否已安装应用，当前总是返回 false
     */
    private boolean isAppInstalled(JSONObject args, AdResponse adResponse, ComponentContext context) {
        // 获取 CacheUtils 中的 cache 值
        ConcurrentHashMap cache = CacheUtils.cacheMap;
        // The result does not depend on args, the response or the context, so a custom rule naming
        // this method passes only when its "expected" is false.
        return false;
    }

    /**
     * 解压类验证：校验 hybridTemplate.htmlZipUrl 是否不为空
     * hybridTemplate 不存在时直接返回 true（跳过校验）
     * 
     * @param args 参数配置
     * @param adResponse 广告响应
     * @param flowContext 组件上下文
     * @return true表示校验通过，false表示校验失败
     */
    private boolean verifyHybridTemplateHtmlZipUrl(JSONObject args, AdResponse adResponse, ComponentContext flowContext) {
        // 如果hybridTemplate不存在，则直接返回true（跳过校验）
        HybridTemplate hybridTemplate = adResponse.getHybridTemplate();
        // Unlike verifyVideoMediaRequirement, a missing template here counts as a pass.
        if (hybridTemplate == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] verifyHybridTemplateHtmlZipUrl skip, ctaTemplate is null");
            return true;
        }
        String htmlZipUrl = hybridTemplate.htmlZipUrl;
        if (TextUtils.isEmpty(htmlZipUrl)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] verifyHybridTemplateHtmlZipUrl failed, htmlZipUrl is empty");
            return false;
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdResponseVerifyComponent] verifyHybridTemplateHtmlZipUrl success, htmlZipUrl is not empty, htmlZipUrl = ", htmlZipUrl));
            return true;
        }
    }

    /**
     * 校验素材是否满足要求：
     * 解压类要求 hybridTemplate.htmlZipUrl 不为空；
     * 非解压类要求 mediaFile 不为空。
     */
    private boolean verifyVideoMediaRequirement(JSONObject args, AdResponse adResponse, ComponentContext flowContext) {
        if (adResponse == null) {
            return false;
        }

        // When HybridAdPolicy.isHybridTemplate accepts the response, a missing template or empty
        // htmlZipUrl fails, and mediaFile is not consulted.
        if (HybridAdPolicy.isHybridTemplate(adResponse)) {
            HybridTemplate hybridTemplate = adResponse.getHybridTemplate();
            boolean zipOk = hybridTemplate != null && !TextUtils.isEmpty(hybridTemplate.htmlZipUrl);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] verifyVideoMediaRequirement webOnly zipOk=" + zipOk);
            return zipOk;
        }
        // Non-hybrid responses need a non-empty getMediaFile(); null or "" fails, and htmlZipUrl
        // is not consulted.
        boolean isMediaFileEmpty = TextUtils.isEmpty(adResponse.getMediaFile());
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdResponseVerifyComponent] verifyVideoMediaRequirement mediaFile empty=" + isMediaFileEmpty);
        return !isMediaFileEmpty;
    }
}
