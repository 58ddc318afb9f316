package com.vallania.sdk.flow.model;

import java.util.HashMap;

/**
 * Data handed to an api provider along with the call.
 */
public class ApiParams {
    public final HashMap<String, Object> params = new HashMap<>();
}
