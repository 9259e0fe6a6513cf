/*
 * Deletes expired offline Widevine licenses that are cached in shared preferences, then schedules
 * the next cleanup. scheduleRemoval sets a one-shot wall-clock wakeup alarm that broadcasts back
 * to this receiver. onReceive goes through every stored entry. It drops entries that have no
 * license bytes, releases expired licenses through MediaDrm and deletes their entries, then calls
 * scheduleRemoval for 24 hours later, so each run sets up the next. Both methods return at once
 * below Android Q, and in that case no alarm is set.
 */
package lt.fennerel.tv.drm;

import app.init.CachedLicense;
import app.init.DrmLicenseStorage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;

import androidx.media3.common.C;

import app.log.Logger2;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RemoveExpiredDrmCodesReceiver extends BroadcastReceiver {

	public void scheduleRemoval(Context context, long interval, TimeUnit timeUnit) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT with the same request code and target replaces any earlier pending
		// intent, so repeated calls leave a single removal alarm at the latest time.
		PendingIntent removalPending = PendingIntent.getBroadcast(context,
			0,
			new Intent(context, RemoveExpiredDrmCodesReceiver.class),
			PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		long intervalMs = timeUnit.toMillis(interval);
		// RTC_WAKEUP expects wall-clock milliseconds; for example, 24 hours adds 86,400,000 ms to
		// the current time.
		long timeInFuture = System.currentTimeMillis() + intervalMs;

		alarmManager.set(AlarmManager.RTC_WAKEUP, timeInFuture, removalPending);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		DrmLicenseStorage drmLicenseStorage = DrmLicenseStorage.getInstance();
		SharedPreferences prefs = drmLicenseStorage.getPrefs();

		Logger2.debug("Removing drm licenses");

		if (prefs != null) {
			Map<String, ?> keys = prefs.getAll();

			MediaDrm drm = null;
			for (Map.Entry<String, ?> entry : keys.entrySet()) {

				CachedLicense cachedLicense = new CachedLicense(entry.getValue().toString());
				// Entries whose stored value yields no license bytes are deleted straight away,
				// without opening MediaDrm.
				if (cachedLicense.getLicenseBytes() == null) {
					prefs.edit().remove(entry.getKey()).apply();
					continue;
				}

				// Compares against "now" in the expiration's own zone; a license still valid keeps
				// its entry untouched.
				if (cachedLicense.getExpiration().isBefore(ZonedDateTime.now(cachedLicense.getExpiration().getZone()))) {
					byte[] ksid = cachedLicense.getLicenseBytes();

					try {
						drm = new MediaDrm(C.WIDEVINE_UUID);

						drm.removeOfflineLicense(ksid);
						// The preference entry is removed only after removeOfflineLicense
						// succeeds; on failure the error is logged and the entry stays for the
						// next run.
						prefs.edit().remove(entry.getKey()).apply();
						Logger2.debug("Removed offline drm license");

					} catch (Exception e) {
						Logger2.error(e.getLocalizedMessage());
					} finally {
						if (drm != null) {
							drm.close();
						}
					}
				}
			}
		}

		// Rescheduling happens after every entry is processed, using the application context.
		scheduleRemoval(context.getApplicationContext(), 24, TimeUnit.HOURS);
	}
}
