package app.log;

import android.util.Log;

import logging.LogBackend;

/**
 * Writes each line of the log front to android.util.Log, so that it reaches logcat.
 */
public class LogSink implements LogBackend.Sink {
    private static final String TAG = "Fennerel";

    @Override
    public void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }
}
