package com.rallevia.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import backend.BackendRule;

import com.daldarex.global.gp.MainActivity;
import com.rallevia.android.sdk.activity.GameHost;
import com.rallevia.sdk.external.OverSeaPlatform;
import com.rallevia.sdk.listener.SDKLikeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceBookFanPageTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void fanPageAndLikeOpenTheGamesFacebookPage() {
        // lastResults is static, so it is cleared before the wait on key 1 to avoid seeing another
        // test's init result.
        MainActivity.lastResults.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Init's answer is awaited, so that it cannot reach the next test's start.
        GameHost.waitFor(() -> MainActivity.lastResults.containsKey(1));

        // Without the Facebook app the page opens at its web address.
        OverSeaPlatform.getInstance().facebookFanPage(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The same page id 1001 appears in both the web address and the app address.
        assertEquals("https://www.facebook.com/1001", page.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package that has only the Facebook app's name is enough to switch the
        // address to the app scheme.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        OverSeaPlatform.getInstance().facebookFanPage(activity);
        assertEquals("fb://page/1001", shadowOf(activity).getNextStartedActivity().getDataString());

        List<String> heard = new ArrayList<>();
        OverSeaPlatform.getInstance().sdkLike(activity, new SDKLikeListener() {
            public void onSuccess() { heard.add("success"); }
            public void onCancel() { heard.add("cancel"); }
            public void onFail() { heard.add("fail"); }
        });
        // sdkLike opens the same app address and reports success to its listener straight away,
        // with no wait in between.
        assertEquals("fb://page/1001", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("success"), heard);
    }
}
