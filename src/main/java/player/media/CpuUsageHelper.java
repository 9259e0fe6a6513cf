package player.media;

import android.os.Handler;

import app.log.Logger2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs a CPU usage figure for one process every two minutes. start schedules a Timer whose task
 * posts a read to the Handler's thread with a 100 ms delay. The read runs ps -f, takes the fourth
 * whitespace-separated column from the first matching line and logs it, or -1 when no line
 * matches. start calls stop first, so calling it again replaces the previous timer.
 */
public class CpuUsageHelper {
	public static final int TIMER_DELAY_MS = 60000 * 2;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that constructs
	 * this helper, so reads run there.
	 */
	private final Handler handler = new Handler();
	private Timer timer;

	private void readCpuUsage() {
		Process process = null;
		try {
			String[] cmd = { "ps", "-f" };
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// read the output line by line
			String line = "";
			int usage = -1;
			while ((line = reader.readLine()) != null) {
				String[] splitted = line.split("\\s+");
				if (line.contains("lt.fennerel.tv")) {
					usage = Integer.parseInt(splitted[3]);
					break;
				}
			}
			Logger2.info("CPU usage:" + usage);
		} catch (Exception e) {
			Logger2.wtf(String.format("printCPUFreq: Exception occurred while processing ps: %s", e.getLocalizedMessage()));
			e.printStackTrace();
		} finally {
			// Ends ps and closes its streams, which the reader reads from, on every tick.
			if (process != null) {
				process.destroy();
			}
		}
	}

	public void printCpuUsageDelayed() {
		try {
			handler.postDelayed(this::readCpuUsage, 100);
		} catch (Exception e) {
			Logger2.wtf("CPUUsageHelper printDelayed exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public void start() {
		stop();
		timer = new Timer();
		try {
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					printCpuUsageDelayed();
				}
			}, new Date(), TIMER_DELAY_MS);
		} catch (Exception e) {
			Logger2.wtf("CPUUsageHelper exception while creating timer:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
	}
}
