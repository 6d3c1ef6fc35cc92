/*
 * Builds the signed form fields for an API call. The eight common fields from DeviceInfo are
 * merged with the caller's fields, and null values are dropped. Every remaining value becomes a
 * string, and a "sign" computed by SdkUtils over the merged map is added.
 */
package com.rallevia.android.sdk.api;

import android.content.Context;

import com.rallevia.android.sdk.device.DeviceInfo;
import com.rallevia.android.sdk.device.SdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Adds the common device fields to a request's own fields and signs the whole set.
 */
public class RequestBuilder {

    public static Map<String, String> build(Context context, HashMap<String, Object> params) {
        DeviceInfo device = DeviceInfo.getInstance(context);
        HashMap<String, Object> all = new HashMap<>();
        all.put("sdkVersion", device.getSdkVersion());
        all.put("gameVersion", device.getGameVersion());
        all.put("deviceId", device.getDeviceId());
        all.put("platform", device.getPlatform());
        all.put("productCode", device.getProductCode());
        all.put("channelCode", device.getChannelCode());
        all.put("token", device.getToken());
        all.put("time", device.getTime());
        // The caller's fields are put after the common ones, so a caller key such as "token" or
        // "time" replaces the device value.
        if (params != null) {
            all.putAll(params);
        }
        // Dropping nulls keeps them out of both the sent form and the signed set; for example, a
        // null token means no "token" field at all.
        all.values().removeIf(Objects::isNull);
        Map<String, String> request = new HashMap<>();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            request.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Signed over the Object map before string conversion, and put last, so it replaces any
        // "sign" the caller passed.
        request.put("sign", SdkUtils.signData(all));
        return request;
    }
}
