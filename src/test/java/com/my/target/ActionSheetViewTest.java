/*
 * Tests the host's action sheet and the battery provider under Robolectric. The sheet test selects
 * a radio item, which stores the selected action and enables the call-to-action button, then
 * closes the sheet. The menu test taps a list row and expects its action to reach the listener
 * given to the sheet. The battery test sends sticky ACTION_BATTERY_CHANGED broadcasts and reads
 * back the level as a percent string and the status.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.my.target.common.MyTargetConfig;
import com.my.target.common.menu.MenuAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** myTarget's action sheet, its menu list and the battery parameters. */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<MenuAction> actions = Arrays.asList(new MenuAction("Hide"), new MenuAction("Report"));
    /**
     * Every action reported by the sheet's listener lands here.
     */
    private final List<MenuAction> clicked = new ArrayList<>();

    @Test
    public void checkingAnActionEnablesTheButtonAndCloseEmptiesTheContainer() {
        FrameLayout container = new FrameLayout(activity);
        HostActionSheet sheet = new HostActionSheet(activity, actions, clicked::add);
        // An empty Presenter is enough to attach; attaching puts the sheet into the container,
        // which close empties again.
        sheet.attachTo(new Presenter() { }, container);
        // Two actions give two radio items, and with none selected the button stays disabled.
        assertEquals(2, sheet.items());
        assertFalse(sheet.ctaButton.isEnabled());
        assertNull(sheet.selectedAction);

        // Tapping index 1 selects "Report", which then enables the button.
        sheet.tap(1);
        assertSame(actions.get(1), sheet.selectedAction);
        assertTrue(sheet.ctaButton.isEnabled());
        // The button text comes from the host's getActionText override.
        assertEquals("Send", sheet.ctaButton.getText().toString());

        // Close goes to the host's dismiss, which calls release; the test expects the container to
        // have no children afterwards.
        sheet.tapClose();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aTappedMenuItemReportsItsAction() {
        HostActionSheet sheet = new HostActionSheet(activity, actions, clicked::add);
        FrameLayout parent = new FrameLayout(activity);
        // menu wires a MenuAdapter to the sheet's item click listener, so row taps reach the same
        // listener as the radio items.
        MenuAdapter adapter = sheet.menu(actions);

        // getView with a null convertView builds a new row; clicking it adds actions.get(1) to
        // clicked.
        adapter.getView(1, null, parent).performClick();
        assertEquals(Arrays.asList(actions.get(1)), clicked);
    }

    @Test
    public void batteryLevelIsAPercentOfTheScaleAndStatusIsAlwaysGiven() {
        BatteryInfoProvider provider = new BatteryInfoProvider();
        // Before any battery broadcast the provider returns no parameters at all.
        assertTrue(provider.collectBatteryInfo(new MyTargetConfig(), activity).isEmpty());

        // Level 37 on a scale of 50 gives 37 * 100 / 50 = 74, stored as the string "74"; the
        // status is passed through as "2".
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 37).putExtra("scale", 50).putExtra("status", 2));
        Map<?, ?> params = provider.collectBatteryInfo(new MyTargetConfig(), activity);
        assertEquals("74", params.get("bl"));
        assertEquals("2", params.get("bs"));

        // Without a level extra, "bl" is left out, while "bs" is still given, here "1" with no
        // status extra.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 50));
        params = provider.collectBatteryInfo(new MyTargetConfig(), activity);
        assertFalse(params.containsKey("bl"));
        assertEquals("1", params.get("bs"));
    }
}
