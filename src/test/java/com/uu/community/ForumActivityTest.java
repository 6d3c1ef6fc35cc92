/*
 * Drives the community forum end to end. A MainActivity is started through Game,
 * OverSeaPlatform.sdkCommunity launches ForumActivity, and its views are found by tag. The tests
 * check the three tabs, the notice dialog in portrait, the side WebView in landscape, the cached
 * announcements shown when the back end refuses the request, and the empty tabs shown when nothing
 * is cached. The back end is started once per class and wrapped by BackendRule for each test; its
 * received() list is what the request counts are checked against.
 */
package com.uu.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldarex.global.gp.MainActivity;
import com.rallevia.sdk.external.OverSeaPlatform;

import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.BackendRule;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {
    /**
     * The request counts asserted in the last two tests (two and one) are counted from the start
     * of each test, which this per-test rule is relied on for.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Runs once before any test of the class, so the back end is up before the first BackendRule
     * instance is applied.
     */
    @BeforeClass
    public static void startBackend() {
        BackendRule.ensureStarted();
    }

    /**
     * sdkCommunity only starts ForumActivity by Intent. Game.next drains the Intents the game
     * started, keeps the last one for ForumActivity, then creates and resumes that activity,
     * failing with AssertionError if none was started.
     */
    private static ForumActivity openForum(MainActivity game) {
        OverSeaPlatform.getInstance().sdkCommunity(game);
        return Game.next(game, ForumActivity.class);
    }

    /**
     * The list is looked up by view tag on the decor view, so a layout without the tag
     * "uu_forum_tab_list_info" gives null here and the caller then fails on it.
     */
    private static RecyclerView list(ForumActivity forum) {
        return forum.getWindow().getDecorView().findViewWithTag("uu_forum_tab_list_info");
    }

    /** The text of a row, the list laid out at a fixed size so that its rows exist. */
    private static String row(ForumActivity forum, int position) {
        // Robolectric does not lay out views on its own. Measuring and laying out the list at
        // exactly 600 by 800 makes the RecyclerView bind holders for the rows that fit; a position
        // outside that area would give a null holder below.
        RecyclerView list = list(forum);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewWithTag("uu_forum_tab_info")).getText().toString();
    }

    /**
     * Callers read rows straight after this click without running the looper. So switching tabs
     * has to show items that were already loaded, with no new request to wait for.
     */
    private static void tab(ForumActivity forum, String tag) {
        forum.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void theForumShowsTheThreeTabsAndAnItemInTheNoticeDialog() throws Exception {
        MainActivity game = Game.start();
        ForumActivity forum = openForum(game);
        // Waits up to ten seconds of real time, running the main looper in 20 ms steps, until the
        // first tab's adapter holds its two announcements.
        assertTrue(Game.idleUntil(() -> list(forum).getAdapter() != null && list(forum).getAdapter().getItemCount() == 2));

        // The announcement tab is shown first. Its label, "News", is read from the view tagged
        // "uu_game_announcement".
        assertEquals("News", ((TextView) forum.getWindow().getDecorView().findViewWithTag("uu_game_announcement")).getText().toString());
        assertEquals("Maintenance on Monday", row(forum, 0));
        tab(forum, "uu_game_activity");
        assertEquals("Spring festival", row(forum, 0));
        tab(forum, "uu_game_method");
        assertEquals("First steps", row(forum, 0));
        tab(forum, "uu_game_announcement");
        // Returning to the announcement tab shows its list again; row 1 is the second
        // announcement, which the dialog below is opened from.
        assertEquals("Version 1.8.10", row(forum, 1));

        // In portrait, tapping a row opens a Dialog; the landscape test shows the same tap loading
        // the page beside the list instead.
        list(forum).findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Version 1.8.10", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL carries the language, the tab as type=1 (announcements) and the tapped
        // row's position as index=1.
        assertEquals(Backend.BASE + "/community/page?language=en&type=1&index=1", url);
        // Game.get fetches the URL over HTTP and returns the status followed by the body, so this
        // checks the back end really serves that page.
        assertTrue(Game.get(url).contains("New heroes, a new map and many fixes."));
        notice.findViewById(R.id.close).performClick();
        // The close view in the dialog dismisses it without finishing the forum.
        assertTrue(!notice.isShowing());

        // The view tagged "uu_forum_close" is clicked like a tab but finishes the activity.
        tab(forum, "uu_forum_close");
        assertTrue(forum.isFinishing());
    }

    @Test
    public void aTabTappedBeforeTheAnswerShowsItsItemsWhenTheyCome() {
        MainActivity game = Game.start();
        OverSeaPlatform.getInstance().sdkCommunity(game);
        // Only created, so that the back end's answer waits on the main looper while the tab is tapped.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
        // The tap comes before the looper has run, so the back end's answer is still queued; the
        // tab choice has to be kept until the data arrives.
        tab(forum, "uu_game_activity");
        // One item means the activity tab, not the two-item announcement tab, is shown once the
        // answer is handled.
        assertTrue(Game.idleUntil(() -> list(forum).getAdapter() != null && list(forum).getAdapter().getItemCount() == 1));

        assertEquals("Spring festival", row(forum, 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheChosenItemShowsBesideTheList() {
        ForumActivity forum = openForum(Game.start());
        assertTrue(Game.idleUntil(() -> list(forum).getAdapter() != null && list(forum).getAdapter().getItemCount() == 2));
        WebView page = forum.getWindow().getDecorView().findViewWithTag("uu_forum_webview");
        // Once loaded, the side WebView shows the first announcement (index=0) without any tap.
        assertEquals(Backend.BASE + "/community/page?language=en&type=1&index=0", shadowOf(page).getLastLoadedUrl());

        assertEquals("Version 1.8.10", row(forum, 1));
        list(forum).findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Backend.BASE + "/community/page?language=en&type=1&index=1", shadowOf(page).getLastLoadedUrl());
        // No dialog has been shown in this test, so getLatestDialog is null; the tap only reloaded
        // the side WebView.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The back end refuses the forum's request when the game's id is missing from the manifest. */
    private static void dropGameId(MainActivity game) {
        // This changes the package's metadata in place through the shadow PackageManager, so only
        // code that reads the metadata after this call sees the id gone.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.remove("UUGameId");
    }

    @Test
    public void whenTheBackEndAnswersAnErrorTheCachedAnnouncementsShow() {
        MainActivity game = Game.start();
        // The first opening, with the game id still present, gets a real answer; the forum is
        // expected to cache it for the second opening below.
        ForumActivity first = openForum(game);
        assertTrue(Game.idleUntil(() -> list(first).getAdapter() != null && list(first).getAdapter().getItemCount() == 2));
        tab(first, "uu_forum_close");
        dropGameId(game);

        ForumActivity forum = openForum(game);
        assertTrue(Game.idleUntil(() -> list(forum).getAdapter() != null && list(forum).getAdapter().getItemCount() == 2));

        // The back end records two requests to this path: the first with the id, the second sent
        // after the id was removed.
        List<Map<String, String>> requests = BackendRule.received("/community/announce");
        assertEquals(2, requests.size());
        // Without the metadata entry, the SDK sends gameId as an empty string rather than leaving
        // it out.
        assertEquals("", requests.get(1).get("gameId"));
        // After the refused request, the rows match the first answer, so they come from the cache.
        assertEquals("Maintenance on Monday", row(forum, 0));
        tab(forum, "uu_game_activity");
        assertEquals("Spring festival", row(forum, 0));
    }

    @Test
    public void anErrorWithNothingCachedAsksOnceAndShowsEmptyTabs() {
        MainActivity game = Game.start();
        dropGameId(game);

        ForumActivity forum = openForum(game);
        // With nothing cached, only the adapter's presence can be waited for, because its count
        // stays zero.
        assertTrue(Game.idleUntil(() -> list(forum).getAdapter() != null));
        // This keeps the looper running for about a second more, so that a delayed retry, if one
        // were scheduled, would be sent and counted below.
        Game.idleUntil(() -> false, 1000);

        assertEquals(1, BackendRule.received("/community/announce").size());
        assertEquals(0, list(forum).getAdapter().getItemCount());
        tab(forum, "uu_forum_close");
        assertTrue(forum.isFinishing());
    }
}
