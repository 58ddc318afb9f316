/*
 * Turns the HTTP response of a unit setting request into an AdUnitSetting, using the ad type the
 * parser was built with to parse the body.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.network.ResponseParser;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import java.net.HttpURLConnection;

public final class UnitSettingResponseParser implements ResponseParser {
    public final int adType;

    public UnitSettingResponseParser(int adType) {
        this.adType = adType;
    }

    @Override
    public Object parse(Response response) throws HttpStatusException, IOException, JSONException {
        int statusCode = response.code();
        // Any 2xx code is accepted; for example, 200 and 204 both go on to read the body. Codes
        // outside 200 to 299 throw HttpStatusException carrying the code.
        if (statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299) {
            ResponseBody body = response.body();
            // A missing body throws IOException instead of returning null, so callers see a
            // failure rather than an empty result.
            if (body != null) {
                // body.string() reads the whole body, and AdUnitSetting.parse builds the setting
                // for this ad type from that text.
                return AdUnitSetting.parse(this.adType, body.string());
            } else {
                throw new IOException("AdUnitSetting empty response body");
            }
        } else {
            String errorMessage = LogMessages.concat(statusCode, "AdUnitSetting unexpected response code ");
            throw new HttpStatusException(statusCode, errorMessage);
        }
    }
}
