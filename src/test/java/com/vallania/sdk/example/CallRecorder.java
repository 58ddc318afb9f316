package com.vallania.sdk.example;

import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a host's or network's interfaces for the adapter example and tests: each call made on an
 * interface it implements is kept as "method(arguments)".
 */
public final class CallRecorder {
    public final List<String> calls = new ArrayList<>();

    /** An object of all the given interfaces whose calls are kept; it answers false, 0 or null. */
    public Object of(Class<?>... types) {
        return Proxy.newProxyInstance(types[0].getClassLoader(), types, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString": return types[0].getSimpleName();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: break;
            }
            StringBuilder call = new StringBuilder(method.getName()).append('(');
            for (int i = 0; args != null && i < args.length; i++) {
                call.append(i == 0 ? "" : ", ").append(describe(args[i]));
            }
            calls.add(call.append(')').toString());
            Class<?> type = method.getReturnType();
            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
        });
    }

    public <T> T of(Class<T> type) {
        return type.cast(of(new Class<?>[] {type}));
    }

    /** The calls kept since the last take, cleared. */
    public List<String> take() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }

    /** The value's own text, or its class's simple name where it has none (views, proxies). */
    public static String describe(Object value) {
        if (value == null || value instanceof View) {
            return value == null ? "null" : value.getClass().getSimpleName();
        }
        try {
            boolean own = value.getClass().getMethod("toString").getDeclaringClass() != Object.class;
            return own ? String.valueOf(value) : value.getClass().getSimpleName();
        } catch (NoSuchMethodException e) {
            return value.getClass().getSimpleName();
        }
    }
}
