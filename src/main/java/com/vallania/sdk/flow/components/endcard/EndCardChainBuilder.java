/*
 * Builds end card chains and walks them, checking whether each item's template can show for the
 * ad. buildChain filters the raw items into an EndCardChain. pickReadyItem moves the chain's
 * cursor forward past items that are not ready. resolveChain and resolveItem hand these two
 * methods to an AsyncTask and pass the result to the matching callback. pickReadyItem changes the
 * chain it is given, so a later call resumes from the item where the previous one stopped.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AsyncTask;
import com.vallania.sdk.base.common.executor.TaskSupplier;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdItem;
import com.vallania.sdk.flow.components.endcard.template.EndCardTemplateHelper;
import com.vallania.sdk.flow.components.endcard.template.SupportedTemplateIds;
import com.vallania.sdk.flow.components.endcard.template.TemplateLayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public abstract class EndCardChainBuilder {

    public static EndCardChain buildChain(List allItems, AdResponse adResponse, int ort) {
        ArrayList items = new ArrayList<>(allItems.size());
        for (Object o : allItems) {
            AdItem item = (AdItem) o;
            if (item == null) continue;
            String type = item.type;
            if ("template_play".equals(type)) continue;
            // Items of type "vast_companion" skip the readiness check and are kept
            // unconditionally.
            if ("vast_companion".equals(type)) {
                items.add(item);
                continue;
            }
            // Every other item is kept only if isSceneReady passes; a failing item is logged and
            // dropped from the chain.
            if (isSceneReady(item, adResponse, ort)) {
                items.add(item);
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardChainBuilder] build-skip (resource not ready): "
                        + type + ", templateId=" + item.templateId);
            }
        }
        return new EndCardChain(items);
    }

    public static void resolveChain(
            List allItems, AdResponse adResponse, int ort, EndCardChainCallback callback) {
        TaskSupplier supplier = () -> buildChain(allItems, adResponse, ort);
        AsyncTask task = new AsyncTask(supplier);
        // A null callback throws here, before the task is started.
        Objects.requireNonNull(callback);
        task.callback = result -> callback.onChainReady((EndCardChain) result);
        task.start();
    }

    public static AdItem pickReadyItem(EndCardChain chain, AdResponse adResponse, int ort) {
        AdItem item = chain.getCurrent();
        while (item != null) {
            if (isSceneReady(item, adResponse, ort)) {
                return item;
            }
            String type = item.type;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardChainBuilder] advance-skip (resource not ready): "
                    + type + ", templateId=" + item.templateId);
            // On the last item the cursor stays where it is and null is returned. For example,
            // items [A not ready, B ready] at index 0 log A, advance to index 1 and return B.
            // Items [A not ready] return null with the index still 0.
            if (chain.items.isEmpty() || chain.currentIndex >= chain.items.size() - 1) {
                return null;
            }
            chain.currentIndex++;
            item = chain.getCurrent();
        }
        return null;
    }

    public static void resolveItem(
            EndCardChain chain, AdResponse adResponse, int ort, EndCardItemCallback callback) {
        TaskSupplier supplier = () -> pickReadyItem(chain, adResponse, ort);
        AsyncTask task = new AsyncTask(supplier);
        Objects.requireNonNull(callback);
        task.callback = result -> callback.onItemReady((AdItem) result);
        task.start();
    }

    public static boolean isSceneReady(AdItem item, AdResponse adResponse, int ort) {
        try {
            int templateId = item.templateId;
            // Template id 0, an id for which no template is created, and any thrown error all
            // count as ready, so the item is kept rather than lost.
            if (templateId == 0) return true;
            HashSet supportedIds = SupportedTemplateIds.templateIds;
            TemplateLayer template = EndCardTemplateHelper.createTemplate(templateId, ort);
            if (template == null) {
                return true;
            }
            return template.canShow(adResponse);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardChainBuilder] isSceneReady Failed, keep scene: ", e));
            return true;
        }
    }

}
