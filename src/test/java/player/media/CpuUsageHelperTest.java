/*
 * Checks that CpuUsageHelper starts logging CPU usage soon after start and that stop tears down
 * its timer. The first tick is detected through Robolectric's captured log. The timer is read by
 * reflection before stop, so the test can prove it was cancelled and not just dropped.
 */
package player.media;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.log.Logger2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CpuUsageHelperTest {

	private static boolean cpuUsageLogged() {
		// Either of two messages counts as a tick: a usage reading or the helper's note about
		// processing ps.
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null
				&& (item.msg.contains("CPU usage:") || item.msg.contains("processing ps")));
	}

	@Test
	public void startReadsOnFirstTickAndStopCancels() throws Exception {
		Logger2.init(RuntimeEnvironment.getApplication());
		CpuUsageHelper helper = new CpuUsageHelper();
		helper.start();
		// Up to 500 rounds of advancing the main looper by 100 ms and sleeping 10 ms, which gives
		// the timer thread time to run; the loop stops as soon as a message appears.
		for (int i = 0; i < 500 && !cpuUsageLogged(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(cpuUsageLogged());

		Field field = CpuUsageHelper.class.getDeclaredField("timer");
		field.setAccessible(true);
		// The timer is read before stop because stop sets the field to null.
		Timer timer = (Timer) field.get(helper);
		helper.stop();
		assertNull(field.get(helper));
		// A cancelled Timer throws IllegalStateException on schedule, so this proves that stop
		// cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}
}
