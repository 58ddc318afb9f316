/*
 * Holds one ad's ordered end card items and a cursor into them. The constructor copies the given
 * list and drops null and "template_play" items. If the copy fails, for example because a
 * non-AdItem element throws ClassCastException, the chain is left empty.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.network.bean.AdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EndCardChain {

    /** Immutable ordered list of end card items, without "template_play" entries. */
    public final List items;

    /**
     * EndCardChainBuilder.pickReadyItem advances this cursor. getCurrent returns null whenever the
     * cursor falls outside the list, so an empty chain always yields null.
     */
    public int currentIndex = 0;

    public EndCardChain(ArrayList items) {
        List result;
        if (items.isEmpty()) {
            result = Collections.emptyList();
        } else {
            try {
                ArrayList out = new ArrayList<>(items.size());
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    AdItem item = (AdItem) items.get(i);
                    if (item != null && !"template_play".equals(item.type)) {
                        out.add(item);
                    }
                }
                result = Collections.unmodifiableList(out);
            } catch (Throwable e) {
                result = Collections.emptyList();
            }
        }
        this.items = result;
    }

    public final AdItem getCurrent() {
        if (currentIndex < 0 || currentIndex >= items.size()) return null;
        return (AdItem) items.get(currentIndex);
    }
}
