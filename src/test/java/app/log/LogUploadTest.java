/*
 * Runs log upload end to end. The test writes logcat lines into the buffer file that the logcat on
 * PATH dumps, sets the upload settings through DeviceUtils.putSetting, starts LoggingService and
 * polls the backend until a "log" message arrives. The rest of the first test, and all of the
 * second, move the end time into the past. They check that LogcatReader then queues nothing, that
 * the service does not keep running, and that a reader already running on its own thread returns.
 * Each test gets its own backend, started before it and stopped after it.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.StandInBackend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

import lt.fennerel.tv.DeviceUtils;
import lt.fennerel.tv.logging.LoggingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Log upload through LoggingService, with the stand-in logcat (stubs/bin on PATH) and backend. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend is started for each test, so messages received in one test never show up
        // in another.
        backend = StandInBackend.start(0, 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The buffer that stubs/bin/logcat dumps. */
    private static Path logcatBuffer() {
        String named = System.getenv("LOGCAT_BUFFER");
        String tmp = System.getenv("TMPDIR");
        // LOGCAT_BUFFER names the file outright. Otherwise the file is logcat.buffer in TMPDIR, or
        // in /tmp when TMPDIR is unset; for example, TMPDIR=/var/t gives /var/t/logcat.buffer.
        return named != null ? Paths.get(named) : Paths.get(tmp != null ? tmp : "/tmp", "logcat.buffer");
    }

    @Test
    public void logsAfterLastUploadReachReceiverAndStopAtEndTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat lineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        long now = System.currentTimeMillis();
        // One line is two hours old and one is a minute old. With the last upload set an hour back
        // below, only the newer line lies after it.
        Files.write(logcatBuffer(), Arrays.asList(
                lineFormat.format(new Date(now - 7_200_000)) + " I/Old( 12): before the last upload",
                lineFormat.format(new Date(now - 60_000)) + " W/New( 34): after the last upload"));
        DeviceUtils.putSetting(context, "cfg.log.upload.last_log_datetime", lineFormat.format(new Date(now - 3_600_000)), 1);
        DeviceUtils.putSetting(context, "cfg.log.upload.address", "http://127.0.0.1:" + backend.httpPort() + "/api/logs", 1);
        DeviceUtils.putSetting(context, "const.hw.serialnumber", "SN-LOG-1", 1);
        // An end time an hour ahead keeps logging on; isLoggingEnabled also needs the address and
        // serial set just above.
        DeviceUtils.putSetting(context, "cfg.log.upload.endtime", endFormat.format(new Date(now + 3_600_000)), 1);

        ServiceController<LoggingService> service = Robolectric.buildService(LoggingService.class).create().startCommand(0, 1);
        try {
            // The uploader's first run is 10 s after the start.
            long deadline = System.currentTimeMillis() + 30_000;
            // Polls every 100 ms and gives up after 30 s, well past the first run, so a missing
            // upload fails the assertions below instead of hanging the test.
            while (backend.received("log").isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            // The service is destroyed in finally, so it is torn down even when the wait is
            // interrupted.
            service.destroy();
        }
        List<JsonObject> logs = backend.received("log");
        assertFalse(logs.isEmpty());
        // The receiver's appId carries the serial number set above.
        assertEquals("SN-LOG-1", logs.get(0).get("appId").getAsString());
        String text = logs.get(0).get("text").getAsString();
        // The line comes back reformatted: the level letter W becomes Warn, the space inside "(
        // 34)" is dropped, and the line ends in a newline.
        assertTrue(text, text.contains("New(34) Warn: after the last upload\n"));
        assertFalse(text, text.contains("before the last upload"));

        // Once the end time has passed, the reader reads nothing and the service does not start.
        DeviceUtils.putSetting(context, "cfg.log.upload.endtime", endFormat.format(new Date(now - 1_000)), 1);
        LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<>();
        // start() runs on the test thread here and returns, since with the end time passed there
        // is nothing to read.
        new LogcatReader(context, queue).start();
        assertTrue(queue.isEmpty());
        Robolectric.buildService(LoggingService.class).create().startCommand(0, 1);
        // The service is not running once startCommand has returned, because logging is off.
        assertFalse(LoggingService.isRunning());
    }

    @Test
    public void readerStopsWhenLoggingIsTurnedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        DeviceUtils.putSetting(context, "cfg.log.upload.address", "http://127.0.0.1:" + backend.httpPort() + "/api/logs", 1);
        DeviceUtils.putSetting(context, "const.hw.serialnumber", "SN-LOG-2", 1);
        DeviceUtils.putSetting(context, "cfg.log.upload.endtime", endFormat.format(new Date(System.currentTimeMillis() + 3_600_000)), 1);
        // The reader runs on its own daemon thread, so a reader that never returns cannot keep the
        // test JVM alive.
        Thread reader = new Thread(new LogcatReader(context, new LinkedBlockingDeque<>())::start);
        reader.setDaemon(true);
        reader.start();
        // Gives the reader half a second to begin reading before the end time is moved into the
        // past.
        Thread.sleep(500);
        DeviceUtils.putSetting(context, "cfg.log.upload.endtime", endFormat.format(new Date(System.currentTimeMillis() - 1_000)), 1);
        reader.join(10_000);
        // The reader has to notice the changed end time and return within the 10 s join.
        assertFalse(reader.isAlive());
    }
}
