package com.vallania.sdk.base.common.campaign;

/**
 * Campaign of an error; only its type is used, to pick an HttpStatusException constructor.
 */
public final class CampaignInfo {
}
