package com.vallania.sdk.flow.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the component that runs the scene of the given id in an ad flow, and the thread it runs on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SceneComponent {

    String value();

    ThreadMode threadMode() default ThreadMode.MAIN;

    enum ThreadMode {
        MAIN,
        BACKGROUND
    }
}
