/*
 * Checks DeviceUtils settings across the two stores it uses: SharedPreferences, which are read
 * first, and the IptvDatabaseHelper database beneath them. The stored helper reads the database
 * alone. The tests cover which writes reach the database, falling back to preferences when the
 * database cannot open, refreshSettings clearing back to the startup settings, and the hardware
 * and memory checks that record device values as settings. setUp resets TestDevice so values from
 * one test do not carry into the next.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
  private Application app;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    TestDevice.reset();
    app = RuntimeEnvironment.getApplication();
    prefs = app.getSharedPreferences(AppConstants.SHAREDPREFERENCES, 0);
  }

  /**
   * Reads the database directly, skipping preferences, to show where a value was stored.
   */
  private String stored(String key) {
    return IptvDatabaseHelper.getInstance(app).readSetting(key);
  }

  @Test
  public void settingsOverShippedDatabase() {
    DeviceUtils.putSetting(app, "cfg.media.dash", "true", AppConstants.PERMANENT);
    DeviceUtils.putSetting(app, "var.memfree", "1.2GB", AppConstants.VOLATILE);
    // A PERMANENT setting lands in both the database and preferences.
    assertEquals("true", stored("cfg.media.dash"));
    assertEquals("true", prefs.getString("cfg.media.dash", null));
    // A VOLATILE setting never reaches the database but is still returned by getSetting.
    assertNull(stored("var.memfree"));
    assertEquals("1.2GB", DeviceUtils.getSetting(app, "var.memfree"));

    // preferences win over the database; the database answers when preferences lack the key
    IptvDatabaseHelper.getInstance(app).saveSetting("cfg.media.dash", "false");
    assertEquals("true", DeviceUtils.getSetting(app, "cfg.media.dash"));
    // removeSetting returns 1 for a key it removed and 0 for an absent key; after removal, the
    // database's false shows through.
    assertEquals(1, DeviceUtils.removeSetting(app, "cfg.media.dash"));
    assertEquals("false", DeviceUtils.getSetting(app, "cfg.media.dash"));
    assertEquals(0, DeviceUtils.removeSetting(app, "no.such.key"));
  }

  @Test
  public void settingsStayInPreferencesWhenTheDatabaseDoesNotOpen() throws Exception {
    // a folder where the database file should be
    new File(app.getFilesDir() + "/databases/", IptvDatabaseHelper.DATABASE_NAME).mkdirs();
    // With a directory where the database file should be, opening fails, yet the value is still
    // stored and read back through preferences.
    DeviceUtils.putSetting(app, "cfg.media.dash", "true", AppConstants.PERMANENT);
    assertEquals("true", DeviceUtils.getSetting(app, "cfg.media.dash"));
  }

  @Test
  public void refreshWithBitEightKeepsOnlyStartupSettings() {
    DeviceUtils.putSetting(app, "config.portal_start_url", "http://127.0.0.1:8080/", 0);
    DeviceUtils.putSetting(app, "cfg.portal.renderingbuffer.width", "1920", 1);
    DeviceUtils.putSetting(app, "CLIENT_ID", "42", 0);
    // A mask without the persistent-information flag leaves CLIENT_ID in place.
    DeviceUtils.refreshSettings(app, 7);
    assertEquals("42", DeviceUtils.getSetting(app, "CLIENT_ID"));

    // With that flag CLIENT_ID goes. The portal start URL is kept in both stores, the rendering
    // width only in preferences, and the database holds audio.initvol as 100.
    DeviceUtils.refreshSettings(app, AppConstants.TOI_RESET_FLAG_REMOVE_PERSISTENT_INFORMATION_OBJECTS | 1);
    assertNull(DeviceUtils.getSetting(app, "CLIENT_ID"));
    assertEquals("http://127.0.0.1:8080/", stored("config.portal_start_url"));
    assertEquals("http://127.0.0.1:8080/", prefs.getString("config.portal_start_url", null));
    assertEquals("1920", prefs.getString("cfg.portal.renderingbuffer.width", null));
    assertNull(stored("cfg.portal.renderingbuffer.width"));
    assertEquals("100", stored("audio.initvol"));
  }

  @Test
  public void hardwareChecksStoreDeviceValues() {
    TestDevice.network(app);
    DeviceUtils.checkDeviceHardware(app);
    assertEquals(Build.MANUFACTURER, stored("const.hw.manufacturer"));
    assertEquals("0123456789abcdef", stored("const.hw.serialnumber"));
    assertEquals("127.0.0.2", stored("var.ip.eth0.addr"));
    assertEquals("255.255.255.0", stored("var.ip.eth0.mask"));
    assertEquals("127.0.0.1", stored("var.ip.gateway"));
    assertEquals("127.0.0.3", stored("var.ip.dns2"));
    assertEquals("normal", DeviceUtils.getSetting(app, "var.io.state"));
    assertTrue(stored("const.ip.eth0.mac").startsWith("AA:"));
    DisplayMetrics screen = app.getResources().getDisplayMetrics();
    // The ratio is the long side over the short side as a float, stored in String.valueOf form;
    // for example, 1920 by 1080 gives 1.7777778.
    float ratio = (float) Math.max(screen.widthPixels, screen.heightPixels) / Math.min(screen.widthPixels, screen.heightPixels);
    assertEquals(String.valueOf(ratio), stored("display.screen_ratio"));

    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 512 MiB total and 256 MiB free are shown in GB with one decimal: 0.5GB, and 0.25 rounded up
    // to 0.3GB.
    memory.totalMem = 512L << 20;
    memory.availMem = 256L << 20;
    shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    List<String> issues = DeviceUtils.checkMinimumRequirements(app);
    assertEquals("0.5GB", DeviceUtils.getSetting(app, "var.memtotal"));
    assertEquals("0.3GB", DeviceUtils.getSetting(app, "var.memfree"));
    // The memory figures are read through getSetting but are not written to the database.
    assertNull(stored("var.memtotal"));
    assertEquals("1920", DeviceUtils.getSetting(app, "cfg.portal.renderingbuffer.width"));
    // A free-memory shortfall is reported as a readable line in the returned list rather than as
    // an exception.
    assertTrue(issues.contains("Minimum free memory recommended: 1.0GB Actual: 0.5GB"));
  }
}
