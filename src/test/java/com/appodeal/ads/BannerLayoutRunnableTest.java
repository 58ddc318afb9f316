/*
 * Runs BannerLayoutRunnable twice on one AppodealUnityBannerView, with a different parent each
 * time. With -2 and 8, the first run gives its parent bottom, horizontally centred gravity. With
 * 40 and 120, the second run gives top-left gravity, keeps those values as offsets and replaces
 * the first container.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerLayoutRunnableTest {

    @Test
    public void anchoredModesGiveGravityAndOtherValuesBecomeOffsetsInANewContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppodealUnityBannerView bannerView = new AppodealUnityBannerView();
        FrameLayout first = new FrameLayout(activity);
        new BannerLayoutRunnable(bannerView, activity, 4, 320, -2, 8, first).run();
        // The first container is kept so the test can check afterwards that the second run
        // detached it.
        BannerContainerLayout old = bannerView.container;
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) first.getLayoutParams()).gravity);

        FrameLayout second = new FrameLayout(activity);
        new BannerLayoutRunnable(bannerView, activity, 4, 320, 40, 120, second).run();

        // The earlier container must have left its parent and been replaced by a new object, not
        // reused.
        assertNull(old.getParent());
        assertNotSame(old, bannerView.container);
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) second.getLayoutParams()).gravity);
        // Values other than the anchored modes are stored unchanged as the container's offsets.
        assertEquals(40, bannerView.container.horizontalOffset);
        assertEquals(120, bannerView.container.verticalOffset);
    }
}
