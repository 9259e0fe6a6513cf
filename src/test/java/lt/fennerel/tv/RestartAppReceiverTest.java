package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RestartAppReceiverTest {
  private final TimeZone savedZone = TimeZone.getDefault();
  private Application app;
  private ShadowAlarmManager alarms;

  @Before
  public void setUp() throws Exception {
    TestDevice.reset();
    app = RuntimeEnvironment.getApplication();
    alarms = shadowOf(app.getSystemService(AlarmManager.class));
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(savedZone);
  }

  /** A zone in which the local time is now about hour:30. */
  private static void localHour(int hour) {
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    long minutes = hour * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
    minutes = Math.floorMod(minutes + 12 * 60, 24 * 60) - 12 * 60;
    TimeZone.setDefault(new SimpleTimeZone((int) TimeUnit.MINUTES.toMillis(minutes), "test"));
  }

  /** Minutes from now to the pending restart alarm, of which there is one. */
  private long minutesToRestart() {
    List<ShadowAlarmManager.ScheduledAlarm> restarts = alarms.getScheduledAlarms().stream()
        .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
            .equals(RestartAppReceiver.class.getName()))
        .collect(Collectors.toList());
    assertEquals(1, restarts.size());
    return Math.round((restarts.get(0).getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
  }

  @Test
  public void restartsTurnsCachingOffAtNightOrPostpones() {
    // The application has scheduled the weekly restart.
    assertEquals(7 * 24 * 60, minutesToRestart());

    // not streaming: postponed by 20 minutes, caching untouched
    localHour(2);
    new RestartAppReceiver().onReceive(app, new Intent());
    assertEquals(20, minutesToRestart());
    assertTrue(AppConfig.getInstance().getCachingEnabled());

    // streaming by day: postponed, caching untouched
    AppConfig.getInstance().setStreamingEnabled(true);
    localHour(12);
    new RestartAppReceiver().onReceive(app, new Intent());
    assertTrue(AppConfig.getInstance().getCachingEnabled());

    // streaming at night: caching off, restart prepared 20 minutes ahead
    localHour(2);
    new RestartAppReceiver().onReceive(app, new Intent());
    assertFalse(AppConfig.getInstance().getCachingEnabled());
    assertEquals(20, minutesToRestart());

    // streaming with caching off: the restart itself, one second later (not run here: it ends the process)
    shadowOf(Looper.getMainLooper()).idle();
    new RestartAppReceiver().onReceive(app, new Intent());
    assertEquals(1000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
  }
}
