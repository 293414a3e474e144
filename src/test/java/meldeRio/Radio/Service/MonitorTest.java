/*
 * Checks that Monitor turns a player's sequence of statuses into listener calls in order, with one
 * clearStatus per status, and that kill ends its thread. The fake player serves a queue of
 * statuses that shrinks only on clearStatus.
 */
package meldeRio.Radio.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldeRio.Radio.Setup.meldeRioMediaPlayerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Monitor relays a caller's player status changes to a listener. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	@Test
	public void relaysEachChangeOnceInOrderUntilKilled() throws Exception {
		final Queue<String> changes = new ConcurrentLinkedQueue<>(Arrays.asList("Preparing", "Playing", "Stopped"));
		final AtomicInteger clears = new AtomicInteger();
		IiHMP player = new IiHMP() {
			// An empty queue reads as the empty status, and peek leaves the head in place, so each
			// status repeats until clearStatus drops it.
			@Override public String getStatus() { return changes.isEmpty() ? "" : changes.peek(); }
			@Override public void clearStatus() { changes.poll(); clears.incrementAndGet(); }
		};
		final List<String> calls = new ArrayList<>();
		Monitor monitor = new Monitor(player, new meldeRioMediaPlayerListener() {
			@Override public void mpLoading() { calls.add("loading"); }
			@Override public void mpStarted() { calls.add("started"); }
			@Override public void mpStopped() { calls.add("stopped"); }
		});
		// Polls up to 100 times at 50 ms, about five seconds, and stops early once three calls
		// arrive. Idling Robolectric's main looper runs any work posted to it.
		for (int i = 0; i < 100 && calls.size() < 3; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("loading", "started", "stopped"), calls);
		assertEquals(3, clears.get());
		monitor.kill();
		monitor.mons.join(2000);
		assertFalse(monitor.mons.isAlive());
	}
}
