package com.vallania.sdk.flow.components;

/**
 * Abstract base class for view-based components
 */
public abstract class BaseViewComponent extends BaseComponent implements IComponent {

    /** The back key in the ad activity showing this component: true when the component handled it. */
    public boolean handleBackPress() {
        return false;
    }

}
