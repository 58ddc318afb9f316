package com.vallania.sdk.flow.model;

import java.util.HashMap;

/**
 * An event a component raises while its scene runs: its name, the data handed to the api call
 * that the flow config routes it to, and who gets that call's result.
 */
public class ApiParams {
    public String name;
    public final HashMap<String, Object> params = new HashMap<>();
    public IntermediateResultCallback resultCallback;
}
