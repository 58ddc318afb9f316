package com.vallania.sdk.flow.components;

import java.util.List;

public class NativeContainerInitConfig {
    public final List items;

    public NativeContainerInitConfig(Builder builder) {
        this.items = builder.items;
    }

    public static class Builder {
        public List items;
    }
}
