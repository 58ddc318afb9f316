package com.vallania.sdk.base.common.download.httpclient;

/**
 * @Description: 下载连接接口
 */
public interface HttpConnection extends Cloneable {
}
