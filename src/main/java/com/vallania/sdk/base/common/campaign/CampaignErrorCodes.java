package com.vallania.sdk.base.common.campaign;

import com.vallania.sdk.base.network.HttpStatusException;

/**
 * Maps the reason code of a failed ad request (HttpStatusException) to the kind of load error the
 * host gets: 1 no fill (20105), 2 placement not found (20107), 3 blocked device (20110), 5 answer
 * not parsable (20115), 8 server message (20104), 9 time out (20114), 0 any other (20108).
 */
public abstract class CampaignErrorCodes {

    public static int toErrorType(int reason) {
        switch (reason) {
            case HttpStatusException.NO_FILL:
                return 1;
            case HttpStatusException.NO_FILL_ERROR:
                return 2;
            case HttpStatusException.BLACK_DEVICE:
                return 3;
            case HttpStatusException.BAD_HEADER_DATA:
            case HttpStatusException.BAD_BODY:
                return 5;
            case HttpStatusException.UNSPECIFIED:
                return 8;
            case HttpStatusException.TIME_OUT:
                return 9;
            default:
                return 0;
        }
    }
}
