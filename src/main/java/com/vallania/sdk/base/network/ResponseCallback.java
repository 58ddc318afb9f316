package com.vallania.sdk.base.network;

/**
 * HTTP 响应回调接口。
 */
public interface ResponseCallback {
  /**
   * 请求成功回调
   *
   * @param response 返回的响应对象
   */
  void onSuccess(Object response);

  /**
   * 请求失败回调
   *
   * @param errMsg 失败原因信息
   */
  void onError(String errMsg);
}
