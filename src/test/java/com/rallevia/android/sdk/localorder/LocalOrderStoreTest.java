/*
 * Saves orders through LocalOrderStore, then reads and removes them through QuickGameManager. It
 * checks that orders are keyed by game order number and that both single and full removal take
 * effect. Reads turn a callback into a blocking future. Removals are polled until the expected
 * count shows, because they finish on another thread.
 */
package com.rallevia.android.sdk.localorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.bean.LocalOrderInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalOrderStoreTest {

    /**
     * Turns the callback-style findAllOrderInfo into a blocking read. It throws a TimeoutException
     * if no answer arrives within 5 seconds.
     */
    private static Map<String, LocalOrderInfo> allOrders() throws Exception {
        CompletableFuture<Map<String, LocalOrderInfo>> result = new CompletableFuture<>();
        QuickGameManager.getInstance().findAllOrderInfo(result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    /** Removal runs on its own thread: read until the file shows the expected count. */
    private static Map<String, LocalOrderInfo> ordersOnceCountIs(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Map<String, LocalOrderInfo> orders = allOrders();
        // A null map counts as zero orders, so waiting for 0 works whether the store answers empty
        // or null. After 5 seconds the last read is returned as is, and the caller's assert
        // reports the mismatch.
        while ((orders == null ? 0 : orders.size()) != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            orders = allOrders();
        }
        return orders;
    }

    @Test
    public void ordersAreSavedQueriedRemovedOneByOneAndAllAtOnce() throws Exception {
        // The manager is created with a started activity before the store is used.
        QuickGameManager.getInstance().onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        LocalOrderStore store = LocalOrderStore.getInstance();
        store.saveOrder("cp1", "game-1", "gem_10", "7");
        store.saveOrder("cp2", "game-2", "gem_20", "7");
        store.saveOrder("cp3", "game-3", "gem_30", "7");
        // Two of the four orders share game-3, and the keys are game order numbers, so four saves
        // yield three keys.
        store.saveOrder("cp4", "game-3", "gem_40", "7");

        assertEquals(new TreeSet<>(Arrays.asList("game-1", "game-2", "game-3")), new TreeSet<>(allOrders().keySet()));

        QuickGameManager.getInstance().removeOrderInfoWithGameOrderNo("game-2");
        assertEquals(new TreeSet<>(Arrays.asList("game-1", "game-3")), new TreeSet<>(ordersOnceCountIs(2).keySet()));

        QuickGameManager.getInstance().removeAllOrderInfo();
        // Once everything is removed, the store answers null rather than an empty map.
        assertNull(ordersOnceCountIs(0));
    }
}
