/*
 * Holds per-flow data that components share: a thread-safe key/value map, an optional JSON
 * payload, and the current component state, whose result getResult exposes. The map accessors
 * catch and log any exception. They return false or null instead of throwing, so callers cannot
 * tell a failure from a missing key.
 */
package com.vallania.sdk.flow.context;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentState;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Component 之间传递数据的 Context
 */
public final class ComponentContext {
  public JSONObject json;

  /**
   * Backed by ConcurrentHashMap, which rejects null keys and values. put filters these out, and a
   * null key passed to has, get or remove throws NullPointerException, which those methods catch
   * and log.
   */
  public final ConcurrentHashMap<String, Object> values =
      new ConcurrentHashMap<>();

  public ComponentState componentState;

  /**
   * Reads componentState into a local once, so a concurrent reassignment to null cannot land
   * between the check and the dereference. Returns null when no state has been set.
   */
  public final Object getResult() {
    ComponentState state = componentState;
    return (state != null) ? state.result
                           : null;
  }

  public final void put(String key, Object value) {
    try {
      // Null or empty keys and null values are dropped without logging. A duplicate key overwrites
      // the earlier value.
      if (!TextUtils.isEmpty(key) && value != null) {
        values.put(key, value);
      }
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " ComponentContext put failed : " + e + " key: " + key);
    }
  }


  public final boolean has(String key) {
    try {
      return values.containsKey(key);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " ComponentContext containsKey failed : " + e + " key: " + key);
    }
    return false;
  }

  public final Object get(String key) {
    try {
      return values.get(key);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " ComponentContext get failed : " + e + " key: " + key);
    }
    return null;
  }

  public final Object remove(String key) {
    try {
      return values.remove(key);
    } catch (Exception e) {
      VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " ComponentContext remove failed : " + e + " key: " + key);
    }
    return null;
  }
}
