/*
 * Table test of CampaignErrorCodes.toErrorType: each HttpStatusException reason is mapped to the
 * int load-error type the host receives.
 */
package com.vallania.sdk.base.common.campaign;

import static org.junit.Assert.assertEquals;

import com.vallania.sdk.base.network.HttpStatusException;

import org.junit.Test;

/** Each reason an ad request fails for maps to the kind of load error the host gets. */
public class CampaignErrorCodesTest {

    @Test
    public void reasonsMapToTheirLoadErrors() {
        assertEquals(1, CampaignErrorCodes.toErrorType(HttpStatusException.NO_FILL));
        assertEquals(2, CampaignErrorCodes.toErrorType(HttpStatusException.NO_FILL_ERROR));
        assertEquals(3, CampaignErrorCodes.toErrorType(HttpStatusException.BLACK_DEVICE));
        assertEquals(5, CampaignErrorCodes.toErrorType(HttpStatusException.BAD_BODY));
        // BAD_BODY and BAD_HEADER_DATA both give 5, so several reasons can share one type.
        assertEquals(5, CampaignErrorCodes.toErrorType(HttpStatusException.BAD_HEADER_DATA));
        assertEquals(8, CampaignErrorCodes.toErrorType(HttpStatusException.UNSPECIFIED));
        assertEquals(9, CampaignErrorCodes.toErrorType(HttpStatusException.TIME_OUT));
        // TOO_SHORT is the one reason here that maps to 0.
        assertEquals(0, CampaignErrorCodes.toErrorType(HttpStatusException.TOO_SHORT));
    }
}
