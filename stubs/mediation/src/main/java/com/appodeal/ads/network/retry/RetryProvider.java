package com.appodeal.ads.network.retry;

/** Stand-in for the Appodeal SDK's retry switch (host program): called members only. */
public class RetryProvider {
    public boolean retryEnabled = true;

    public boolean isRetryEnabled() {
        return retryEnabled;
    }
}
