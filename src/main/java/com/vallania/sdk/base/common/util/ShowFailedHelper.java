/*
 * Forwards an ad show failure to the component's state object as an "onShowError" dispatch. One
 * method builds a ComponentError from a code and a message; the other passes along an error it is
 * given. A null context or component state makes either method do nothing, and exceptions are
 * logged rather than thrown.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * Show失败统计工具
 * 负责在广告展示失败时统计错误信息
 */
public abstract class ShowFailedHelper {

    /**
     * 展示失败回调
     * 
     * @param componentContext 组件上下文
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    public static void reportShowErrorCode(ComponentContext componentContext, int errorCode, String errorMsg) {
        try {
            if (componentContext != null) {
                ComponentState componentState = componentContext.componentState;

                if (componentState != null) {
                    // The code and message are wrapped through createCustomMsg before the
                    // dispatch.
                    ComponentError error = ComponentError.createCustomMsg(errorCode, errorMsg);
                    componentState.dispatch("onShowError", error);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [ShowFailedHelper]  showFailed Failed: " + e);
        }
    }

    /**
     * The error is dispatched exactly as passed; this method does not check it for null.
     */
    public static void reportShowError(ComponentContext componentContext, ComponentError error) {
        try {
            if (componentContext != null) {
                ComponentState componentState = componentContext.componentState;

                if (componentState != null) {
                    componentState.dispatch("onShowError", error);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [ShowFailedHelper]  showFailed Failed: " + e);
        }
    }

}
