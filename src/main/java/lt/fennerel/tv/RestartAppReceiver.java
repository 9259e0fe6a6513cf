/*
 * Schedules a one-shot alarm that delivers back to this receiver. The receiver then restarts the
 * app or pushes the restart 20 minutes later, depending on the streaming, caching and night-time
 * flags.
 */
package lt.fennerel.tv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

import java.util.concurrent.TimeUnit;

public class RestartAppReceiver extends BroadcastReceiver {
    public static void scheduleRestart(Context context, long delay, TimeUnit timeUnit) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, RestartAppReceiver.class);
        // The same request code and intent with FLAG_CANCEL_CURRENT mean each call replaces any
        // pending restart alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long delayInMillis = timeUnit.toMillis(delay);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInMillis, pendingIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("Should restart..");

        if (AppConfig.getInstance().getStreamingEnabled() && !AppConfig.getInstance().getCachingEnabled()) {
            DeviceUtils.restartAppDelayed(context);
        } else if (AppConfig.getInstance().getStreamingEnabled() && DeviceUtils.isNightTime()) {
            // Clearing caching lets the next alarm, 20 minutes later, take the immediate-restart
            // branch if streaming is still enabled.
            AppConfig.getInstance().setCachingEnabled(false);
            Logger2.debug("Preparing restart");
            scheduleRestart(context, 20, TimeUnit.MINUTES);
        } else {
            Logger2.debug("Postponing restart");
            scheduleRestart(context, 20, TimeUnit.MINUTES);
        }
    }
}
