/*
 * Builds a ControlStyle from JSON, tolerating missing or bad fields. The anchor is normalized to a
 * known name or derived from top/bottom/left/right keywords, and sizes go through SizeValue.parse.
 * Margins are floored at 0, superview keeps only "ad" or "video", and ltr is forced to 0 or 1.
 */
package com.vallania.sdk.base.common.util;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * ControlStyle 构造器（解析上游字段）。
 */
public abstract class ControlStyleParser {

	/**
	 * Anchor names accepted as-is after trim and lowercasing.
	 */
	public static final HashSet<String> validAnchors = new HashSet<>();

	static {
		validAnchors.add("top");
		validAnchors.add("bottom");
		validAnchors.add("left");
		validAnchors.add("right");
		validAnchors.add("center");
		validAnchors.add("top_left");
		validAnchors.add("top_right");
		validAnchors.add("bottom_left");
		validAnchors.add("bottom_right");
	}

	/**
	 * 安全构建一份 ControlStyle，所有字段均容忍缺失 / 缺省。
	 */
	public static ControlStyle parseControlStyle(JSONObject o) {
		ControlStyle cs = new ControlStyle();
		if (o == null) {
			return cs;   // 全部默认
		}

		String anchorRaw = o.optString("anchor", null);
		String anchor = "bottom";
		if (!TextUtils.isEmpty(anchorRaw)) {
			// Lowercasing uses the default locale.
			String normalized = anchorRaw.trim().toLowerCase();
			if (validAnchors.contains(normalized)) {
				anchor = normalized;
			} else {
				// 尝试解析组合写法（top / bottom + left / right） -> 映射为 xx_xx 形式
				String vertical = null;
				String horizontal = null;
				// 需要一次性判断矛盾
				boolean hasTop = normalized.contains("top");
				boolean hasBottom = normalized.contains("bottom");
				boolean hasLeft = normalized.contains("left");
				boolean hasRight = normalized.contains("right");

				// 矛盾检测：同时声明 top+bottom 或 left+right
				boolean conflict = (hasTop && hasBottom) || (hasLeft && hasRight);
				if (!conflict) {
					// 分别取垂直、水平方向
					if (hasTop) {
						vertical = "top";
					} else if (hasBottom) {
						vertical = "bottom";
					}
					if (hasLeft) {
						horizontal = "left";
					} else if (hasRight) {
						horizontal = "right";
					}
					if (vertical != null && horizontal != null) {
						anchor = vertical + "_" + horizontal;
					} else if (vertical != null) {
						anchor = vertical;
					} else if (horizontal != null) {
						anchor = horizontal;
					}
				}
			}
		}
		cs.anchor = anchor;
		cs.width = SizeValue.parse(o.opt("w"));
		cs.height = SizeValue.parse(o.opt("h"));
		// A missing margin gives 0 and a negative one is clamped to 0.
		cs.marginTop = Math.max(0, o.optInt("marginTop", 0));
		cs.marginBottom = Math.max(0, o.optInt("marginBottom", 0));
		cs.marginLeft = Math.max(0, o.optInt("marginLeft", 0));
		cs.marginRight = Math.max(0, o.optInt("marginRight", 0));

		String superRaw = o.optString("superview", null);
		String finalSuper = null;
		if (!TextUtils.isEmpty(superRaw)) {
			String t = superRaw.trim().toLowerCase();
			// Any other superview value leaves the field null.
			if ("ad".equals(t) || "video".equals(t)) {
				finalSuper = t;
			}
		}
		cs.superview = finalSuper;

		// Any ltr other than exactly 1 becomes 0.
		cs.ltr = (o.optInt("ltr", 0) == 1) ? 1 : 0;
		if (o.has("visibility")) {
			// A present but non-numeric visibility makes optInt return 0.
			cs.visibility = o.optInt("visibility");
		}

		return cs;
	}

}
