/*
 * Volley error that carries an SDK reason code and, when known, an HTTP status, and renders both
 * in toString. Each constructor sets errorCode and httpStatus its own way. The single-int and
 * NetworkResponse forms mean no fill with a status. The (int, CampaignInfo) form reads the int as
 * a reason code. The message and cause forms default to UNSPECIFIED unless a code is given.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.campaign.CampaignInfo;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.VolleyError;

public final class HttpStatusException extends VolleyError {

    public final int errorCode; //错误码

    /**
     * Null when the constructor received no status; toString then falls back to the attached
     * network response, or -1.
     */
    public final Integer httpStatus;

    /**
     * The int here is an HTTP status: new HttpStatusException(204) gives NO_FILL with httpStatus
     * 204.
     */
    public HttpStatusException(int httpStatus){
        this.httpStatus = httpStatus;
        this.errorCode = HttpStatusException.NO_FILL;
    }
    public HttpStatusException(NetworkResponse response) {
        super(response);
        this.errorCode = HttpStatusException.NO_FILL;
        this.httpStatus = response != null ? response.statusCode : null;
    }

    public HttpStatusException(String msg, Throwable cause) {
        super(msg, cause);
        this.errorCode = HttpStatusException.UNSPECIFIED;
        this.httpStatus = null;
    }

    public HttpStatusException(String msg , int errorCode) {
        super(msg);
        this.errorCode = errorCode;
        this.httpStatus = null;
    }

    public HttpStatusException(int httpStatus, String msg) {
        super(msg);
        this.errorCode = HttpStatusException.UNSPECIFIED;
        this.httpStatus = httpStatus;
    }


    public HttpStatusException(Throwable cause,int errorCode) {
        super(cause);
        this.errorCode = errorCode;
        this.httpStatus = null;
    }

    /**
     * The CampaignInfo argument is not read. Passing (CampaignInfo) null selects this constructor,
     * so the int is taken as a reason code rather than an HTTP status.
     */
    public HttpStatusException(int errorCode, CampaignInfo ignored) {
        this.errorCode = errorCode;
        this.httpStatus = null;
    }

    public HttpStatusException() {
        super("No ads found for ad unit.");
        this.errorCode = HttpStatusException.NO_FILL;
        this.httpStatus = null;
    }

    /** SDK 内部失败原因码 */
    public static final int WARMING_UP = 1; // 预热失败
    public static final int NO_FILL = 2; // 无填充
    public static final int NO_FILL_ERROR = 3; // 广告位 ID不正确或不可用
    public static final int BLACK_DEVICE = 4;
    public static final int BAD_HEADER_DATA = 5;
    public static final int BAD_BODY = 6; // 广告物料数据解析
    public static final int TRACKING_FAILURE = 7; //跟踪故障
    public static final int UNSPECIFIED = 8; // 未指定
    public static final int TIME_OUT = 9; //超时
    public static final int TOO_SHORT = 10;


    /** HTTP status of the error's response, -1 when there is none. */
    public static int statusCodeOf(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    @Override
    public String toString() {
        String msg = "SDKNetworkError{" +
                "mReason=";

        // A code outside the constants above prints null as the reason.
        switch (errorCode) {
            case WARMING_UP:
                msg += "WARMING_UP";
                break;
            case NO_FILL:
                msg += "NO_FILL";
                break;
            case NO_FILL_ERROR:
                msg += "NO_FILL_ERROR_UNIT_ID";
                break;
            case BLACK_DEVICE:
                msg += "BLACK_DEVICE";
                break;
            case BAD_HEADER_DATA:
                msg += "BAD_HEADER_DATA";
                break;
            case BAD_BODY:
                msg += "BAD_BODY";
                break;
            case TRACKING_FAILURE:
                msg += "TRACKING_FAILURE";
                break;
            case UNSPECIFIED:
                msg += "UNSPECIFIED";
                break;
            case TIME_OUT:
                msg += "TIME_OUT";
                break;
            case TOO_SHORT:
                msg += "TOO_SHORT";
                break;
            default:
                msg += "null";
                break;
        }

        // Example: new HttpStatusException(HttpStatusException.TOO_SHORT, (CampaignInfo) null)
        // with no network response attached gives SDKNetworkError{mReason=TOO_SHORT,
        // httpStatus=-1}.
        msg += ", httpStatus=" + ((this.httpStatus != null) ? this.httpStatus : statusCodeOf(this)) + '}';

        return msg;
    }
}
