/*
 * Abstract base view component for banners: subclasses load a banner by unit id.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.ComponentContext;

public abstract class BannerBaseComponent extends BaseViewComponent {
	
	public ComponentContext context;
	
	public abstract void loadBanner(String unitId);
	
}
