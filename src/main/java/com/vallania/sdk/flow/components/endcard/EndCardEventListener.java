package com.vallania.sdk.flow.components.endcard;

/**
 * What an end card's views report: clicks on its area, its CTA and its brand icon, and its close;
 * the hybrid (HTML) end cards add their page's events.
 */
public interface EndCardEventListener {

    /** A click on the card's area, at its raw screen coordinates. */
    void onClick(float x, float y);

    /** A click on the CTA (its button or its view); coordinates below zero when unknown. */
    void onSecondaryClick(float x, float y);

    void onBrandClick();

    void onCloseClick();

    /** The hybrid page navigated after a companion click. */
    default void onCompanionJump() {
    }

    /** The hybrid page's companion of this index was clicked. */
    default void onPageChanged(int companionIndex) {
    }

    /** The hybrid page asks to close the ad. */
    default void onHybridCloseAd() {
    }

    /** The hybrid page asks for the close button without waiting for the countdown. */
    default void onCountdownCleared() {
    }
}
