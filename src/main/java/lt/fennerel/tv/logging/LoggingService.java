/*
 * Background service that collects logcat output and uploads it, started at most once at a time
 * through a static running flag and only when log upload is enabled. onStartCommand builds a
 * reader and an uploader that share one bounded queue. It polls the reader every second and the
 * uploader every ten seconds on a two-thread scheduler. onDestroy stops both, shuts the scheduler
 * down and clears the flag, so a later start can set things up again.
 */
package lt.fennerel.tv.logging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.LogUploader;
import app.log.LogcatReader;
import app.log.Logger2;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lt.fennerel.tv.DeviceUtils;

public class LoggingService extends Service {

	/**
	 * Static, so it is shared by every instance in the process. It is set before setup in
	 * onStartCommand and cleared in onDestroy.
	 */
	private static boolean running = false;
	
	LogcatReader logcatReader = null;
	LogUploader logUploader = null;

	/**
	 * Two threads, one for each periodic task.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger2.debug("stopping logging service");

		if(this.logcatReader != null) {
			this.logcatReader.stop();
		}
		
		if(this.logUploader != null) {
			this.logUploader.stopUploader();
		}

		// shutdown stops further scheduled runs but does not interrupt a run already in progress.
		scheduler.shutdown();
		LoggingService.running = false;
	}

	public int onStartCommand(Intent intent, int flags, int startid) {

		boolean isHttpLoggingEnaled = DeviceUtils.isLogUploadEnabled(this.getApplicationContext());
		if(!LoggingService.running && isHttpLoggingEnaled) {

			Logger2.debug("starting logging service");

			LoggingService.running = true;

			String serial = DeviceUtils.getSetting(this.getApplicationContext(),"const.hw.serialnumber");

			// When the serial setting is missing, checkDeviceHardware runs once and the setting is
			// read again; the result may still be null or empty.
			if (serial == null || serial.isEmpty()) {
				DeviceUtils.checkDeviceHardware(this);
				serial = DeviceUtils.getSetting(this.getApplicationContext(), "const.hw.serialnumber");
			}
			// The queue holds at most 100,000 lines and is the only link between reader and
			// uploader.
			LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<String>(100000);
			this.logcatReader = new LogcatReader(this.getApplicationContext(), queue);
			this.logUploader = new LogUploader(this.getApplicationContext(), queue, serial);
			// With a fixed delay, start runs again 1 second after the previous run ends, so runs
			// never overlap.
			scheduler.scheduleWithFixedDelay(logcatReader::start, 0, 1, TimeUnit.SECONDS);
			// The first upload runs after 10 seconds, then 10 seconds after each upload finishes.
			scheduler.scheduleWithFixedDelay(logUploader::processQueue, 10, 10, TimeUnit.SECONDS);

		} else {
			Logger2.debug("logging service already running or disabled");
		}
		
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT;
	}
}
