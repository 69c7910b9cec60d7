/*
 * Records each subscriber call as mode, event and thread tag, then compares the records with what
 * each ThreadMode should give when posting from the main thread or from a thread named poster. It
 * also checks that unregistering stops delivery, even of main-thread calls already queued, and
 * that builder flags choose between rethrowing and logging a subscriber's exception.
 */
package app.eventbus;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import java.util.logging.Level;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /** Records mode, event, thread: m main, t "poster", w pool. */
    public static class Sub {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        void add(String mode, String e) {
            // The main-looper check comes first, so only calls made off the main thread can be
            // tagged t.
            boolean t = Thread.currentThread().getName().equals("poster");
            got.add(mode + e + (Looper.myLooper() == Looper.getMainLooper() ? "m" : t ? "t" : "w"));
        }
        @Subscribe public void posting(String e) { add("P", e); }
        @Subscribe(threadMode = ThreadMode.MAIN) public void main(String e) { add("M", e); }
        @Subscribe(threadMode = ThreadMode.BACKGROUND) public void background(String e) { add("B", e); }
        @Subscribe(threadMode = ThreadMode.ASYNC) public void async(String e) { add("A", e); }
        /**
         * Polls every 10 ms, for at most about 3 s, until n records start with mode, and on
         * timeout returns what it has so the assertion shows the shortfall. With n of 0 it returns
         * at once, and an empty mode matches every record.
         */
        List<String> of(String mode, int n) throws InterruptedException {
            for (int i = 0; ; i++) {
                List<String> r = new ArrayList<>();
                // toArray takes a snapshot under the list's lock, so worker threads can keep
                // appending while it is filtered.
                for (String g : got.toArray(new String[0])) if (g.startsWith(mode)) r.add(g);
                if (r.size() >= n || i == 300) return r;
                Thread.sleep(10);
            }
        }
    }

    public static class Bad {
        @Subscribe public void on(String e) { throw new IllegalStateException("boom"); }
    }

    static void postFromThread(EventBus bus, String e) throws InterruptedException {
        Thread poster = new Thread(() -> bus.post(e), "poster");
        poster.start();
        poster.join();
    }

    @Test
    public void eachModeRunsOnItsThread() throws Exception {
        EventBus bus = EventBus.getDefault();
        Sub s = new Sub();
        bus.register(s);
        for (String e : new String[] {"1", "2", "3"}) bus.post(e);
        assertEquals(asList("P1m", "P2m", "P3m"), s.of("P", 3));
        assertEquals(asList("M1m", "M2m", "M3m"), s.of("M", 3));
        assertEquals(asList("B1w", "B2w", "B3w"), s.of("B", 3));
        List<String> async = s.of("A", 3);
        // Async calls may finish in any order on the pool, so only they are sorted; the other
        // modes must keep post order.
        Collections.sort(async);
        assertEquals(asList("A1w", "A2w", "A3w"), async);

        s.got.clear();
        postFromThread(bus, "x");
        // When the post comes from another thread, MAIN calls wait on the main looper, so none has
        // run before idle.
        assertEquals(asList(), s.of("M", 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = s.of("", 4);
        Collections.sort(all);
        assertEquals(asList("Axw", "Bxt", "Mxm", "Pxt"), all);
        bus.unregister(s);
    }

    @Test
    public void unregisteredGetsNothing() throws Exception {
        EventBus bus = new EventBus(new EventBusBuilder());
        bus.register(new Object());
        // Registering an object without subscriber methods, and unregistering one that was never
        // registered, must not throw.
        bus.unregister(new Object());
        Sub s = new Sub();
        bus.register(s);
        postFromThread(bus, "q");
        bus.unregister(s);
        bus.post("y");
        // The MAIN call for q was queued before unregister, so idling must not deliver it; the
        // sleep gives worker threads time to misdeliver y.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals(asList(), s.of("M", 0));
        assertFalse(s.got.toString().contains("y"));
    }

    @Test
    public void subscriberExceptionFollowsFlags() {
        EventBusBuilder builder = new EventBusBuilder();
        EventBus bus = new EventBus(builder);
        bus.register(new Bad());
        try {
            bus.post("e");
            fail();
        } catch (EventBusException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
        List<Throwable> logged = new ArrayList<>();
        builder.throwSubscriberException = false;
        builder.logger = new Logger() {
            public void log(Level level, String msg) { }
            public void log(Level level, String msg, Throwable th) { logged.add(th); }
        };
        // The update clause runs only after the first pass, so only the first bus logs, which
        // gives one logged throwable.
        for (int i = 0; i < 2; i++, builder.logSubscriberExceptions = false) {
            bus = new EventBus(builder);
            bus.register(new Bad());
            bus.post("e");
        }
        assertEquals(1, logged.size());
        assertEquals("boom", logged.get(0).getMessage());
    }
}
