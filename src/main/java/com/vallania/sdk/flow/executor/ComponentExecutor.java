/*
 * Runs components either on the main thread or in the background, wrapping each callback in
 * MainThreadCallback so that completion and errors reach the main thread. Background work goes to
 * a private HandlerThread, unless the executorMode setting is 1 or that thread was never created.
 * In those cases it goes to the shared TaskExecutor pool through ComponentTask. Both background
 * paths end in runOnBackground, which turns a thrown exception into an onError call. shutdown
 * stops only the private thread.
 */
package com.vallania.sdk.flow.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * 默认的组件执行器实现
 */
public final class ComponentExecutor {
  /**
   * Shared with MainThreadCallback, which posts callbacks through it onto the main looper.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Created only when executorMode is not 1 at construction. Stays null otherwise, or if setup
   * throws.
   */
  public HandlerThread workerThread = null;
  public Handler workerHandler = null;

  public ComponentExecutor() {
    try {
      // The mode is read here at construction and again on each executeOnBackground call. A later
      // setting change can therefore route work to the pool even while this thread exists.
      boolean useExecutor = AppSettingHolder.instance.response.executorMode == 1;
      if (!useExecutor) {
        workerThread = new HandlerThread("ComponentExecutor");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DefaultComponentExecutor initialized with");
    } catch (Throwable e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [DefaultComponentExecutor] DefaultComponentExecutor Failed: ", e));
    }
  }


  public static void runOnBackground(IComponent component, ComponentContext context, final IComponent.ComponentCallback callback,
                                     final JSONObject params) {
    try {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Executing component on background thread: " + component.getClass().getSimpleName());
      // Runs synchronously on the calling thread. The component reports its outcome through the
      // wrapped callback.
      component.execute(context, new MainThreadCallback(callback), params);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
          "Error executing component: " + component.getClass().getSimpleName(), e);
      // Uses the raw callback, not the wrapper, so this onError runs on the background thread.
      callback.onError(ComponentError.createCustomInternalMsg(20106,
          "Error on background executing component: " + component.getClass().getSimpleName() + e.getMessage()));
    }
  }


  public final void shutdown() {
    try {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Shutting down DefaultComponentExecutor");
      if (workerThread != null && workerThread.isAlive()) {
        // quitSafely lets messages that are already due run before the looper exits.
        workerThread.quitSafely();
      }
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DefaultComponentExecutor shutdown completed");
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DefaultComponentExecutor shutdown completed" + e.getMessage());
    }
  }

  public final void executeOnBackground(IComponent component, ComponentContext context, final IComponent.ComponentCallback callback,
                                        final JSONObject params) {
    boolean useExecutor = AppSettingHolder.instance.response.executorMode == 1;
    // Example: executorMode 1 sends the task to TaskExecutor even when workerHandler exists. Mode
    // 0 with a started thread posts to workerHandler.
    if (useExecutor || workerHandler == null) {
      TaskExecutor.execute(new ComponentTask(this, callback, component, context, params), "executeOnBackgroundThread");
    } else {
      workerHandler.post(() -> runOnBackground(component, context, callback, params));
    }
  }

  public final void executeOnMainThread(IComponent component, ComponentContext context, final IComponent.ComponentCallback callback,
                                        final JSONObject params) {

    try {
      // On the main looper the component runs immediately. Otherwise this same method is
      // re-posted, so the check passes on the next entry and the component runs there.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        component.execute(context, new MainThreadCallback(callback), params);
      } else {
        mainHandler.post(() -> executeOnMainThread(component, context, callback, params));
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [DefaultComponentExecutor] executeOnMainThread failed: ", e));
      callback.onError(ComponentError.createCustomInternalMsg(20106,
          "Error on main thread executing component: " + component.getClass().getSimpleName() + e.getMessage()));
    }
  }

  public final void runComponent(IComponent component, ComponentContext context, final IComponent.ComponentCallback callback,
                                 final JSONObject params) {
    // Runs on the caller's thread with no exception handling, so any exception the component
    // throws propagates to the caller.
    component.execute(context, new MainThreadCallback(callback), params);
  }
}
