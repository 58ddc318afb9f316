package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.flow.components.IAdContainer;

/**
 * 容器初始化策略接口
 * 定义了不同类型的容器如何初始化其视图
 *
 */
public interface ContainerInitStrategy {

    /**
     * 初始化容器视图
     * @param container 要初始化的容器
     * @throws Exception 初始化失败时抛出异常
     */
    void initialize(IAdContainer container) throws Exception;

    /**
     * 检查该策略是否可以处理指定的容器
     * @param container 要检查的容器
     * @return 如果可以处理返回 true，否则返回 false
     */
    boolean canHandle(IAdContainer container);
}
