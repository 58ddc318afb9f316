package com.vallania.sdk.base.network;

/**
 * 广告请求结果监听。
 */
public interface AdRequestListener extends com.vallania.sdk.base.network.volley.Response.ErrorListener {

    /**
     * 请求成功回调。
     *
     * @param data 解析后的广告回包
     */
    void onAdResponse(AdResponse data);

}
