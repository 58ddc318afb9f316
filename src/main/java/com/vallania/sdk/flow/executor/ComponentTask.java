/*
 * Adapts one component execution into a RejectableRunnable for TaskExecutor. run delegates to
 * ComponentExecutor.runOnBackground, and onRejected reports error 20113 to the callback when the
 * pool refuses the task.
 */
package com.vallania.sdk.flow.executor;

import com.vallania.sdk.base.common.executor.RejectableRunnable;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * Component 线程池 Runnable
 */
public final class ComponentTask implements RejectableRunnable {

  public final IComponent component;
  public final ComponentContext context;
  public final IComponent.ComponentCallback callback;
  public final JSONObject params;

  public ComponentTask(ComponentExecutor executor, IComponent.ComponentCallback callback, IComponent component, ComponentContext context, JSONObject params) {
    this.callback = callback;
    this.component = component;
    this.context = context;
    this.params = params;
  }

  @Override
  public final void run() {
    ComponentExecutor.runOnBackground(component, context, callback, params);
  }

  @Override
  public final void onRejected() {
    // With no callback there is nobody to notify, so the rejection is ignored.
    if (callback == null) {
      return;
    }
    String errorMsg = "Rejected Error on background executing component: ";
    try {
      // Falls back to the message without a class name when component is null or getting its name
      // throws.
      if (component != null) {
        errorMsg = "Rejected Error on background executing component: " + component.getClass().getSimpleName();
      }
    } catch (Throwable ignore) {
    }
    // Called directly, not through MainThreadCallback, so it runs on whichever thread reports the
    // rejection.
    callback.onError(ComponentError.createCustomInternalMsg(20113, errorMsg));
  }
}
