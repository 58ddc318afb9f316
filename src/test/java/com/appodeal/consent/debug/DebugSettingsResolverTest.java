/*
 * Checks resolveSettings in four cases, using EEA geography and one listed device id, ab12. A
 * release build ignores the settings. An emulator gets the geography whatever its id. A real
 * device gets it when its id matches regardless of case. An unlisted device comes back as
 * UnregisteredDevice with its own id.
 */
package com.appodeal.consent.debug;

import static org.junit.Assert.assertEquals;

import com.appodeal.consent.ConsentDebugGeography;
import com.appodeal.consent.ConsentDebugSettings;

import org.junit.Test;

import java.util.Collections;

public class DebugSettingsResolverTest {
    private final ConsentDebugSettings settings = new ConsentDebugSettings(ConsentDebugGeography.EEA, Collections.singletonList("ab12"));

    @Test
    public void releaseBuildsIgnoreTheSettingsAndEmulatorsOrListedDevicesApplyTheGeography() {
        assertEquals(ReleaseBuildDebugState.INSTANCE, DebugSettingsResolverKt.resolveSettings(settings, false, () -> true, () -> "ab12"));
        assertEquals(new ActiveDebugGeography(ConsentDebugGeography.EEA), DebugSettingsResolverKt.resolveSettings(settings, true, () -> true, () -> "x"));
        assertEquals(new ActiveDebugGeography(ConsentDebugGeography.EEA), DebugSettingsResolverKt.resolveSettings(settings, true, () -> false, () -> "AB12"));
        assertEquals(new UnregisteredDevice("cd34"), DebugSettingsResolverKt.resolveSettings(settings, true, () -> false, () -> "cd34"));
    }
}
