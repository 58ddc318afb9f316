package com.vallania.sdk.base.common;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Long value; null values sort first.
 */
public final class EntryValueComparator implements Comparator {
    @Override public final int compare(Object a, Object b) {
        Map.Entry e1 = (Map.Entry) a, e2 = (Map.Entry) b;
        long t1 = e1.getValue() == null ? Long.MIN_VALUE : (Long) e1.getValue();
        long t2 = e2.getValue() == null ? Long.MIN_VALUE : (Long) e2.getValue();
        return Long.compare(t1, t2);
    }
}
