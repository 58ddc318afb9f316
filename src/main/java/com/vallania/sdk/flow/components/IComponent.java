package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * A step of an ad flow.
 */
public interface IComponent {

    interface ComponentCallback {
        void onComplete();

        void onError(ComponentError error);
    }
}
