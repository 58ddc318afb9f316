package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.Response;

/**
 * 把 {@link ResponseHandler} 包装成 {@link ResponseParser} 的适配器。
 */
public final class ParserAdapter implements ResponseParser {

    public final ResponseHandler parser;

    public ParserAdapter(ResponseHandler parser) {
        this.parser = parser;
    }

    @Override
    public Object parse(Response response) {
        return parser.parse(response);
    }
}
