/*
 * Checks that RequestBuilder.build adds the SDK's common request fields to a caller's parameters
 * and signs the whole map. The signature is computed over every field except itself. The SDK is
 * initialised with a product code first, and the Robolectric application is the context for each
 * build.
 */
package com.rallevia.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.rallevia.android.sdk.QuickGameSdkImpl;

import com.rallevia.android.sdk.device.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuilderTest {

    /**
     * Builds a request with the given uid and a fixed count of 3. The integer count comes back as
     * the string "3" because the result is a string map.
     */
    private static Map<String, String> build(String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("count", 3);
        return RequestBuilder.build(RuntimeEnvironment.getApplication(), params);
    }

    @Test
    public void aSignedRequestCarriesTheCommonFieldsAndASignOverAllOfThem() {
        // Initialisation must come before any build, because the productCode asserted below is the
        // one passed here.
        QuickGameSdkImpl.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), "demo_product", null);
        Map<String, String> request = build("42");

        assertEquals("demo_product", request.get("productCode"));
        for (String field : new String[]{"deviceId", "platform", "sdkVersion", "gameVersion", "token", "time"}) {
            assertTrue(field, request.containsKey(field));
        }
        assertEquals("3", request.get("count"));
        // The sign covers every other field, so it is removed from a copy before SdkUtils.signData
        // recomputes it.
        HashMap<String, Object> signed = new HashMap<>(request);
        signed.remove("sign");
        assertEquals(SdkUtils.signData(signed), request.get("sign"));

        // This second request differs only in uid, with the first request's time copied in so the
        // clock cannot make the signs differ. A changed sign then shows that uid is covered.
        Map<String, String> other = build("43");
        other.put("time", request.get("time"));
        HashMap<String, Object> otherSigned = new HashMap<>(other);
        otherSigned.remove("sign");
        assertNotEquals(request.get("sign"), SdkUtils.signData(otherSigned));
    }
}
