// Stand-in for the logging front that Logger2 calls (logging.LogBackend; not served here): formats a
// message with its arguments and hands the line, with its android.util.Log priority, to every added sink.
package logging;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogBackend {
    public interface Sink {
        void log(int priority, String message);
    }

    private static final List<Sink> sinks = new CopyOnWriteArrayList<>();

    private LogBackend() {
    }

    public static void addSink(Sink sink) {
        sinks.add(sink);
    }

    public static void verbose(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    public static void wtf(String message, Object... args) {
        log(Log.ASSERT, message, args);
    }

    /**
     * Without arguments the message is taken as it is; with them it is a format string, and a
     * message that does not format is followed by its arguments. A trailing Throwable argument
     * adds its stack trace.
     */
    private static void log(int priority, String message, Object... args) {
        String line = String.valueOf(message);
        if (args != null && args.length > 0) {
            try {
                line = String.format(line, args);
            } catch (IllegalFormatException e) {
                line = line + " " + java.util.Arrays.toString(args);
            }
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                line = line + "\n" + Log.getStackTraceString((Throwable) last);
            }
        }
        for (Sink sink : sinks) {
            sink.log(priority, line);
        }
    }
}
