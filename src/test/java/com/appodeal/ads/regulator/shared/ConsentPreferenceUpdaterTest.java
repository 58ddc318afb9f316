/*
 * Runs ConsentPreferenceUpdater against one ConsentPreferences with a listed IAB key, a null key
 * and an unlisted key, then checks its update log. Only the listed key records anything: first the
 * common refresh, then its own name with the stored value 1.
 */
package com.appodeal.ads.regulator.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConsentPreferenceUpdaterTest {

    @Test
    public void aListedKeyRefreshesTheCommonConsentThenItsOwnValueAndOtherKeysNothing() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("iab", Context.MODE_PRIVATE);
        preferences.edit().putInt("IABTCF_gdprApplies", 1).apply();
        ConsentPreferences owner = new ConsentPreferences();

        new ConsentPreferenceUpdater("IABTCF_gdprApplies", owner, preferences).update();
        // A null key and an unlisted key must both leave the log unchanged.
        new ConsentPreferenceUpdater(null, owner, preferences).update();
        new ConsentPreferenceUpdater("IABTCF_Other", owner, preferences).update();

        assertEquals(Arrays.asList("common", "gdprApplies=1"), owner.getUpdates());
    }
}
