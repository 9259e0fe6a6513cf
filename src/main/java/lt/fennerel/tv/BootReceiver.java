/*
 * Reacts to the boot-completed broadcast by unmuting music audio on matching devices and then
 * launching MainActivity.
 */
package lt.fennerel.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import app.log.Logger2;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("Received intent: " + intent.toString());
        // Any other action, or an intent without one, is ignored.
        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Unmuting applies only when isDv8919 is true and the system is Android R or older.
            if (DeviceUtils.isDv8919() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                Logger2.debug("Unmuting on boot...");
                DeviceUtils.unmuteAudio(context, AudioManager.STREAM_MUSIC);
            }
            Intent startMainActivityIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's non-activity context.
            startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMainActivityIntent);
        }
    }
}
