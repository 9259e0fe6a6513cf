package app.log;

import android.content.Context;
import android.util.Log;

import timber.log.Timber;

import lt.fennerel.tv.DeviceUtils;

/**
 * Static front over Timber that lets each call through or drops it by Android log priority. init
 * stores the context, plants a LogSink and sets the debug flag from the log-upload setting;
 * refreshDebugFlag re-reads that setting later.
 */
public abstract class Logger2 {
    private static Context appContext;
    private static Boolean debugEnabled = false;

    /**
     * Every call plants another LogSink, so calling it twice sends each message to two sinks.
     */
    public static void init(Context ctx) {
        appContext = ctx;
        Timber.plant(new LogSink());
        updateDebugFlag();
    }

    public static void debug(String message, Object... params) {
        if (isLoggable(Log.DEBUG)) {
            Timber.d(message, params);
        }
    }

    public static void error(String message, Object... params) {
        if (isLoggable(Log.ERROR)) {
            Timber.e(message, params);
        }
    }

    public static void info(String message, Object... params) {
        if (isLoggable(Log.INFO)) {
            Timber.i(message, params);
        }
    }

    // Info and above always pass; lower levels only while debug logging is enabled
    private static Boolean isLoggable(int priority) {
        return priority >= Log.INFO || debugEnabled;
    }

    /**
     * Reads the setting through the context stored by init; the result stays cached until
     * refreshDebugFlag runs again.
     */
    private static void updateDebugFlag() {
        debugEnabled = DeviceUtils.isLogUploadEnabled(appContext);
    }

    public static void refreshDebugFlag() {
        updateDebugFlag();
    }

    public static void verbose(String message, Object... params) {
        if (isLoggable(Log.VERBOSE)) {
            Timber.v(message, params);
        }
    }

    public static void warn(String message, Object... params) {
        if (isLoggable(Log.WARN)) {
            Timber.w(message, params);
        }
    }

    public static void wtf(String message, Object... params) {
        if (isLoggable(Log.ASSERT)) {
            Timber.wtf(message, params);
        }
    }
}
