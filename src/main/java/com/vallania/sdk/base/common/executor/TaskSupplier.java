package com.vallania.sdk.base.common.executor;

/**
 * The work of an {@link AsyncTask}: runs in the background and returns its result.
 */
public interface TaskSupplier {
    Object get() throws Exception;
}
