package com.vallania.sdk.base.network;

import java.io.IOException;

import org.json.JSONException;

/**
 * Response parser for an http response.
 *
 */
public interface ResponseParser {
    Object parse(com.vallania.sdk.okhttp3.Response response) throws HttpStatusException, IOException, JSONException;
}
