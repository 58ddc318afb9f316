/*
 * Pairs one BannerPresenter with its BannerContainer, so container click handlers can reach both
 * through a single reference.
 */
package com.vallania.sdk.flow.components.banner;

public final class BannerBinding {
    public final BannerContainer container;
    public final BannerPresenter presenter;

    public BannerBinding(BannerPresenter presenter, BannerContainer container) {
        this.presenter = presenter;
        this.container = container;
    }
}
