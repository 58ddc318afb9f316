/*
 * Holds one MetadataManager, built when this class first initializes and shared by every caller.
 */
package com.vallania.sdk.base.common.metadata;

public abstract class MetaDataHolder {

    public static final MetadataManager manager = new MetadataManager();
}
