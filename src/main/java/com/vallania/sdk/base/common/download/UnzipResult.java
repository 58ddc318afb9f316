package com.vallania.sdk.base.common.download;

import java.io.File;

/**
 * The outcome of {@link UnzipManager#unzip}: the directory the zip went to, or an error code and
 * message.
 */
public final class UnzipResult {
    public final boolean success;
    public final String errorCode;
    public final String errorMessage;
    public final File dir;

    public UnzipResult(boolean success, String errorCode, String errorMessage, File dir) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.dir = dir;
    }
}
