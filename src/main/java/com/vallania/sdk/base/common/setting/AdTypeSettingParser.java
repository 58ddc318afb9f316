/*
 * Turns an HTTP response into an AdTypeSetting. A non-2xx status or a missing body becomes an
 * exception; otherwise the body text is parsed by AdTypeSetting.parse.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.ResponseParser;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;

public final class AdTypeSettingParser implements ResponseParser {
    @Override
    public final Object parse(Response response) throws HttpStatusException, IOException, JSONException {
        int status = response.code();

        // Only codes 200 through 299 pass. A 304 or a 500 throws HttpStatusException carrying the
        // code, so callers can read the status.
        if (status < 200 || status > 299) {
            throw new HttpStatusException(
                    status,
                    LogMessages.concat(
                            status,
                            "AdTypeSetting unexpected response code "
                    )
            );
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("AdTypeSetting empty response body");
        }

        // string() reads the whole body into memory before parsing. JSON errors from parse
        // propagate as JSONException.
        String bodyString = body.string();
        return AdTypeSetting.parse(bodyString);
    }
}
