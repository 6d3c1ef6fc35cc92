package com.daldarex.global.gp;

import static com.daldarex.global.gp.StartTest.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's run command: boots the game's activity, with the stand-in back end running, and
 * prints what the game receives as init completes. Not one of the tests (its name keeps it out of
 * the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        await("init", () -> MainActivity.lastResults.containsKey(1));
        // The area lookup (code 22) arrives after init, and both are awaited so neither line
        // prints null.
        await("the area lookup", () -> MainActivity.lastResults.containsKey(22));
        System.out.println("The game received:");
        System.out.println("  code 1 (init): " + MainActivity.lastResults.get(1));
        System.out.println("  code 22 (area): " + MainActivity.lastResults.get(22));
    }
}
