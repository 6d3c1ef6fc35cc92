package com.daldarex.global.gp;

import org.json.JSONObject;

/**
 * How the game hears the outcome of an SDKInterface call: a result code and its data.
 */
public interface SDKResult {
    /**
     * code picks the outcome; MainActivity keeps only the latest data for each code.
     */
    void onResult(int code, JSONObject data);
}
