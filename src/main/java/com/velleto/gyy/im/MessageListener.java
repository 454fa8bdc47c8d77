/*
 * Callback for incoming IM text; implementations may throw JSONException.
 */
package com.velleto.gyy.im;

import org.json.JSONException;

public interface MessageListener {
    void onMessage(String message) throws JSONException;
}
