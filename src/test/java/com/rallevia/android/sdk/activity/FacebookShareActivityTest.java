/*
 * Drives the gift page end to end under Robolectric against the local back end from BackendRule,
 * using GameHost to start the game, log in and open the activities the SDK starts. start() must
 * run first, because it gives the share-service action's bind request the service's binder. Each
 * test then calls sdkShare and opens the page that call starts. The first test walks the invite,
 * like and share tabs in one sequence, so later steps rely on state that earlier ones set. The
 * second test checks the tip shown when no one is logged in.
 */
package com.rallevia.android.sdk.activity;

import static com.rallevia.android.sdk.activity.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.facebook.share.widget.ShareDialog;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.gift.ui.TipDialogFragment;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.sdk.external.OverSeaPlatform;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {
    /**
     * Local back end for every request the page makes; the requests it recorded are read back
     * through BackendRule.received.
     */
    @Rule public BackendRule backend = new BackendRule();
    /**
     * A fresh host per test: its constructor resets the SDK's shared singletons and the game's
     * recorded results, and tearDown closes it.
     */
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        // Destroys each opened activity, newest first, and then the service, so nothing carries
        // into the next test.
        host.close();
    }

    /** Starts the game, hands the gift page's bind request the service's FacebookBinder. */
    private void start() {
        // host.start() registers binders only for the account and user-center actions; the gift
        // page binds with its own action, so that intent is mapped here, after the service exists.
        host.start();
        Intent bind = new Intent(host.app, QuickGameSdkService.class).setAction("com.rallevia.android.sdk.FACEBOOK_SHARE_SERVICE");
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(host.app, QuickGameSdkService.class), host.service.onBind(bind));
    }

    /**
     * Builds a fresh view from the adapter instead of reading the list's laid-out children, so
     * each call reflects the adapter's current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** What a view of a row shows ("" when it is hidden). */
    private static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * The strip's first child holds the tab views, so position picks a tab: 0 invites, 1 likes, 2
     * share, as these tests use them.
     */
    private static void clickTab(FacebookShareActivity page, int position) {
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.hw_gift_tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    @Test
    public void theGiftPageShowsTheActivitiesAndClaimsADoneOne() throws Exception {
        // A guest login and an entered role come before sdkShare; the second test shows the page
        // failing to load without a login.
        start();
        host.loginAsGuest();
        host.sdk().SendEnterGameMsg("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"serverId\":\"s1\","
                + "\"serverName\":\"Server 1\",\"areaId\":\"1\"}");

        OverSeaPlatform.getInstance().sdkShare(host.game, null, "");
        FacebookShareActivity page = host.open(FacebookShareActivity.class);
        ListView invites = page.findViewById(R.id.hw_list_view_invert_gift);
        // The rows arrive asynchronously from the back end; waitFor advances the main looper until
        // all three invite rows are there.
        waitFor(() -> invites.getAdapter().getCount() == 3);
        assertEquals("Invite 5 friends", shown(row(invites, 1), R.id.hw_gift_title));
        assertEquals("0/5", shown(row(invites, 1), R.id.hw_gift_progress));
        // An unfinished invite hides its award view, which shown() reports as an empty string.
        assertEquals("", shown(row(invites, 1), R.id.hw_gift_award));

        // The share tab shows the page to share; sharing it makes its gift claimable.
        clickTab(page, 2);
        assertEquals("http://127.0.0.1:18321/fb/share/page?actId=301",
                shadowOf((WebView) page.findViewById(R.id.hw_webview)).getLastLoadedUrl());
        TextView shareButton = page.findViewById(R.id.hw_gift_share_button);
        assertEquals("Share on Facebook", shareButton.getText().toString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(page.getPackageManager()).installPackage(facebook);
        // A package with that name is installed in the shadow package manager and the dialog is
        // set to report success, so the click ends in a finished share and the button turns into
        // Claim.
        ShareDialog.setNextOutcome(ShareDialog.Outcome.SUCCESS);
        shareButton.performClick();
        waitFor(() -> shareButton.getText().toString().equals("Claim"));

        // Like the page, then claim the like's gift.
        clickTab(page, 1);
        ListView likes = page.findViewById(R.id.hw_list_view_like_gift);
        assertEquals("Like our page", shown(row(likes, 0), R.id.hw_gift_title));
        assertEquals("Not done", shown(row(likes, 0), R.id.hw_gift_award));
        // Clicking an undone like row opens the page's deep link and the row becomes Claim; a
        // second click claims it, which the back end records with activity id 201 and claimStatus
        // 1.
        row(likes, 0).performClick();
        assertEquals("fb://page/1001", shadowOf(page).getNextStartedActivity().getDataString());
        waitFor(() -> shown(row(likes, 0), R.id.hw_gift_award).equals("Claim"));
        row(likes, 0).performClick();
        waitFor(() -> shown(row(likes, 0), R.id.hw_gift_award).equals("Claimed"));
        List<Map<String, String>> claims = BackendRule.received("/v1/auth/fbUserClaimEvent");
        assertEquals("201", claims.get(0).get("actId"));
        assertEquals("1", claims.get(0).get("claimStatus"));

        // An invite not done yet tells what it asks for.
        clickTab(page, 0);
        // An undone invite opens a dialog tagged "tip"; idle() lets the fragment transaction run
        // before the fragment is looked up.
        row(invites, 0).performClick();
        GameHost.idle();
        TipDialogFragment tip = (TipDialogFragment) page.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals("Invite a friend to the game on Facebook.", tip.mContentTextview.getText().toString());
    }

    @Test
    public void withoutALoginTheGiftPageSaysItCannotLoad() throws Exception {
        // No login here, so loading the activities fails and the page shows the connection message
        // in its tip.
        start();
        OverSeaPlatform.getInstance().sdkShare(host.game, null, "");
        FacebookShareActivity page = host.open(FacebookShareActivity.class);
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("tip") != null);
        // waitFor only sees the fragment added; idle() then lets it build its views so its text
        // view can be read.
        GameHost.idle();
        TipDialogFragment tip = (TipDialogFragment) page.getSupportFragmentManager().findFragmentByTag("tip");
        assertEquals("Could not reach the server. Please try again.", tip.mContentTextview.getText().toString());
    }
}
