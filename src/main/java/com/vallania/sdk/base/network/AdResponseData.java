/*
 * Mutable result of AdResponseParser.parse: server code, status, message, success flag, request id
 * and parsed ads.
 */
package com.vallania.sdk.base.network;

import java.util.ArrayList;

public final class AdResponseData {

    public int code;
    public int status;
    public String requestId = "";
    public String message = "";
    public int extraCode;
    public boolean success = false;
    public final ArrayList adResponses = new ArrayList<>();
}
