package lt.fennerel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.RouteInfo;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;

/** What the tests share: a fresh settings database, the app's flags, and a device's network. */
final class TestDevice {

  /** The helper singleton and its handle outlive a Robolectric test; drop them so each test opens its own IPTV.db. */
  static void reset() throws Exception {
    Field instance = IptvDatabaseHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    Field database = IptvDatabaseHelper.class.getDeclaredField("database");
    database.setAccessible(true);
    database.set(null, null);
    AppConfig.getInstance().setStreamingEnabled(false);
    AppConfig.getInstance().setPlaybackEnabled(true);
    AppConfig.getInstance().setCachingEnabled(true);
  }

  /** The values a connected device has and DeviceUtils.checkDeviceHardware reads. */
  static void network(Context context) {
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
    LinkProperties properties = new LinkProperties();
    properties.addLinkAddress(new LinkAddress("127.0.0.2/24"));
    properties.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddresses.parseNumericAddress("127.0.0.1"), null));
    properties.setDnsServers(Arrays.asList(
        InetAddresses.parseNumericAddress("127.0.0.1"), InetAddresses.parseNumericAddress("127.0.0.3")));
    shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), properties);
  }
}
