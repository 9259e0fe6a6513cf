/*
 * Builds MainActivity under Robolectric and checks its WebView portal. It tests which URL the
 * portal loads at start, on a link intent and on a main-frame error, and how remote keys become
 * script calls. It also covers how links and connectivity broadcasts are handled, and how a
 * Bluetooth remote's battery level ends up in the settings. Helpers reach the portal through its
 * Robolectric shadow to read the last loaded URL and the last evaluated script.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Application app;

  @Before
  public void setUp() throws Exception {
    TestDevice.reset();
    app = RuntimeEnvironment.getApplication();
    TestDevice.network(app);
  }

  /**
   * The WebView the activity inflates under R.id.portal.
   */
  private static WebView portal(MainActivity activity) {
    return activity.findViewById(R.id.portal);
  }

  /**
   * The URL most recently passed to loadUrl, as recorded by the shadow.
   */
  private static String loaded(MainActivity activity) {
    return shadowOf(portal(activity)).getLastLoadedUrl();
  }

  /**
   * Only isForMainFrame varies; the other fields are fixed, so onReceivedError can be driven for
   * both a page and a sub-resource.
   */
  private static WebResourceRequest request(boolean mainFrame) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse("http://127.0.0.1:1/"); }
      public boolean isForMainFrame() { return mainFrame; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  @Test
  public void opensStoredStartUrlOrPreloaderAndShowsOfflinePortalOnMainFrameError() {
    // with no active network the device's values stay empty and the start still opens the preloader
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    // With the default network inactive, the first activity still opens the preloader.
    shadowOf(cm).setDefaultNetworkActive(false);
    assertEquals(AppConstants.PRELOADER_URL, loaded(Robolectric.setupActivity(MainActivity.class)));
    shadowOf(cm).setDefaultNetworkActive(true);
    // Once a start URL is stored, a newly built activity loads it instead.
    DeviceUtils.putSetting(app, AppConstants.CONFIG_PORTAL_START_URL, "http://127.0.0.1:8080/portal", 0);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertEquals("http://127.0.0.1:8080/portal", loaded(activity));

    // a home-screen channel link is loaded instead
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tv.exampletv.lt/channel/7"));
    activity.onNewIntent(link);
    assertEquals("https://tv.exampletv.lt/channel/7", loaded(activity));

    WebResourceError error = new WebResourceError() {
      public int getErrorCode() { return -2; }
      public CharSequence getDescription() { return "unreachable"; }
    };
    // A failing sub-resource leaves the channel page in place; only a main-frame failure swaps in
    // the offline portal.
    shadowOf(portal(activity)).getWebViewClient().onReceivedError(portal(activity), request(false), error);
    assertEquals("https://tv.exampletv.lt/channel/7", loaded(activity));
    shadowOf(portal(activity)).getWebViewClient().onReceivedError(portal(activity), request(true), error);
    assertEquals(AppConstants.OFFLINE_PORTAL_URL, loaded(activity));
  }

  /** The script the portal gets for one key event, or "none" when it gets none. */
  private static String send(MainActivity activity, KeyEvent event) {
    // Evaluating the marker first overwrites the shadow's last script, so a script left from the
    // previous key can never be read back.
    portal(activity).evaluateJavascript("none", null);
    assertTrue(activity.dispatchKeyEvent(event));
    // Runs the tasks posted to the main looper before the last script is read.
    shadowOf(Looper.getMainLooper()).idle();
    String script = shadowOf(portal(activity)).getLastEvaluatedJavascript();
    // Keeps the function name after __ and the keyCode value, so a script holding keyCode = 37;
    // and __keydown( becomes keydown 37.
    return script.equals("none") ? script
        : script.replaceAll("(?s).*keyCode = (\\d+);.*__(key\\w+)\\(.*", "$2 $1");
  }

  private static KeyEvent key(int action, int code, int repeat) {
    // Down time and event time are both now; repeat is the key's repeat count.
    long now = SystemClock.uptimeMillis();
    return new KeyEvent(now, now, action, code, repeat);
  }

  @Test
  public void remoteKeysReachPortalAsTheRouterSays() throws InterruptedException {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // the web view does not take dispatched keys here, so they reach the portal's script handlers
    assertEquals("keydown 37", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0)));
    assertEquals("keyup 8", send(activity, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)));
    // Menu on a hidden portal is still sent, as keydown 145, and makes the portal visible again.
    portal(activity).setVisibility(View.INVISIBLE);
    assertEquals("keydown 145", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0)));
    assertEquals(View.VISIBLE, portal(activity).getVisibility());
    // volume keys go to the audio manager, not to the portal
    assertEquals("none", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS, 0)));

    // fast forward held: down at once, one long press after 600 ms, up on release
    assertEquals("keydown 221", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0)));
    // At 350 ms the first repeat sends nothing. At about 700 ms, past the 600 ms mark, the second
    // repeat sends one keydown, and the third repeat sends none.
    Thread.sleep(350);
    assertEquals("none", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 1)));
    Thread.sleep(350);
    assertEquals("keydown 221", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 2)));
    assertEquals("none", send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 3)));
    assertEquals("keyup 221", send(activity, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0)));

    // rewind held with no repeats: the release timer sends the up, the late real release sends nothing
    String rewindDown = send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND, 0));
    // After 800 ms the release timer's keyup is the last script, so it surfaces on the next send,
    // whose minus key adds none. Reusing the down's code keeps the rewind key code out of the
    // test.
    Thread.sleep(800);
    assertEquals(rewindDown.replace("keydown", "keyup"), send(activity, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS, 0)));
    // The real release arrives after the timer's keyup and produces no script.
    assertEquals("none", send(activity, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_REWIND, 0)));
  }

  @Test
  public void portalLinksStayInsideAndOtherLinksOpenOutside() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    WebView portal = portal(activity);
    // false means the portal's own URL stays inside the WebView.
    assertFalse(shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, "https://tv.exampletv.lt/menu"));
    // a scheme that no installed app opens is left alone
    shadowOf(app).checkActivities(true);
    // With checkActivities on, starting an activity for an intent nothing resolves throws. The
    // client still returns true for market: without the exception escaping.
    assertTrue(shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, "market://details?id=tv"));
  }

  @Test
  public void networkChangesSwapThePortalAsTheReceiverDecides() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    ShadowWebView portal = shadowOf(portal(activity));
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    // A connected Ethernet network, used for each online broadcast.
    NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

    // not streaming, going offline: offline portal, preloader stored as start URL
    portal(activity).loadUrl("about:blank");
    shadowOf(cm).setActiveNetworkInfo(null);
    // Each change is broadcast and the main looper idled, so the registered receiver has run
    // before the assertions.
    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AppConstants.OFFLINE_PORTAL_URL, portal.getLastLoadedUrl());
    // Playback is switched off while offline, and back on once online.
    assertFalse(AppConfig.getInstance().getPlaybackEnabled());

    // online again: the start URL is reloaded
    DeviceUtils.putSetting(app, AppConstants.CONFIG_PORTAL_START_URL, "http://127.0.0.1:8080/portal", 0);
    shadowOf(cm).setActiveNetworkInfo(online);
    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://127.0.0.1:8080/portal", portal.getLastLoadedUrl());
    assertTrue(AppConfig.getInstance().getPlaybackEnabled());

    // streaming: only the stored start URL changes, the portal is left alone
    AppConfig.getInstance().setStreamingEnabled(true);
    shadowOf(cm).setActiveNetworkInfo(null);
    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    // Read straight from the SHAREDPREFERENCES file rather than through DeviceUtils.
    assertEquals(AppConstants.PRELOADER_URL,
        app.getSharedPreferences(AppConstants.SHAREDPREFERENCES, 0).getString(AppConstants.CONFIG_PORTAL_START_URL, null));
    shadowOf(cm).setActiveNetworkInfo(online);
    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    // Back online, the stored start URL is removed, and the portal still shows the URL it loaded
    // before streaming began.
    assertFalse(app.getSharedPreferences(AppConstants.SHAREDPREFERENCES, 0).contains(AppConstants.CONFIG_PORTAL_START_URL));
    assertEquals("http://127.0.0.1:8080/portal", portal.getLastLoadedUrl());
  }

  @Test
  public void bluetoothBatteryLevelReadIsStoredAsRemoteBattery() {
    // Bluetooth and LE features, BLUETOOTH_CONNECT and one bonded remote are all set before the
    // activity starts.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
    BluetoothService service = Robolectric.setupService(BluetoothService.class);
    // Binding to BluetoothService hands back this service's binder, so the activity works with
    // this instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, BluetoothService.class), service.onBind(null));
    // Starting the activity opens a GATT connection to the bonded remote; that connection is the
    // index 0 used below.
    Robolectric.setupActivity(MainActivity.class);
    shadowOf(Looper.getMainLooper()).idle();

    // The standard Bluetooth Battery Service UUID (0x180F), holding a readable level
    // characteristic.
    BluetoothGattService batteryService = new BluetoothGattService(
        UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString(AppConstants.BATTERY_LEVEL_UUID),
        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
    // A one-byte level; the 87 read from it is stored as the text 87.
    level.setValue(new byte[] {87});
    batteryService.addCharacteristic(level);
    // The service is added to the first GATT before the connection change, so discovery after
    // connecting finds it and the level gets read.
    shadowOf(shadowOf(remote).getBluetoothGatts().get(0)).addDiscoverableService(batteryService);
    shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("87", DeviceUtils.getSetting(app, AppConstants.CONST_REMOTE_BATTERY));

    // connecting to another remote closes the first connection
    service.connect("66:77:88:99:AA:BB");
    assertTrue(shadowOf(shadowOf(remote).getBluetoothGatts().get(0)).isClosed());
  }
}
