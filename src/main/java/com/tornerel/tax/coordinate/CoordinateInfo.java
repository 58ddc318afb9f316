/*
 * Holds seven string values, each with a getter and setter, and a toString that prints them all;
 * the fields are also public, so callers can read or set them without the accessors.
 */
package com.tornerel.tax.coordinate;

public class CoordinateInfo {
	public String downX;
	public String downY;
	public String upX;
	public String upY;
	public String clickTime;
	public String width;
	public String height;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getUpX() {
		return upX;
	}

	public void setUpX(String upX) {
		this.upX = upX;
	}

	public String getUpY() {
		return upY;
	}

	public void setUpY(String upY) {
		this.upY = upY;
	}
	
	/**
	 * String concatenation prints any unset field as null, and no field is parsed, so each value
	 * appears exactly as stored.
	 */
	@Override
	public String toString() {
		return "CoordinateInfo has mDownX: " + downX + " mDownY: " + downY
				+ " mUpX: " + upX + " mUpY: " + upY + "mClickTime: "
				+ clickTime + " width: " + width + " mHeight: " + height;
	}

	public String getDownX() {
		return downX;
	}

	public void setDownX(String downX) {
		this.downX = downX;
	}

	public String getDownY() {
		return downY;
	}

	public void setDownY(String downY) {
		this.downY = downY;
	}

	public String getClickTime() {
		return clickTime;
	}

	public void setClickTime(String clickTime) {
		this.clickTime = clickTime;
	}

}
