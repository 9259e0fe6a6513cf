/*
 * Checks that BootReceiver reacts only to the boot-completed broadcast, when it starts
 * MainActivity, and starts nothing for other actions.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

  @Test
  public void bootCompletedStartsMainActivityAndOtherActionsDoNothing() {
    Application app = RuntimeEnvironment.getApplication();
    new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
    // Robolectric records each activity started; none is recorded for a time change.
    assertNull(shadowOf(app).getNextStartedActivity());

    new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // NEW_TASK is needed to start an activity from a receiver's context; the mask lets other flags
    // be set as well.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
