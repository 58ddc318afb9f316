package com.my.target.common.models;

/** Stand-in for the myTarget SDK's loading error (not served by Maven Central): called members only. */
public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
