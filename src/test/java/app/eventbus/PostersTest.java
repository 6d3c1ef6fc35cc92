/*
 * Feeds string events through BackgroundPoster and AsyncPoster to a Recorder subscriber and checks
 * delivery. The Recorder logs each event and its thread, then counts down a latch, so each test
 * waits up to five seconds for the expected count before asserting. The background poster must
 * keep posting order and run off the test thread; the async poster need only deliver each event,
 * in any order.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PostersTest {

    public static class Recorder {
        /**
         * Synchronized lists, since the posters call onEvent from their own threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch latch;

        Recorder(int expected) {
            latch = new CountDownLatch(expected);
        }

        public void onEvent(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
            latch.countDown();
        }

        SubscriberMethod method() throws NoSuchMethodException {
            // onEvent must stay public, because getMethod finds only public methods.
            return new SubscriberMethod(this, Recorder.class.getMethod("onEvent", String.class));
        }
    }

    @Test
    public void backgroundPosterDeliversInOrderOffTheCallersThread() throws Exception {
        Recorder recorder = new Recorder(3);
        BackgroundPoster poster = new BackgroundPoster(new ConfiguredThreadSupport(new EventBusConfig()));

        for (String event : Arrays.asList("a", "b", "c")) {
            poster.enqueue(recorder.method(), event);
        }

        assertTrue(recorder.latch.await(5, TimeUnit.SECONDS));
        // Comparing whole lists checks order as well as content, for example a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), recorder.events);
        for (Thread thread : recorder.threads) {
            assertNotSame(Thread.currentThread(), thread);
        }
    }

    @Test
    public void asyncPosterDeliversEveryEvent() throws Exception {
        List<String> sent = Arrays.asList("1", "2", "3", "4", "5");
        Recorder recorder = new Recorder(sent.size());
        AsyncPoster poster = new AsyncPoster(new ConfiguredThreadSupport(new EventBusConfig()));

        for (String event : sent) {
            poster.enqueue(recorder.method(), event);
        }

        assertTrue(recorder.latch.await(5, TimeUnit.SECONDS));
        // Sets ignore order, since async delivery may finish in any order; the latch has already
        // proved all five arrived.
        assertEquals(new HashSet<>(sent), new HashSet<>(recorder.events));
    }
}
