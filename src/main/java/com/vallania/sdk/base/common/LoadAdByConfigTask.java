/*
 * Carries one load request onto the task executor. run forwards the stored string, map and
 * auto-load flag to the controller's doLoad. Any Throwable from doLoad is logged and doesn't
 * escape to the executor thread. If the executor refuses the task, onRejected reports a load
 * failure with code 20113.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.executor.RejectableRunnable;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.Map;

/**
 * @Package com.vallania.sdk.base.common
 */
public final class LoadAdByConfigTask implements RejectableRunnable {

  public final BaseAdController controller;

  public final String unitId;

  public final Map extraMap;

  public final boolean isAutoLoad;

  public LoadAdByConfigTask(final BaseAdController adController, final String s, final Map map, final boolean b) {
    this.controller = adController;
    this.unitId = s;
    this.extraMap = map;
    this.isAutoLoad = b;
  }

  @Override
  public final void onRejected() {
    this.controller.onLoadFailed(null, ComponentError.create(20113));
  }

  @Override
  public final void run() {
    try {
      this.controller.doLoad(this.unitId, this.extraMap, this.isAutoLoad);
    }
    catch (Throwable t) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
              LogMessages.concat("    >> [loadAdByConfigThread] run cause exception: ", t));
    }
  }
}
