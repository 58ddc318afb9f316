/*
 * Pairs an activity-lifecycle broadcast receiver with its intent filter and two mutable flags,
 * registered and dead. Both flags start false, and nothing here changes them, so callers own that
 * state.
 */
package com.vallania.sdk.base.common;

import android.content.IntentFilter;

import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;

// 辅助类：维护 Receiver 和存活状态
public final class LifecycleReceiverHolder {
        public final IntentFilter filter;
        public final AdActivityLifecycleReceiver receiver;
        public boolean registered;
        public boolean dead;

        public LifecycleReceiverHolder(IntentFilter filter,
                                AdActivityLifecycleReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        /**
         * Produces Receiver{<receiver> filter=<filter>}, with " DEAD" inserted before the closing
         * brace once dead is set.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder(128);
            sb.append("Receiver{");
            sb.append(receiver);
            sb.append(" filter=");
            sb.append(filter);
            if (dead) sb.append(" DEAD");
            sb.append("}");
            return sb.toString();
        }
    }
