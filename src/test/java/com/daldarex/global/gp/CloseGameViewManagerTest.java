/*
 * Checks the close-view manager's queue: requests come back newest first, a removed key is
 * skipped, and once the queue is drained the manager reports nothing to close and returns null.
 */
package com.daldarex.global.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CloseGameViewManagerTest {

    @Test
    public void closeRequestsAreServedLastInFirstOut() {
        CloseGameViewManager manager = CloseGameViewManager.getInstance();
        // The manager is a shared singleton, so it is cleared first; requests left by another test
        // would otherwise be served here.
        manager.ClearAll();
        manager.AddCloseViewReq("shop", 1, "CLOSE_SHOP");
        manager.AddCloseViewReq("bag", 2, "CLOSE_BAG");
        manager.AddCloseViewReq("mail", 3, "CLOSE_MAIL");
        manager.RemoveCloseViewInfo("bag");

        assertEquals("CLOSE_MAIL", manager.GetCloseViewInfo().closeEventName);
        assertEquals("CLOSE_SHOP", manager.GetCloseViewInfo().closeEventName);
        assertFalse(manager.IsNeedCloseUI());
        assertNull(manager.GetCloseViewInfo());
    }
}
