/*
 * Measures screen, content-view and status-bar sizes in pixels. getScreenWidth and getScreenHeight
 * query the default display through the context from SdkContextHolder, and return -1 when that
 * context or the window manager is missing or the query throws. getContentViewSize prefers the
 * laid-out content view, then WindowSizeUtils on API 30+, then getDisplaySize, which gives {0, 0}
 * when metrics are unusable. getStatusBarHeight reads a system dimen and returns 0 on failure.
 */
package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.vallania.sdk.base.common.SdkContextHolder;

public abstract class DisplayUtils {
    /**
     * Screen height
     * @return Screen height
     */
    public static int getScreenHeight(){
        int height = -1;
        try {
            Context context = SdkContextHolder.getInstance().getContext();
            if (context == null) {
                return height;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return height;
            }
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            // getRealSize includes areas taken by system bars, while the pre-API-17 getSize
            // fallback excludes them, so the same screen can report a smaller height on older
            // releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            height = size.y;
        } catch (Exception e) {
            return -1;
        }
        return height;
    }

    /**
     * Returns the display size from the activity's DisplayMetrics, or {0, 0} if unavailable.
     * @return int[] = {width, height} in pixels
     */
    public static int[] getDisplaySize(Activity activity) {
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Either dimension at 0 gives {0, 0}, the same result as a failure such as a null
            // activity.
            if (width > 0 && height > 0) {
                return new int[]{width, height};
            }
        } catch (Exception e) {
            // silently fail
        }
        return new int[]{0, 0};
    }

    /**
     * Screen width
     * @return Screen width
     */
    public static int getScreenWidth(){
        int width = -1;
        try {
            Context context = SdkContextHolder.getInstance().getContext();
            if (context == null) {
                return width;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return width;
            }
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            // The size follows the current rotation, so width and height swap when the device
            // turns.
            width = size.x;
        } catch (Exception e) {
            return -1;
        }
        return width;
    }

    /**
     * Returns the size of the activity's content view; if it is not laid out yet,
     * falls back to the window size (API 30+) or the display metrics.
     * @return int[] = {width, height} in pixels
     */
    public static int[] getContentViewSize(Activity activity) {
        try {
            View contentView = activity.findViewById(android.R.id.content);
            // Views report 0 size until their first layout pass, so a call made before layout
            // takes one of the fallbacks below.
            if (contentView != null && contentView.getWidth() > 0 && contentView.getHeight() > 0) {
                return new int[]{contentView.getWidth(), contentView.getHeight()};
            }
            if (Build.VERSION.SDK_INT >= 30) {
                return WindowSizeUtils.getWindowSize(activity);
            }
            return getDisplaySize(activity);
        } catch (Exception e) {
            // getDisplaySize catches its own failures, so this fallback does not throw; a null
            // activity ends as {0, 0}.
            return getDisplaySize(activity);
        }
    }

    /**
     * Status bar height
     * @return Status bar height
     */
    public static int getStatusBarHeight(){
        try{
            Resources systemResources = Resources.getSystem();
            // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize(0) then
            // throws, which the catch turns into 0; the value comes from system resources, not the
            // app's.
            int statusId = systemResources.getIdentifier("status_bar_height","dimen","android");
            int statusHeight = systemResources.getDimensionPixelSize(statusId);
            return statusHeight;
        }catch (Exception e){
            return 0;
        }
    }

}
