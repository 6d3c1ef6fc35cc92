/*
 * Checks ChoiceBar's listener callbacks and selection state when tabs are clicked. Three tabs are
 * added, a listener records each callback as text, and the recorded sequence is compared with the
 * expected order.
 */
package com.rallevia.android.sdk.facebook.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChoiceBarTest {

    @Test
    public void switchingTabsReportsOldAndNewPositionAndTheSelectedTab() {
        Context context = RuntimeEnvironment.getApplication();
        ChoiceBar bar = new ChoiceBar(context);
        // Tab 0 counts as selected once the tabs are added, since the first click on tab 2 is
        // expected to report a change from 0.
        ChoiceBarTab[] tabs = new ChoiceBarTab[3];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new ChoiceBarTab(context, android.R.color.transparent, "tab" + i);
            bar.addTab(tabs[i]);
        }
        List<String> heard = new ArrayList<>();
        bar.setOnTabSelectedListener(new ChoiceBar.TabListener() {
            public void onTabSelected(int pos) { heard.add("selected " + pos); }
            public void onTabReselected(int pos) { heard.add("reselected " + pos); }
            public void onTabChanged(int oldPosition, int newPosition) { heard.add("changed " + oldPosition + "->" + newPosition); }
        });

        // The first click switches to tab 2. The second click lands on the already selected tab
        // and must produce only a reselect callback.
        tabs[2].performClick();
        tabs[2].performClick();

        // On a switch, onTabChanged is expected before onTabSelected. A repeat click gives neither
        // of them.
        assertEquals(List.of("changed 0->2", "selected 2", "reselected 2"), heard);
        assertEquals(2, bar.getCurrentItemPosition());
        assertTrue(tabs[2].isSelected());
        assertFalse(tabs[0].isSelected());
    }
}
