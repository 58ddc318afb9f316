package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        int i = ((PriorityItem) object1).getPriority();
        int j = ((PriorityItem) object2).getPriority();
        return (i - j);
    }
}
