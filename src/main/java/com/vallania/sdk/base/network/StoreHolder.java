package com.vallania.sdk.base.network;

public abstract class StoreHolder {

    // 共享的 BidStore 实例。
    public static final BidStore store = new BidStore();

}
