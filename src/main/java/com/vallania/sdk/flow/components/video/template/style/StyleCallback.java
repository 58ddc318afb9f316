package com.vallania.sdk.flow.components.video.template.style;

/**
 * 组件可见性被写入时需要得到通知的一方。
 * <p>
 * {@link ComponentStyleApplier#setVisibilityAndFire} 把它当作
 * {@link com.vallania.sdk.flow.components.video.template.TemplateBinder} 使用。
 */
public interface StyleCallback {
}
