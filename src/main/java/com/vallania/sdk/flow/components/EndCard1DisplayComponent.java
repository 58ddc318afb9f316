package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.endcard.ContainerApiBridge;
import com.vallania.sdk.flow.components.endcard.EndCardNativeContainer;
import com.vallania.sdk.flow.components.endcard.EndCardPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;

import org.json.JSONObject;

/**
 * The end card 1 scene the post-video router dispatches: the native end card 2602, in the
 * template of the ad's end card 1 where it has one. It lives in the ad activity like the VAST
 * companion's end card.
 */
@SceneComponent("endcard1_display")
public class EndCard1DisplayComponent extends VastCompanionComponent {

    /** The native end card this scene shows. */
    public int nativeTemplateId() {
        return 2602;
    }

    @Override
    public void showEndCard(ComponentContext context, MainThreadCallback eventExecutor, JSONObject config, AdResponse adResponse) throws Exception {
        EndCardNativeContainer nativeContainer = new EndCardNativeContainer(activity, nativeTemplateId());
        nativeContainer.context = context;
        nativeContainer.callback = new ContainerApiBridge(context);
        container = nativeContainer;
        endCardPresenter = new EndCardPresenter(nativeContainer, context, adResponse, eventExecutor, config);
        if (nativeTemplateId() == 2602) {
            context.put("key_end_card1_showed", true);
        }
        endCardPresenter.loadNativeEndCard();
    }
}
