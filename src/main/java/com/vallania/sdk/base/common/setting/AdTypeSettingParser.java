package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.ResponseParser;
import com.vallania.sdk.okhttp3.i0;
import com.vallania.sdk.okhttp3.k0;

import java.io.IOException;

public final class AdTypeSettingParser implements ResponseParser {
    @Override
    public final Object parse(i0 response) throws HttpStatusException, IOException {
        int status = response.c;

        if (status < 200 || status > 299) {
            throw new HttpStatusException(
                    status,
                    ErrorCodeMessage.withCode(
                            status,
                            "AdTypeSetting unexpected response code "
                    )
            );
        }
        k0 body = response.g;
        if (body == null) {
            throw new IOException("AdTypeSetting empty response body");
        }

        String bodyString = body.j();
        return AdTypeSetting.parse(bodyString);
    }
}
