package lt.fennerel.tv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.providers.tv.TvProvider;

import java.time.Duration;
import java.util.List;

import lt.fennerel.tv.AppConstants;
import lt.fennerel.tv.DeviceUtils;
import lt.fennerel.tv.MainActivity;
import lt.fennerel.tv.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Android's part under Robolectric and nothing more. Arguments: the number of
 * seconds to run, then settings as key=value, stored through DeviceUtils.putSetting before the
 * application is created. It registers the TV host's provider stand-in, starts each service the app asks to start, delivers each alarm that
 * comes due and runs the main looper in real time, with the app's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Launcher.App.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Launcher {
	// Robolectric loads this class again in its sandbox, so the arguments travel as a property.
	private static final String[] args = System.getProperty("launcher.args", "").split("\n");

	public static void main(String[] arguments) {
		System.setProperty("launcher.args", String.join("\n", arguments));
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** MainApplication with the command line's settings stored first. */
	public static class App extends MainApplication {
		@Override
		public void onCreate() {
			ShadowLog.stream = System.out;
			// A device always has an ANDROID_ID and its network's addresses; Robolectric starts without.
			Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4608");
			ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
			LinkProperties link = new LinkProperties();
			link.addLinkAddress(new LinkAddress("127.0.0.2/24"));
			link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddresses.parseNumericAddress("127.0.0.1"), null));
			link.setDnsServers(List.of(InetAddresses.parseNumericAddress("127.0.0.1"), InetAddresses.parseNumericAddress("127.0.0.3")));
			shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
			for (int i = 1; i < args.length; i++) {
				String[] setting = args[i].split("=", 2);
				DeviceUtils.putSetting(this, setting[0], setting.length > 1 ? setting[1] : "", AppConstants.PERMANENT);
			}
			super.onCreate();
		}
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		long end = System.currentTimeMillis() + 1000L * (args[0].isEmpty() ? 30 : Long.parseLong(args[0]));
		while (System.currentTimeMillis() < end) {
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(service, started).create().startCommand(0, 1);
			}
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				boolean elapsed = alarm.getType() == AlarmManager.ELAPSED_REALTIME || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
				if (alarm.getTriggerAtMs() <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis())) {
					alarms.fireAlarm(alarm);
				}
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
