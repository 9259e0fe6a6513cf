package app.log;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

import lt.fennerel.tv.DeviceUtils;

/**
 * Repeatedly dumps logcat and queues parsed messages, saving the last processed time so it can be
 * resumed.
 */
public class LogcatReader {
    private final Context context;
    private long lastFlushTime;
    protected BlockingQueue<String> queue;
    private long sequence = 0;
    private volatile boolean running = true;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("y-MM-dd HH:mm:ss.SSS",
            Locale.getDefault());

    public LogcatReader(Context context, BlockingQueue<String> queue) {
        this.queue = queue;
        this.context = context.getApplicationContext();
    }

    /**
     * Each pass runs logcat with -d, which dumps and exits, so the outer loop starts a new dump
     * each time while the reader runs and HTTP logging stays on. Any exception is logged and the
     * loop retries at once.
     */
    private void readLogcat() {
        while (running && DeviceUtils.isLogUploadEnabled(this.context)) {
            Process process = null;
            try {
                // Progress saved by earlier passes is handed to parseLogLine with each line.
                String lastDate = DeviceUtils.getLastLogUploadDate(this.context, this.dateFormat);

                // Execute logcat
                String[] command = new String[]{"logcat", "-d", "-b", "main", "-b", "radio", "-b", "events", "-b", "system", "-b", "crash", "-v", "time", "-v", "year"};
                process = Runtime.getRuntime().exec(command);

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                lastFlushTime = System.currentTimeMillis();

                // Read logcat output
                List<String> lines = bufferedReader.lines().collect(Collectors.toList());

                for (String logLine : lines) {
                    LogEntry logEntry = DeviceUtils.parseLogLine(sequence++, logLine, lastDate);
                    // The sequence wraps to 0 instead of overflowing.
                    if (sequence == Long.MAX_VALUE) {
                        sequence = 0;
                    }

                    if (logEntry != null && logEntry.getMessage() != null) {
                        queue.offer(logEntry.getMessage());
                        lastDate = dateFormat.format(logEntry.getTime());
                    }

                    // Flush logs every 10 seconds
                    long currentTime = System.currentTimeMillis();
                    // Progress is saved at most every 10 seconds and again after each dump. Within
                    // a dump the stop and logging-disabled checks run only here, so stop() can lag
                    // until the next flush or the end of the dump.
                    if (currentTime - lastFlushTime > 10 * 1000) {
                        DeviceUtils.setLastLogUploadDate(lastDate, this.context);
                        lastFlushTime = currentTime;

                        if (!DeviceUtils.isLogUploadEnabled(this.context) || !running) {
                            // Stop execution and close reader if logging is disabled
                            bufferedReader.close();
                            process.destroy();
                            break;
                        }
                    }
                }
                DeviceUtils.setLastLogUploadDate(lastDate, this.context);
            } catch (Exception e) {
                Logger2.error("Exception occurred while reading log: %s", e.getLocalizedMessage());
            } finally {
                // Ends this pass's logcat and closes its streams, which the reader reads from.
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /**
     * Runs the read loop on the calling thread and blocks until stopped. Nothing is read if HTTP
     * logging is off at start.
     */
    public void start() {
        lastFlushTime = System.currentTimeMillis();

        if (DeviceUtils.isLogUploadEnabled(context)) {
            readLogcat();
        }
    }

    public void stop() {
        running = false;
    }
}
