/*
 * Checks EventBusConfig's defaults under Robolectric. Without a logger it returns Logger.Default's
 * instance. Its main-thread support reports true on the test thread, which Robolectric runs as the
 * main looper's, and false on a DEFAULT_EXECUTOR thread.
 */
package app.eventbus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusConfigTest {

    @Test
    public void withoutALoggerTheDefaultLoggerIsUsed() {
        assertSame(Logger.Default.get(), new EventBusConfig().getLogger());
    }

    @Test
    public void onAndroidTheMainThreadSupportFollowsTheMainLooper() throws Exception {
        MainThreadSupport support = new EventBusConfig().getMainThreadSupport();

        assertTrue(support.isMainThread());
        // The five-second limit keeps a stuck executor from hanging the test.
        boolean elsewhere = EventBusConfig.DEFAULT_EXECUTOR.submit(support::isMainThread).get(5, TimeUnit.SECONDS);
        assertFalse(elsewhere);
    }
}
