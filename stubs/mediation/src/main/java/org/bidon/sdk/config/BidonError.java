package org.bidon.sdk.config;

/** Stand-in for the Bidon SDK's error (not served by Maven Central). */
public class BidonError {
    private final String message;

    public BidonError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BidonError(" + message + ")";
    }
}
