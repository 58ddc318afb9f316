/*
 * Mutable layout description for one control: anchor, width and height SizeValues, four margins in
 * dp, a superview name, an ltr flag and an optional visibility. ControlStyleParser fills it and
 * AnchorLayoutUtils.computeBounds reads it.
 */
package com.vallania.sdk.base.common.util;

public final class ControlStyle {
	public String anchor;
	public SizeValue width;
	public SizeValue height;
	public int marginTop;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	public String superview;
	public int ltr;
	/**
	 * A null visibility means not given; the parser sets it only when the key is present.
	 */
	public Integer visibility;

	public ControlStyle() {
		// The default "bottom" matches the parser's fallback anchor.
		this.anchor = "bottom";
		this.ltr = 0;
	}

	/**
	 * Shallow copy: the width and height SizeValue objects are shared with the original.
	 */
	public ControlStyle copy() {
		ControlStyle c = new ControlStyle();
		c.anchor = this.anchor;
		c.width = this.width;
		c.height = this.height;
		c.marginTop = this.marginTop;
		c.marginBottom = this.marginBottom;
		c.marginLeft = this.marginLeft;
		c.marginRight = this.marginRight;
		c.superview = this.superview;
		c.ltr = this.ltr;
		c.visibility = this.visibility;
		return c;
	}

	@Override
	public String toString() {
		return "ControlStyle{" +
			"anchor='" + anchor + '\'' +
			", w=" + width +
			", h=" + height +
			", margin=[" + marginTop + "," + marginRight + "," + marginBottom + "," + marginLeft + "]" +
			", superview='" + superview + '\'' +
			", ltr=" + ltr +
			", visibility=" + visibility +
			'}';
	}
}
