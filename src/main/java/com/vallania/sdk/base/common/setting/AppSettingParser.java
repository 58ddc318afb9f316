/*
 * Turns an HTTP response into AppSettings; only 2xx statuses with a body are parsed.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.ResponseParser;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import org.json.JSONException;

import java.io.IOException;

public final class AppSettingParser implements ResponseParser {
    @Override
    public final Object parse(Response response) throws HttpStatusException, IOException, JSONException {
        int status = response.code();
        // For example, 204 passes this check, while 304 or 500 throws HttpStatusException carrying
        // the code.
        if (status < 200 || status > 299) {
            throw new HttpStatusException(status, "AppSetting unexpected response code " + status);
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("AppSetting empty response body");
        }
        // body.string reads the whole body at once; errors from AppSettings.parse propagate to the
        // caller.
        return AppSettings.parse(body.string());
    }
}
