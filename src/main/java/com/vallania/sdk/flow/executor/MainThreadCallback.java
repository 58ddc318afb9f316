/*
 * Wraps a component callback so that onComplete and onError reach the delegate on the main thread.
 * It calls the delegate directly when already on that thread and otherwise posts to
 * ComponentExecutor.mainHandler. onIntermediateState is forwarded on the calling thread.
 * Exceptions thrown synchronously while calling or posting are logged, not rethrown.
 */
package com.vallania.sdk.flow.executor;

import com.vallania.sdk.base.common.LogMessages;
import android.os.Looper;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;

public final class MainThreadCallback implements IComponent.ComponentCallback {
  public final IComponent.ComponentCallback delegate;

  public MainThreadCallback(IComponent.ComponentCallback delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onComplete() {
    try {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        delegate.onComplete();
      } else {
        // When posted, any exception from the delegate occurs later on the main thread, outside
        // this try block, so it is not caught here.
        ComponentExecutor.mainHandler.post(delegate::onComplete);
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
          LogMessages.concat("    >> [DefaultComponentExecutor]  wrapCallback onComplete callBack Failed: ", e));
    }
  }

  @Override
  public final void onIntermediateState(ApiParams params) {
    try {
      // No thread switch here, unlike onComplete and onError.
      delegate.onIntermediateState(params);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
          LogMessages.concat("    >> [DefaultComponentExecutor]  wrapCallback onIntermediateState callBack Failed: ", e));
    }
  }

  @Override
  public final void onError(ComponentError error) {
    try {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        delegate.onError(error);
      } else {
        ComponentExecutor.mainHandler.post(() -> delegate.onError(error));
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
          LogMessages.concat("    >> [DefaultComponentExecutor]  wrapCallback onError callBack Failed: ", e));
    }
  }
}
