/*
 * Runs RemoveExpiredDrmCodesReceiver once against fresh DrmLicenseStorage under a plain
 * Application and checks both its pruning and its rescheduling. Three licenses are stored: one
 * past expiry, one with an empty key set and one valid. After onReceive only the valid one
 * remains, and the next alarm is an RTC_WAKEUP aimed back at the same receiver about a day later.
 */
package lt.fennerel.tv.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import app.init.DrmLicenseStorage;
import app.init.DrmTestSupport;

import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

// A plain Application: these jobs need none of the app's start-up (DrmLicenseStorage is set up here).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveExpiredDrmCodesReceiverTest {

    /** Job 2: expired and byte-less entries go, the rest stay, and the next run is set a day on. */
    @Test
    public void dropsExpiredAndEmptyEntriesAndReschedules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        DrmLicenseStorage storage = DrmTestSupport.freshStorage(app);
        // Creating the storage schedules the first run.
        assertNotNull(alarms.getNextScheduledAlarm());

        // A short non-empty key set, encoded without line breaks, so that the entry counts as
        // having bytes.
        String keySet = Base64.encodeToString(new byte[] {9, 8, 7}, Base64.NO_WRAP);
        storage.storeLicense("expired", keySet, ZonedDateTime.now().minusHours(1).toString(), true);
        // The expiry is in the future but the key set is empty; the entry is still removed, so the
        // receiver checks the bytes as well as the date.
        storage.storeLicense("no-bytes", "", ZonedDateTime.now().plusDays(5).toString(), true);
        storage.storeLicense("valid", keySet, ZonedDateTime.now().plusDays(5).toString(), true);

        // The receiver is called directly rather than through the alarm, so the test decides when
        // the job runs.
        new RemoveExpiredDrmCodesReceiver().onReceive(app, new Intent(app, RemoveExpiredDrmCodesReceiver.class));

        assertNull(storage.readLicense("expired"));
        assertNull(storage.readLicense("no-bytes"));
        assertNotNull(storage.readLicense("valid"));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        // The accepted window is (23 h, 24 h]. The receiver reads the clock before this line does,
        // so the gap can only be at most 24 h; the lower bound leaves room for a slow run.
        long inMs = next.triggerAtTime - System.currentTimeMillis();
        assertTrue(inMs > TimeUnit.HOURS.toMillis(23) && inMs <= TimeUnit.HOURS.toMillis(24));
        // The saved intent must target the receiver class itself, so that each run schedules the
        // next.
        assertEquals(RemoveExpiredDrmCodesReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
