/*
 * Static Android helpers. They put a view or an ad activity's window into sticky immersive
 * full-screen mode, check whether a package is installed (falling back to the SDK-held context),
 * and test whether an object is any Java array or a non-empty one.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.atomic.AtomicLong;

public abstract class CommonUtils {

	public static final int ZERO = 0;
	private static final AtomicLong AD_GENERATOR = new AtomicLong(1);
	
	/**
	 * Applies the flags once with no listener, unlike hideNavigationBar; view must be non-null.
	 */
	public static void setImmersiveMode(View view) {
		view.setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE |			// 布局保持稳定，不因系统栏显隐而重新计算
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |// 布局延伸到导航栏区域
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |		// 隐藏导航栏
			View.SYSTEM_UI_FLAG_FULLSCREEN |			// 全屏模式，隐藏状态栏
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY		// 粘性沉浸模式，系统栏滑出后自动隐藏
		);
	}

	/**
	 * 让广告Activity进入沉浸式状态，隐藏导航栏和状态栏
	 */
	public static void hideNavigationBar(DravivanInnerActivity ad){
		try {
			Window window = ad.getWindow();
			if (window == null) {
				return;
			}
			final View decorView = window.getDecorView();
			int hideNavigationBar = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏区域
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
					| View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(hideNavigationBar);

			// Re-applies the same flags whenever system UI visibility changes, so the bars are
			// hidden again after they are revealed; this replaces any listener already set on the
			// decor view.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int i) {
					decorView.setSystemUiVisibility(hideNavigationBar);
				}
			});
		} catch (Exception e) {
			// Failures, such as from getWindow or getDecorView, are logged and not rethrown.
			VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
				LogMessages.concat("    >> [Utils] hideNavigationBar Failed: ", e));
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			if (context == null) {
				// A null context falls back to the context held by SdkContextHolder; if that is
				// also null the answer is false.
				context = SdkContextHolder.getInstance().getContext();
			}
			if (context == null) {
				return false;
			}
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			// An absent package makes getPackageInfo throw NameNotFoundException, which is caught
			// below and turns into false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return false;
	}

	/**
	 * 判断 obj 是否为任意数组类型（Object[] / int[] / double[] / ...）。
	 */
	public static boolean isArray(Object o) {
		// Object[] matches arrays of any reference type, including nested arrays; the other checks
		// cover all eight primitive array types, and null gives false.
		return (o instanceof Object[])
				|| (o instanceof int[])
				|| (o instanceof double[])
				|| (o instanceof float[])
				|| (o instanceof long[])
				|| (o instanceof boolean[])
				|| (o instanceof char[])
				|| (o instanceof byte[])
				|| (o instanceof short[]);
	}

	/**
	 * 判断 obj 是否为非空数组（长度 > 0）。
	 */
	public static boolean isNonEmptyArray(Object o) {
		try {
			// Each cast runs only after its matching instanceof; null or a non-array falls through
			// to false.
			if (o instanceof Object[]) return ((Object[]) o).length > 0;
			if (o instanceof int[]) return ((int[]) o).length > 0;
			if (o instanceof double[]) return ((double[]) o).length > 0;
			if (o instanceof float[]) return ((float[]) o).length > 0;
			if (o instanceof long[]) return ((long[]) o).length > 0;
			if (o instanceof boolean[]) return ((boolean[]) o).length > 0;
			if (o instanceof char[]) return ((char[]) o).length > 0;
			if (o instanceof byte[]) return ((byte[]) o).length > 0;
			if (o instanceof short[]) return ((short[]) o).length > 0;
		} catch (Exception ignored) {
		}
		return false;
	}
}
