/*
 * Tests the mute state manager: an update from an AdMutedStateUpdate sets the state, and each
 * observer receives each new state in order.
 */
package com.renlarix.sdk.state.mute;

import static org.junit.Assert.assertEquals;

import com.renlarix.sdk.storyboard.AdMutedStateUpdate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mute state: an update sets muted, keeps the source and tells each observer. */
public class AdMuteStateManagerTest {

    @Test
    public void updateMutesKeepsTheSourceAndTellsTheObservers() {
        AdMuteStateManager manager = new AdMuteStateManager();
        List<AdMutedState> seen = new ArrayList<>();
        // The observer sees every state the manager publishes.
        manager.addObserver(seen::add);

        manager.update(new AdMutedStateUpdate(true));
        // An update carrying only the flag yields source APP_USER.
        AdMutedState muted = new AdMutedState(true, AdMutedStateSource.APP_USER);
        assertEquals(muted, manager.getState());
        manager.update(new AdMutedStateUpdate(false));
        // The observer got exactly one state per update, in order, and none when it was added.
        assertEquals(Arrays.asList(muted, new AdMutedState(false, AdMutedStateSource.APP_USER)), seen);
    }
}
