/*
 * Holds the HTTP status code of a track request, copied from the network response, and prints it
 * for logs.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.network.volley.NetworkResponse;

public final class TrackResponse {
    public int statusCode = 0;

    public TrackResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public TrackResponse(NetworkResponse networkResponse) {
        this.statusCode = networkResponse.statusCode;
    }

    @Override
    public final String toString() {
        return "TrackResponse{statusCode=" + this.statusCode + '}';
    }
}
