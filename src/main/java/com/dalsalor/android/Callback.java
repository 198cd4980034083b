package com.dalsalor.android;

import java.util.Map;

/**
 * Has one abstract method, so callers may implement it with a lambda or method reference.
 */
public interface Callback {
    /**
     * Will be called with the result code and a Map containing the custom data assigned to the user
     *
     * @param resultCode true if succeeded to connect to the server
     * @param exists true if user exists on the server
     * @param data The custom data assigned to the user
     */
    void onSuccess(boolean resultCode, boolean exists, Map<String, String> data);
}
