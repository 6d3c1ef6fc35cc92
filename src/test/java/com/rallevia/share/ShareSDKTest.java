/*
 * Tests ShareSDK's share paths: the system chooser for text and images, Facebook link, photo and
 * video shares through ShareDialog, and LINE and Twitter shares opened as view intents. One
 * listener records each success, fail and cancel in order in heard, so each test ends by comparing
 * the whole sequence. Outcomes are driven by hand: results are delivered with receiveResult, the
 * chooser's pick is fired through its IntentSender, and ShareDialog's outcome is set before each
 * Facebook share. Installing a package name switches the app-specific paths on.
 */
package com.rallevia.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import backend.BackendRule;

import com.daldarex.global.gp.MainActivity;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.rallevia.share.listener.SDKShareListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSDKTest {
    @Rule public BackendRule backend = new BackendRule();

    private final List<String> heard = new ArrayList<>();
    private final SDKShareListener listener = new SDKShareListener() {
        public void shareSuccess(String msg) { heard.add("success"); }
        public void shareFail(String msg) { heard.add("fail"); }
        public void shareCancel() { heard.add("cancel"); }
    };

    @Test
    public void systemShareOpensTheChooserWithTheContentAndReportsTheOutcome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A text: the user picks an app in the chooser.
        ShareSDK.getInstance().SDKShareBySystem(activity,
                "{\"shareType\":\"1\",\"title\":\"Play\",\"content\":\"Come and play \",\"shareUrl\":\"https://example.org/game\"}", listener);
        // The chooser is started for a result, and the send intent it wraps sits in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the content followed directly by the share URL, so the trailing space in
        // content is what separates the two.
        assertEquals("Come and play https://example.org/game", send.getStringExtra(Intent.EXTRA_TEXT));
        // Firing the chooser's IntentSender marks an app as picked. Once the looper runs, the
        // cancelled result that follows is still reported as success, which is the first entry in
        // heard.
        chosenTarget(chooser.intent).sendIntent(activity, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        // A LINE share that comes back cancelled after it is not reported as the system share's success.
        ShareSDK.getInstance().shareToLine(activity, "https://example.org/game", "Play", "Come", listener);
        // This cancelled LINE result gives heard its first cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // An image from the app's files: the user leaves the chooser without picking.
        File image = new File(activity.getFilesDir(), "sharedemo.jpeg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ShareSDK.getInstance().SDKShareBySystem(activity,
                "{\"shareType\":\"2\",\"imagePath\":\"" + image.getPath() + "\"}", listener);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.daldarex.global.gp.fileprovider/files/sharedemo.jpeg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // No app was picked before this cancelled result, so it adds the second cancel.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        // A file the provider does not hand out: no chooser, the share fails.
        File outside = new File(activity.getCacheDir(), "elsewhere.jpeg");
        new FileOutputStream(outside).close();
        ShareSDK.getInstance().SDKShareBySystem(activity,
                "{\"shareType\":\"2\",\"imagePath\":\"" + outside.getPath() + "\"}", listener);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The expected order success, cancel, cancel, fail matches the four shares above, one for
        // one.
        assertEquals(List.of("success", "cancel", "cancel", "fail"), heard);
    }

    @Test
    public void facebookSharesFailWithoutTheAppAndOpenTheShareDialogWithIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 4 by 4 bitmap and an empty video file are enough, because only the content handed to
        // ShareDialog is checked.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File video = new File(activity.getFilesDir(), "clip.mp4");
        new FileOutputStream(video).close();
        // ShareDialog's recorded contents and outcome are reset, so shares from other tests do not
        // show up here.
        ShareDialog.reset();

        ShareSDK.getInstance().fbShareContentURL(activity, "Come and play", "https://example.org/game", listener);
        ShareSDK.getInstance().fbShareContentImage(activity, bitmap, "Come and play", listener);
        ShareSDK.getInstance().fbShareContentVedio(activity, video.getPath(), "Come and play", listener);
        // Without the Facebook app each of the three shares fails at once, the toast asks the user
        // to install Facebook, and nothing reaches ShareDialog.
        assertEquals("Please install Facebook to share.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fail", "fail", "fail"), heard);
        assertTrue(ShareDialog.sharedContents().isEmpty());

        // heard is cleared so that the second half's outcomes are checked on their own.
        heard.clear();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // Each outcome is set before its share and the looper is idled after, so the dialog's
        // answer reaches the listener before the next share starts. The video share is made
        // without setting an outcome, and the expected result for it is cancel.
        ShareDialog.setNextOutcome(ShareDialog.Outcome.SUCCESS);
        ShareSDK.getInstance().fbShareContentURL(activity, "Come and play", "https://example.org/game", listener);
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog.setNextOutcome(ShareDialog.Outcome.ERROR);
        ShareSDK.getInstance().fbShareContentImage(activity, bitmap, "Come and play", listener);
        shadowOf(Looper.getMainLooper()).idle();
        ShareSDK.getInstance().fbShareContentVedio(activity, video.getPath(), "Come and play", listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success", "fail", "cancel"), heard);
        List<ShareContent> shown = ShareDialog.sharedContents();
        // The dialog must receive a link content with the URL and the text as its quote, a photo
        // content holding the same bitmap object, and a video content pointing at the file's URI.
        assertEquals(Uri.parse("https://example.org/game"), ((ShareLinkContent) shown.get(0)).getContentUrl());
        assertEquals("Come and play", ((ShareLinkContent) shown.get(0)).getQuote());
        assertEquals(bitmap, ((SharePhotoContent) shown.get(1)).getPhotos().get(0).getBitmap());
        assertEquals(Uri.fromFile(video), ((ShareVideoContent) shown.get(2)).getVideo().getLocalUrl());
    }

    @Test
    public void lineAndTwitterSharesOpenTheirAddresses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShareSDK.getInstance().shareToLine(activity, "https://example.org/game", "Play", "Boss #3 & friends", listener);
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line.naver.jp", line.getData().getHost());
        // The message contains a #, a & and spaces, yet the decoded query comes back intact with
        // the URL after a newline. So the text and URL are encoded together into the LINE address,
        // and the title Play is not part of it.
        assertEquals("Boss #3 & friends\nhttps://example.org/game", line.getData().getQuery());
        // Without the LINE app the view intent has no package, so the system chooses the handler.
        // Installing jp.naver.line.android pins the intent to that app.
        assertNull(line.getPackage());

        PackageInfo lineApp = new PackageInfo();
        lineApp.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(lineApp);
        ShareSDK.getInstance().shareToLine(activity, "https://example.org/game", "Play", "Come", listener);
        assertEquals("jp.naver.line.android", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());

        ShareSDK.getInstance().shareToTwitter(activity, "https://example.org/game", "Play", "Come and play", listener);
        ShadowActivity.IntentForResult twitter = shadowOf(activity).getNextStartedActivityForResult();
        // The Twitter share is started with request code 1001, and its address carries text and
        // url as percent-encoded query parameters, with spaces encoded as %20.
        assertEquals(1001, twitter.requestCode);
        assertEquals("https://twitter.com/intent/tweet?text=Come%20and%20play&url=https%3A%2F%2Fexample.org%2Fgame",
                twitter.intent.getDataString());

        // Nothing on the device opens the address.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShareSDK.getInstance().shareToTwitter(activity, "https://example.org/game", "Play", "Come and play", listener);
        // fail is the only entry because no result was delivered for any of the earlier shares in
        // this test.
        assertEquals(List.of("fail"), heard);
    }

    /** What the chooser calls when the user picks an app (its extra's name varies by release). */
    private static IntentSender chosenTarget(Intent chooser) {
        // Every extra is scanned, and the first one holding an IntentSender is returned whatever
        // its key. A chooser without one fails the test.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                return (IntentSender) chooser.getExtras().get(key);
            }
        }
        throw new AssertionError("the chooser has no answer for a picked app");
    }
}
