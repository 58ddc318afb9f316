/*
 * Lets an AdLoader act as a response parser by handing each OkHttp response directly to its
 * parseResponse method.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.Response;

/**
 * 把 {@link AdLoader} 包装成 {@link ResponseParser} 的适配器。
 */
public final class ParserAdapter implements ResponseParser {

    public final AdLoader parser;

    public ParserAdapter(AdLoader parser) {
        this.parser = parser;
    }

    @Override
    public Object parse(Response response) {
        return parser.parseResponse(response);
    }
}
