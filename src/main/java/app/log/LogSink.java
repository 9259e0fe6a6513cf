package app.log;

import android.util.Log;

import timber.log.Timber;

/**
 * Writes each line that Timber logs to android.util.Log, so that it reaches logcat.
 */
public class LogSink extends Timber.Tree {
    private static final String TAG = "Fennerel";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, TAG, message);
    }
}
