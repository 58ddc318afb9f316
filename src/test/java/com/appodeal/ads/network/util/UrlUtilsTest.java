/*
 * Checks that extractHost drops the scheme, port, path and query, and returns null for text that
 * is not a URI instead of throwing.
 */
package com.appodeal.ads.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void extractHostGivesTheHostOrNullForAStringThatIsNoUri() {
        assertEquals("a.example.com", UrlUtilsKt.extractHost("https://a.example.com:8443/p?q=1"));
        assertNull(UrlUtilsKt.extractHost("not a uri"));
    }
}
