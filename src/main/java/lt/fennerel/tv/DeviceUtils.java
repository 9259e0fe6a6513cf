/*
 * Static helpers for a TV app, covering settings storage, device identity, network details, audio,
 * codec checks, hardware requirement checks, log-line parsing and key mapping. Settings live in
 * two stores: a private shared-preferences file, which getSetting reads first, and an
 * IptvDatabaseHelper database, which supplies the fallback value. putSetting writes both stores
 * only for PERMANENT settings, and saveSettings writes each store when its copy differs or when
 * called with fromParams. The static settingsDb field is reassigned from getInstance and closed by
 * each method that touches the database. The public propertyProvider must be set from outside
 * before the branch, serial and Android-id reads can return anything but an empty string.
 */
package lt.fennerel.tv;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;

import app.log.LogEntry;
import app.log.Logger2;

import video.Resolution;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lt.fennerel.tv.exoplayerutils.LatencySwitch;
import lt.fennerel.tv.exoplayerutils.PlaybackModeConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import device.SystemPropertyProvider;

/**
 * Declared abstract and holds only static members, so callers use it without creating instances.
 */
public abstract class DeviceUtils {
  /**
   * Holds the last NetworkConfig built by updateNetworkSettings or buildSystemProperties, with the
   * MAC address filled in after getNetworkConfig returns.
   */
  private static NetworkConfig networkConfig = null;
  /**
   * Shared by every database-touching method, each of which assigns it from getInstance and closes
   * it before returning; volatile only makes each assignment visible to other threads.
   */
  private static volatile IptvDatabaseHelper settingsDb = null;
  /**
   * While this is null, getBranch, getProviderSerial and getProviderAndroidId each return an empty
   * string instead of calling into the provider.
   */
  public static SystemPropertyProvider propertyProvider = null;
  // logcat line: date, time, level, tag, pid, message
  private static final Pattern LOG_LINE_PATTERN =
      Pattern.compile(
          "(\\d\\d\\d\\d-\\d\\d-\\d\\d)\\s+(\\d\\d[\\:]\\d\\d[\\:]\\d\\d[.]\\d+)\\s+([VDIWEAF])\\/(.*)\\s*[(]\\s*(\\d+)[)][\\:]\\s*(.*)");
  /**
   * parseLogLine looks up the single-letter level captured by LOG_LINE_PATTERN here and prints the
   * raw letter when no name is found; the double-brace block fills an anonymous HashMap subclass
   * once at class load.
   */
  private static final Map<String, String> LOG_LEVEL_NAMES =
      new HashMap<String, String>() {
        {
          put("I", "Info");
          put("W", "Warn");
          put("V", "Verbose");
          put("E", "Error");
          put("A", "Assert");
          put("D", "Debug");
          put("F", "WTF");
        }
      };

  /**
   * Each entry's key and value are cast to String, so any other type in the table throws
   * ClassCastException. The database and the preferences are checked separately, so one store can
   * be rewritten while the other is left alone.
   */
  public static void saveSettings(Hashtable settings, Boolean fromParams, Context context) {
    // Assigned here and closed only after the loop, so the same helper instance serves every
    // entry.
    settingsDb = IptvDatabaseHelper.getInstance(context);
    Set set = settings.entrySet();
    Iterator iterator = set.iterator();
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE);

    while (iterator.hasNext()) {
      Map.Entry setting = (Map.Entry) iterator.next();
      String key = (String) setting.getKey();
      String value = (String) setting.getValue();
      String dbValue = settingsDb.readSetting(key);
      String privfsValue = null;
      // With fromParams false, a write happens only when the stored copy is missing, empty or
      // different; for example, DB "a" and new value "a" skip the write, while DB "a" and new
      // value "b" overwrite it. With fromParams true, every entry is written.
      if (fromParams
          || (dbValue == null || dbValue.isEmpty() | !dbValue.equals(value)))
        settingsDb.saveSetting(key, value);
      // The preference copy gets its own comparison, independent of the database result above.
      privfsValue = sharedPreferences.getString(key, null);
      if (fromParams
          || privfsValue == null
          || privfsValue.isEmpty()
          || !privfsValue.equals(value)) {
        SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
        sharedPrefsEditor.putString(key, value);
        // commit writes synchronously, so the value is on disk before the next entry is handled.
        sharedPrefsEditor.commit();
      }
    }
    settingsDb.close();
  }

  /**
   * Records the display size in AppConfig and classifies the screen by dividing its longer side by
   * its shorter side. Example: 1920x1080 gives 1.777…, which is at least 1.6 and so counts as
   * 16x9; 1024x768 gives 1.333… and counts as 4x3. Also sets the scale through calculateScale and
   * returns a text such as "{1920,1080, 1.7777778}" for logging.
   */
  private static String saveScreenResolution(Context context) {
    Display display =
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE))
            .getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;

    AppConfig.getInstance().setScreenWidth(width);
    AppConfig.getInstance().setScreenHeight(height);
    // Dividing by 1 only converts the longer side to float, so the next line uses floating
    // division and keeps the fraction.
    float ratio = (width > height) ? (float) width / 1 : (float) height / 1;
    // A zero shorter side makes float division yield Infinity, which then falls into the 16x9
    // branch.
    ratio = ratio / ((width > height) ? height : width);
    if (ratio >= 1.6) {
      AppConfig.getInstance().setScreenRatio(AppConstants.SCREEN_RATIO_16x9);
    } else AppConfig.getInstance().setScreenRatio(AppConstants.SCREEN_RATIO_4x3);
    calculateScale(width, height);
    // PERMANENT saves the ratio in both stores.
    putSetting(context, "display.screen_ratio", String.valueOf(ratio), AppConstants.PERMANENT);
    return "{" + width + "," + height + ", " + ratio + "}";
  }

  /**
   * The value always goes to shared preferences. Only PERMANENT also writes it to the database;
   * any other value keeps the setting out of the database.
   */
  public static void putSetting(Context context, String key, String value, int privfs) {
    // Logs every key and value at debug level, before either store is touched.
    Logger2.debug("setObject key:" + key + " value:" + value);
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(key, value);
    // commit blocks until the preference is written, so a getSetting call right after sees the new
    // value.
    editor.commit();
    if (privfs == AppConstants.PERMANENT) {
      // The database is opened only for PERMANENT writes and closed right away.
      settingsDb = IptvDatabaseHelper.getInstance(context);
      settingsDb.saveSetting(key, value);
      settingsDb.close();
    }
  }

  /**
   * Scales by 10^places, rounds half up and scales back. Example: roundTo(3.456, 1) gives pow 10,
   * round(34.56) = 35, and the result is 3.5.
   */
  private static double roundTo(double value, int places) {
    int pow = (int) Math.pow(10, places);
    return (double) Math.round(value * pow) / pow;
  }

  private static boolean isNotEmptyString(String string) {
    return string != null && !string.isEmpty();
  }

  /**
   * Unlike isNotEmptyString, a string made only of spaces counts as blank here.
   */
  private static boolean isBlank(final String value) {
    return value == null || value.trim().isEmpty();
  }

  /**
   * Uses the default locale's case rules, because no Locale is passed.
   */
  private static String toLowerString(String string) {
    return string.toLowerCase();
  }

  /**
   * Only ParseException becomes null; other runtime exceptions from the formatter still reach the
   * caller.
   */
  private static Date parseDateOrNull(String value, SimpleDateFormat format) {
    try {
      return format.parse(value);
    } catch (ParseException ex) {
      return null;
    }
  }

  /**
   * Both values go through updateSettingIfChanged, so an empty or "unknown" branch leaves the
   * stored branch untouched. The build date is Build.TIME formatted as yyyy-MM-dd in the default
   * time zone.
   */
  public static void updateSoftwareInfo(Context context) {
    updateSettingIfChanged(context, "const.sw.branch", getBranch(context));
    SimpleDateFormat format =
        new SimpleDateFormat("yyyy-MM-dd");
    String buildDate = format.format(new Date(Build.TIME));
    updateSettingIfChanged(context, "const._fw.version", buildDate);
  }

  /**
   * The context parameter is not used. Any exception from the provider is printed and the empty
   * default is returned.
   */
  private static String getBranch(Context context) {
    String branch = "";
    if (propertyProvider != null) {
      try {
        branch = propertyProvider.readBranch();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return branch;
  }

  /**
   * Only the preferences file is emptied; database rows remain and still act as getSetting
   * fallbacks afterwards.
   */
  public static void clearAllSettings(Context context) {
    Logger2.debug("clearAllObjects");
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE);
    sharedPreferences.edit().clear().commit();
  }

  /**
   * The old value comes from getSetting, which falls back to the database, so a key present only
   * in the database returns 1. It is removed from preferences only, and the next getSetting still
   * returns the database copy.
   */
  public static int removeSetting(Context context, String key) {
    Logger2.verbose("removeObject key:" + key);
    String oldValue = getSetting(context, key);
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE);
    sharedPreferences.edit().remove(key).commit();
    return oldValue != null ? 1 : 0;
  }

  /**
   * The preference value wins; the database value is only the default passed to getString. The
   * database is read on every call, even when preferences already hold the key.
   */
  public static String getSetting(Context context, String key) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(
            "lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE);
    String value = null;
    settingsDb = IptvDatabaseHelper.getInstance(context);
    try {
      // If the stored preference is not a String, getString throws and this method returns null
      // after logging.
      value = sharedPreferences.getString(key, settingsDb.readSetting(key));
    } catch (Exception ex) {
      Logger2.debug("Exception getting %s", key);
      Logger2.error(
          "Exception in getObject: "
              + ex.getLocalizedMessage());
    }
    Logger2.verbose("getObject key: " + key + " got value: " + value);
    settingsDb.close();
    return value;
  }

  /**
   * True only when there is an active network and it reports connected; no network at all gives
   * false.
   */
  public static Boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Maps the stored io state: "normal" gives 0, "standby" gives 1, and any other string gives -1.
   */
  public static int getIoStateCode(Context context) {
    String ioState = getSetting(context, "var.io.state");
    switch (ioState) {
      case "normal":
        return 0;
      case "standby":
        return 1;
      default:
        return -1;
    }
  }

  /**
   * Returns true only when port is above 1, date is strictly in the past, and the elapsed whole
   * seconds divided by port is under 150. Example: port 2 and 200 s elapsed gives 100, so true;
   * 400 s gives 200, so false. The elapsed seconds and the division are integer, so fractions are
   * dropped before the comparison.
   */
  public static boolean isRecentDate(int port, Date date) {
    if (port > 1) {
      if (date == null) return false;
      Date now = new Date();
      if (now.compareTo(date) <= 0) return false;
      Long secondsPassed = ((now.getTime() - date.getTime()) / 1000) / port;
      return (float) secondsPassed < 150;
    }
    return false;
  }

  /**
   * Midnight at the start of the current day in the default time zone, with every field below the
   * hour zeroed.
   */
  public static Calendar getTodayMidnight() {
    Calendar todayMidnight = Calendar.getInstance();
    todayMidnight.set(Calendar.HOUR_OF_DAY, 0);
    todayMidnight.set(Calendar.MINUTE, 0);
    todayMidnight.set(Calendar.SECOND, 0);
    todayMidnight.set(Calendar.MILLISECOND, 0);
    return todayMidnight;
  }

  public static String formatDate(Calendar cal, SimpleDateFormat format) {
    return format.format(cal.getTime());
  }

  /**
   * Delegates to RestartAppReceiver with AppConstants.RESTART_AFTER_DAYS expressed in days.
   */
  public static void scheduleAppRestart(Context context) {
    RestartAppReceiver.scheduleRestart(context, AppConstants.RESTART_AFTER_DAYS, TimeUnit.DAYS);
  }

  /**
   * Null or empty input returns null without calling Gson; malformed JSON is logged and also
   * returns null.
   */
  public static PlaybackOptions parsePlaybackOptions(String options) {
    PlaybackOptions playerOptions = null;
    try {
      Gson gson = new Gson();
      if (options != null && !options.isEmpty())
        playerOptions = gson.fromJson(options, PlaybackOptions.class);
    } catch (Exception e) {
      Logger2.error("Error parsing playback options: %s", e.getLocalizedMessage());
    }
    return playerOptions;
  }

  /**
   * Same contract as parsePlaybackOptions: empty input or a Gson failure gives null.
   */
  public static PlaybackModeConfiguration parsePlaybackModeConfiguration(String configuration) {
    PlaybackModeConfiguration playbackConfiguration = null;
    try {
      Gson gson = new Gson();
      if (!TextUtils.isEmpty(configuration))
        playbackConfiguration = gson.fromJson(configuration, PlaybackModeConfiguration.class);
    } catch (Exception e) {
      Logger2.error("Error parsing playback mode configuration: %s", e.getLocalizedMessage());
    }
    return playbackConfiguration;
  }

  /**
   * Returns null for null or empty input before Gson is created; parse failures are logged and
   * give null.
   */
  public static LatencySwitch parseLatencySwitch(String configuration) {
    if (TextUtils.isEmpty(configuration)) return null;
    LatencySwitch latencyConfiguration = null;
    try {
      Gson gson = new Gson();
      if (!TextUtils.isEmpty(configuration))
        latencyConfiguration = gson.fromJson(configuration, LatencySwitch.class);
    } catch (Exception e) {
      Logger2.error("Error parsing latency switch configuration: %s", e.getLocalizedMessage());
    }
    return latencyConfiguration;
  }

  /**
   * adjustVolume lets the system pick the stream to change, so audioStreamType only selects the
   * stream whose level is logged before and after. Devices with fixed volume are left alone, and
   * every exception is logged and swallowed.
   */
  public static void lowerVolume(Context context, int audioStreamType) {
    try {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      boolean isFixedVolume = audioManager.isVolumeFixed();
      Logger2.debug("Using fixed volume device? %s", isFixedVolume);
      if (!isFixedVolume) {
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
        Logger2.debug("Lowering volume!");
        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
      }
    } catch (Exception e) {
      Logger2.error("Exception lowering volume: %s", e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  /**
   * Mirrors lowerVolume with ADJUST_RAISE; the stream argument again only selects what is logged,
   * and fixed-volume devices are skipped.
   */
  public static void increaseVolume(Context context, int audioStreamType) {
    try {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      boolean isFixedVolume = audioManager.isVolumeFixed();
      Logger2.debug("Using fixed volume device? %s", isFixedVolume);
      if (!isFixedVolume) {
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
        Logger2.debug("Lowering volume!");
        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
      }
    } catch (Exception e) {
      Logger2.error("Exception increasing volume: %s", e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  /**
   * Adds two entries to the caller's table without saving them; fromParams is passed to
   * getSerialNumber and decides whether a stored serial may be reused.
   */
  public static void putSerialAndProduct(Context context, Hashtable settings, boolean fromParams) {
    settings.put("const.hw.serialnumber", getSerialNumber(context, fromParams));
    settings.put("const.hw.productname", getProductName(context));
  }

  /**
   * ADJUST_TOGGLE_MUTE flips the mute state, so a second call undoes the first. As with the other
   * volume helpers, the stream argument is only used for logging.
   */
  public static void muteAudio(Context context, int audioStreamType) {
    try {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      boolean isFixedVolume = audioManager.isVolumeFixed();
      Logger2.debug("Using fixed volume device? %s", isFixedVolume);
      if (!isFixedVolume) {
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
        Logger2.debug("Lowering volume!");
        audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
        Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
      }
    } catch (Exception e) {
      Logger2.error("Exception toggling mute: %s", e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  /**
   * Acts only when the given stream reads volume 0. It unmutes that stream at once and then again
   * one second later through restoreVolumeWithFocus.
   */
  public static void unmuteAudio(Context context, int audioStreamType) {
    try {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      boolean isFixedVolume = audioManager.isVolumeFixed();
      Logger2.debug("Using fixed volume device? %s", isFixedVolume);
      if (!isFixedVolume) {
        int currentVolume = audioManager.getStreamVolume(audioStreamType);
        Logger2.verbose("Current volume: %s", currentVolume);
        if (currentVolume == 0) {
          Logger2.debug("Unmuting!");
          audioManager.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_UNMUTE, 0);
          Logger2.verbose("Current volume: %s", audioManager.getStreamVolume(audioStreamType));
          // Reached only after the first unmute call, so the focus request follows the immediate
          // unmute.
          restoreVolumeWithFocus(audioManager, audioStreamType);
        }
      }
    } catch (Exception e) {
      Logger2.error("Exception unmuting: %s", e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  /**
   * Requests media audio focus, then after 1000 ms abandons it and unmutes the stream again. new
   * Handler() binds to the calling thread's Looper, so the caller must be on a Looper thread;
   * otherwise the constructor throws and unmuteAudio's catch logs it.
   */
  private static void restoreVolumeWithFocus(
      AudioManager audioManager, int audioStreamType) {
    AudioAttributes attr =
        new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build();
    AudioFocusRequest afr =
        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(attr)
            .build();
    audioManager.requestAudioFocus(afr);
    Handler handler = new Handler();
    handler.postDelayed(
        () -> abandonFocusAndRestoreVolume(audioManager, afr, audioStreamType), 1000);
  }

  /**
   * Runs on the Handler's thread one second after the focus request, with the same
   * AudioFocusRequest object, which abandonAudioFocusRequest needs in order to release it.
   */
  private static void abandonFocusAndRestoreVolume(
      AudioManager audioManager,
      AudioFocusRequest afr,
      int audioStreamType) {
    audioManager.abandonAudioFocusRequest(afr);
    audioManager.adjustStreamVolume(audioStreamType, AudioManager.ADJUST_UNMUTE, 0);
  }

  /**
   * Acts only when the reset flag bit is set in privilegeFs; for example, a value whose flag bit
   * is clear returns without touching either store. The startup values must be collected before
   * both stores are wiped, because buildStartupSettings reads them through getSetting.
   */
  public static void refreshSettings(Context context, int privilegeFs) {
    if ((privilegeFs & AppConstants.TOI_RESET_FLAG_REMOVE_PERSISTENT_INFORMATION_OBJECTS) != 0) {
      List<StartupSetting> preservedStartupSettings = buildStartupSettings(context);
      clearAllSettings(context);
      settingsDb = IptvDatabaseHelper.getInstance(context);
      settingsDb.deleteAllSettings();
      settingsDb.close();
      // Each entry goes back through putSetting with its own type. PERMANENT entries return to both
      // stores and VOLATILE entries go to shared preferences only.
      saveSettingsList(context, preservedStartupSettings);
    }
  }

  /**
   * A receiver registered with this filter gets the three GATT connection and discovery actions
   * defined by the app.
   */
  public static IntentFilter createGattIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("lt.fennerel.tv.bluetooth.le.ACTION_GATT_CONNECTED");
    intentFilter.addAction("lt.fennerel.tv.bluetooth.le.ACTION_GATT_DISCONNECTED");
    intentFilter.addAction("lt.fennerel.tv.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    return intentFilter;
  }

  /**
   * Each key is kept only when getSetting returns a non-empty value, and each carries its own type
   * for the rewrite. audio.initvol is always added with "100", whatever was stored before.
   */
  private static List<StartupSetting> buildStartupSettings(Context context) {
    List<StartupSetting> settings = new ArrayList<>();
    String portalStartUrl = getSetting(context, "config.portal_start_url");
    if (portalStartUrl != null && !portalStartUrl.isEmpty())
      settings.add(
          new StartupSetting("config.portal_start_url", portalStartUrl, AppConstants.PERMANENT));
    String bufferWidth =
        getSetting(context, "cfg.portal.renderingbuffer.width");
    if (bufferWidth != null && !bufferWidth.isEmpty())
      settings.add(
          new StartupSetting(
              "cfg.portal.renderingbuffer.width", bufferWidth, AppConstants.VOLATILE));
    String stbRedirectWs = getSetting(context, "config.stb_redirect_ws");
    if (stbRedirectWs != null && !stbRedirectWs.isEmpty())
      settings.add(
          new StartupSetting("config.stb_redirect_ws", stbRedirectWs, AppConstants.VOLATILE));
    String screenRatio = getSetting(context, "display.screen_ratio");
    if (screenRatio != null && !screenRatio.isEmpty())
      settings.add(new StartupSetting("display.screen_ratio", screenRatio, AppConstants.PERMANENT));
    String macAddress = getSetting(context, "const.ip.eth0.mac");
    if (macAddress != null && !macAddress.isEmpty())
      settings.add(new StartupSetting("const.ip.eth0.mac", macAddress, AppConstants.PERMANENT));
    String serialNumber = getSetting(context, "const.hw.serialnumber");
    if (serialNumber != null && !serialNumber.isEmpty())
      settings.add(
          new StartupSetting("const.hw.serialnumber", serialNumber, AppConstants.PERMANENT));
    String dash = getSetting(context, "cfg.media.dash");
    if (dash != null && !dash.isEmpty())
      settings.add(new StartupSetting("cfg.media.dash", dash, AppConstants.PERMANENT));
    String udpServerIp = getSetting(context, "config.udp_wd.udp_server_ip");
    if (udpServerIp != null && !udpServerIp.isEmpty())
      settings.add(
          new StartupSetting("config.udp_wd.udp_server_ip", udpServerIp, AppConstants.PERMANENT));
    String udpServerPort =
        getSetting(context, "config.udp_wd.udp_server_port");
    if (udpServerPort != null && !udpServerPort.isEmpty())
      settings.add(
          new StartupSetting(
              "config.udp_wd.udp_server_port", udpServerPort, AppConstants.PERMANENT));
    String logUploadAddress =
        getSetting(context, "cfg.log.upload.address");
    if (logUploadAddress != null && !logUploadAddress.isEmpty())
      settings.add(
          new StartupSetting("cfg.log.upload.address", logUploadAddress, AppConstants.PERMANENT));
    String logUploadEndtime =
        getSetting(context, "cfg.log.upload.endtime");
    if (logUploadEndtime != null && !logUploadEndtime.isEmpty())
      settings.add(
          new StartupSetting("cfg.log.upload.endtime", logUploadEndtime, AppConstants.PERMANENT));
    settings.add(new StartupSetting("audio.initvol", "100", AppConstants.PERMANENT));
    return settings;
  }

  /**
   * Writes entries in list order through putSetting, so each type decides whether the database
   * gets a copy.
   */
  private static void saveSettingsList(Context context, List<StartupSetting> settings) {
    for (StartupSetting startupSetting : settings)
      DeviceUtils.putSetting(context, startupSetting.getKey(), startupSetting.getValue(), startupSetting.getType());
  }

  /**
   * Creating a decoder for the MIME type throws when none exists; that exception is logged and the
   * method returns false. The log line begins with "no" when the feature is absent.
   */
  public static boolean isTunneledPlaybackSupported(String mime) {
    boolean isFeatureSupported = false;
    MediaCodec mediaCodec = null;
    try {
      mediaCodec = MediaCodec.createDecoderByType(mime);

      MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
      MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);

      isFeatureSupported = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback);
      Logger2.info((isFeatureSupported ? "" : "no") + " tunneled playback for " +  mime);
    } catch(Exception ex) {
      Logger2.warn("Exception while trying to check tunneled playback capabilities");
      ex.printStackTrace();
    } finally {
      // The decoder was only needed for its capabilities and is given back at once.
      if (mediaCodec != null)
        mediaCodec.release();
    }

    return isFeatureSupported;
  }

  /**
   * Expresses the screen as a percentage of 1920x1080, truncating the width and rounding the
   * height up. Example: 1280x720 gives 66 (from 66.67) and 67 (ceil of 66.67). A zero result, as
   * with a width under 20 pixels, is replaced by 100. The scale is stored in AppConfig and an
   * equal new object is returned.
   */
  private static PercentRange calculateScale(int width, int height) {
    Logger2.info("calculateScale width: " + width + " height:" + height);
    int newx = 0;
    int newy = 0;
    Logger2.info("calculateScale inside fullscreenscale");
    newx = (int) ((100f * width) / 1920f);
    newy = (int) Math.ceil((100f * height) / 1080f);
    Logger2.verbose("calculateScale calculated scale is : " + newx + " x " + newy);
    if (newx == 0) {
      newx = 100;
    }
    if (newy == 0) {
      newy = 100;
    }
    PercentRange percentRange = new PercentRange(newx, newy);
    AppConfig.getInstance().setScreenScale(percentRange);
    return new PercentRange(newx, newy);
  }

  public static void showToastResource(int resourceId, Context context) {
    Logger2.verbose("showToast integer");
    showToast(context.getString(resourceId), context);
  }

  /**
   * Toast.makeText needs a thread with a Looper, so callers should be on the main thread or
   * another Looper thread.
   */
  public static void showToast(String message, Context context) {
    Logger2.verbose("showToast string");
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns a NetworkConfig with only defaults filled when there is no active network or it has no
   * IPv4 address. Otherwise it takes the first IPv4 link address, derives the netmask from its
   * prefix length, and records the routes, the default gateway and up to two DNS servers.
   */
  public static NetworkConfig getNetworkConfig(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    NetworkConfig networkInfo = new NetworkConfig();
    Network network = cm.getActiveNetwork();
    if (network == null) return networkInfo;
    Predicate<LinkAddress> ipv4Filter = (linkAddress) -> isIpv4Address(linkAddress);

    LinkProperties linkProperties = cm.getLinkProperties(network);
    Optional<LinkAddress> linkAddressOptional =
        linkProperties.getLinkAddresses().stream().filter(ipv4Filter).findFirst();

    if (!linkAddressOptional.isPresent()) return networkInfo;

    // The address text has the slash removed by getAddressString, and the prefix length is turned
    // into dotted form by netmaskFromPrefix.
    networkInfo.ipAddress = getAddressString(linkAddressOptional.get());
    networkInfo.netmask = netmaskFromPrefix(linkAddressOptional.get().getPrefixLength());
    List<RouteInfo> routes = linkProperties.getRoutes();
    networkInfo.routes = routes.toString();

    // A route whose destination prefix is 0 is a default route; the loop does not stop, so with
    // several default routes the last one's gateway is kept.
    for (RouteInfo route : routes) {
      int prefix = route.getDestination().getPrefixLength();
      if (prefix == 0) {
        networkInfo.gateway = route.getGateway().getHostAddress();
      }
    }
    // Each DNS slot is read separately, so with a single server dns1 is set, while reading index 1
    // throws, is logged, and leaves dns2 unchanged.
    List<InetAddress> dnsServers = linkProperties.getDnsServers();
    if (dnsServers != null) {
      try {
        networkInfo.dns1 = dnsServers.get(0).getHostAddress();
      } catch (Exception ex) {
        Logger2.error("Exception getting DNS1:" + ex.getLocalizedMessage());
      }
      try {
        networkInfo.dns2 = dnsServers.get(1).getHostAddress();
      } catch (Exception ex) {
        Logger2.error("Exception getting DNS2:" + ex.getLocalizedMessage());
      }
    }
    // The state is set to TYPE_ETHERNET on this path whatever the active network's transport is.
    networkInfo.state = ConnectivityManager.TYPE_ETHERNET;
    return networkInfo;
  }

  private static boolean isIpv4Address(LinkAddress linkAddress) {
    Pattern pattern =
        Pattern.compile(
            "^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.){3}(25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)/\\d\\d$",Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(linkAddress.toString());
    return matcher.find();
  }

  /**
   * Skips null, empty and "unknown" values (in any case). It compares against getSetting, so a
   * value equal to the preference copy, or to the database copy when no preference exists, is not
   * rewritten. A changed value goes to both stores as PERMANENT.
   */
  public static void updateSettingIfChanged(Context context, String paramKey, String paramValue) {
    if (paramValue != null && !paramValue.isEmpty()) {
      if (!paramValue.equalsIgnoreCase("unknown")) {
        String readValue = getSetting(context, paramKey);
        if (!paramValue.equals(readValue)) {
          Logger2.verbose("updateObject key:" + paramKey);
          putSetting(context, paramKey, paramValue, AppConstants.PERMANENT);
        }
      }
    }
  }

  /**
   * Collects the current MAC, address, mask, gateway and DNS values and hands them to saveSettings
   * with fromParams false, so only values that differ from what each store holds are written.
   */
  public static void updateNetworkSettings(Context context) {
    Hashtable settings = new Hashtable();
    networkConfig = getNetworkConfig(context);
    networkConfig.macAddress = getMacAddress(context);
    settings.put("const.ip.eth0.mac", networkConfig.macAddress);
    settings.put("var.ip.eth0.addr", networkConfig.ipAddress);
    settings.put("var.ip.eth0.mask", networkConfig.netmask);
    settings.put("var.ip.gateway", networkConfig.gateway);
    settings.put("var.ip.dns1", networkConfig.dns1);
    settings.put("var.ip.dns2", networkConfig.dns2);
    saveSettings(settings, false, context);
  }

  public static String getAddressString(LinkAddress address) {
    return address.getAddress().toString().replace("/", "");
  }

  /**
   * Shifts an all-ones int left by the host bits and splits it into four bytes. Example: prefix 24
   * gives 0xffffff00, which becomes 255.255.255.0. The preset string is returned only if the
   * byte-to-address conversion throws.
   */
  public static String netmaskFromPrefix(int prefix) {
    int mask = 0xffffffff << (32 - prefix);
    byte[] bytes = {
      (byte) (mask >>> 24),
      (byte) (mask >> 16 & 0xff),
      (byte) (mask >> 8 & 0xff),
      (byte) (mask & 0xff)
    };
    String netmask = "255.255.255.0";
    try {
      netmask = InetAddress.getByAddress(bytes).getHostAddress();
    } catch (Exception ex) {
      Logger2.error("Exception getting Network mask:" + ex.getLocalizedMessage());
    }

    return netmask;
  }

  /**
   * Walks every interface and returns the first non-loopback address of the requested family,
   * judging IPv4 by the absence of a colon. An IPv6 result is uppercased and loses its zone, so
   * "fe80::1%wlan0" becomes "FE80::1". An empty string means nothing matched or an exception was
   * logged.
   */
  public static String getIpAddress(boolean useIpv4) {
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface networkInterface : interfaces) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
          if (!address.isLoopbackAddress()) {
            String hostAddress = address.getHostAddress();
            boolean isIpv4 = hostAddress.indexOf(':') < 0;
            if (useIpv4) {
              if (isIpv4) return hostAddress;
            } else if (!isIpv4) {
              // strip the IPv6 zone suffix
              int zoneIndex = hostAddress.indexOf('%');
              return zoneIndex < 0
                  ? hostAddress.toUpperCase()
                  : hostAddress.substring(0, zoneIndex).toUpperCase();
            }
          }
        }
      }
    } catch (IndexOutOfBoundsException ex) {
      Logger2.error("Index out of bounds Exception while trying to get IP Address iptv4: " + useIpv4 + " "
          + ex.getLocalizedMessage());
      ex.printStackTrace();
    } catch (SocketException ex) {
      Logger2.error("Socket Exception while trying to getIPAddress: iptv4:" + useIpv4 + " " + ex.getLocalizedMessage());
      ex.printStackTrace();
    } catch (Exception ex) {
      Logger2.error("Exception while getting IP address: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }
    return "";
  }

  /**
   * Same as getSerialNumber with fromParams false, so a stored serial is preferred on devices
   * where isDv8919 is false.
   */
  public static String getSerial(Context context) {
    return getSerialNumber(context, false);
  }

  /**
   * Looks only in the encrypted preferences, not in the plain preferences or the database; false
   * also covers the case where the encrypted store could not be opened.
   */
  public static Boolean hasSetting(Context context, String key) {
    SharedPreferences sharedPreferences = getEncryptedPreferences(context);
    if (sharedPreferences == null) return false;
    return sharedPreferences.contains(key);
  }

  /**
   * Builds a 256-bit AES-GCM key spec under the androidx default master-key alias and opens the
   * "enc_shared_prefs" file with it. Keys use AES256_SIV and values use AES256_GCM. A
   * GeneralSecurityException or IOException is logged and null is returned, so every caller checks
   * for null. The store is rebuilt on each call.
   */
  public static SharedPreferences getEncryptedPreferences(Context context) {
    SharedPreferences sharedPreferences = null;
    try {
      KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_",
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes("GCM")
          .setEncryptionPaddings("NoPadding")
          .setKeySize(256)
          .build();
      MasterKey masterKey = new MasterKey.Builder(context)
          .setKeyGenParameterSpec(keySpec)
          .build();
      sharedPreferences = EncryptedSharedPreferences.create(
          context,
          "enc_shared_prefs",
          masterKey,
          EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
          EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    } catch (GeneralSecurityException e) {
      Logger2.error("GeneralSecurityException when getting value: " + e.getLocalizedMessage());
      e.printStackTrace();
    } catch (IOException ex) {
      Logger2.error("IOException when when getting value: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }
    return sharedPreferences;
  }

  public static void putEncryptedSetting(Context context, String key, String value) {
    SharedPreferences sharedPreferences = getEncryptedPreferences(context);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(key, value);
      // apply writes asynchronously, unlike the commit used for the plain preferences, so the
      // value is in memory at once but may reach disk later.
      editor.apply();
    }
  }

  /**
   * Returns null both when the key is absent and when the encrypted store cannot be opened.
   */
  public static String getEncryptedSetting(Context context, String key) {
    String value = null;
    SharedPreferences sharedPreferences = getEncryptedPreferences(context);
    if (sharedPreferences != null) value = sharedPreferences.getString(key, null);
    return value;
  }

  /**
   * Case-insensitive substring tests on Build.MANUFACTURER and Build.MODEL, both of which must
   * match; any exception leaves the result false.
   */
  public static boolean isXiaomiMiBox() {
    boolean isXiaomiMiBox = false;
    try {
      isXiaomiMiBox = (Build.MANUFACTURER.toLowerCase().contains("Xiaomi".toLowerCase()) &&
              Build.MODEL.toLowerCase().contains("MiBOX".toLowerCase()));
    } catch (Exception ex) { /* ignore */ }
    return isXiaomiMiBox;
  }

  /**
   * Uses the local hour, so 01:00 through 04:59 count as night; 00:59 and 05:00 do not.
   */
  public static boolean isNightTime() {
    Calendar cal = Calendar.getInstance();
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    return hour >= 1 && hour < 5;
  }

  /**
   * Removes the key from the database only; a copy in preferences remains and getSetting still
   * returns it.
   */
  public static void deleteSettingFromDatabase(Context context, String key) {
    Logger2.debug("deleteObjectFromDatabase key: " + key);
    settingsDb = IptvDatabaseHelper.getInstance(context);
    try {
      settingsDb.deleteSettingsByKeys(new String[] {key});
    } catch (Exception ex) {
      Logger2.error("Exception in dbInstance.deleteSetting:" + ex.getLocalizedMessage());
      Logger2.debug("Exception in dbInstance.deleteSetting key:" + key);
    }
    settingsDb.close();
  }

  /**
   * Falls back to today's midnight, formatted with the caller's format, when the stored value is
   * empty or splits on "-" into fewer than three parts; a value shaped "MM-dd HH:mm" splits into
   * two and is replaced.
   */
  public static String getLastLogUploadDate(Context context, SimpleDateFormat format) {
    String lastDate = getSetting(context, "cfg.log.upload.last_log_datetime");
    if (TextUtils.isEmpty(lastDate) || lastDate.split("-").length < 3)
      lastDate = formatDate(getTodayMidnight(), format);
    return lastDate;
  }

  public static void setLastLogUploadDate(String dateString, Context context) {
    // VOLATILE keeps this value in shared preferences only.
    putSetting(context, "cfg.log.upload.last_log_datetime", dateString , AppConstants.VOLATILE);
  }

  /**
   * Produces "<app name>/<fixed app version> Android/<OS release> <fixed player library tag>",
   * with the app name taken from resources.
   */
  public static String getUserAgent(Context context) {
    return String.format("%s/%s Android/%s %s", context.getResources().getString(R.string.app_name), "1.0.115", Build.VERSION.RELEASE, "AndroidXMedia3/1.3.1");
  }

  public static boolean isEmptySequence(CharSequence sequence) {
    return sequence == null || sequence.length() == 0;
  }

  /**
   * Reads the three settings needed by isLoggingEnabled; the setting lookups go through both
   * stores.
   */
  public static Boolean isLogUploadEnabled(Context context) {
    return isLoggingEnabled(
        getSetting(context, "cfg.log.upload.endtime"),
        getSetting(context, "cfg.log.upload.address"),
        getSetting(context, "const.hw.serialnumber"));
  }

  /**
   * Enabled only when endTime parses to an instant not before now and both the upload address and
   * serial are non-empty. The end time is parsed with the default time zone, while the Date for
   * "now" is an instant whatever calendar zone produced it. Example: an end time one hour ahead
   * enables logging; an unparseable one is replaced by yesterday and disables it.
   */
  public static boolean isLoggingEnabled(String endTime, String uploadAddress, String serialNumber) {
    boolean enabled = false;
    if (endTime != null && !endTime.isEmpty()) {
      Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
      Date date = null;
      try {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        date = format.parse(endTime);
      } catch (ParseException ex) {
        Logger2.error("Parse Exception while trying to check if http logging is enabled: " + ex.getLocalizedMessage());
        ex.printStackTrace();
        // The substitute date lies one day in the past, so the before-now test below turns logging
        // off.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DATE, -1);
        date = c.getTime();
      }
      if (uploadAddress != null && !uploadAddress.isEmpty() && serialNumber != null && !serialNumber.isEmpty() && date != null && !date.before(currentTime))
        enabled = true;
    }
    return enabled;
  }

  /**
   * Passing null skips the completion callback; flush pushes the removal to persistent storage.
   */
  public static void clearCookies() {
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookies(null);
    cookieManager.flush();
  }

  /**
   * Looks for a decoder whose name contains "ac3" or "ac-3" and whose supported types include
   * "audio/ac3"; both must hold. A decoder named with "eac3" that lists only "audio/eac3" fails
   * the second test, because that type string does not contain "audio/ac3".
   */
  public static boolean hasAc3Decoder() {
    MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
    for (MediaCodecInfo codecInfo : codecInfos) {
      if (!codecInfo.isEncoder()) {
        if ((codecInfo.getName().toLowerCase().contains("ac3") || codecInfo.getName().toLowerCase().contains("ac-3")) && Arrays.toString(codecInfo.getSupportedTypes()).toLowerCase().contains("audio/ac3")) {
          return true;
        }
      }
    }
    return false;
  }

  public static String[] getAudioLanguagePriority(Context context) {
    return getStringArraySetting(context, "cfg.media.audio.languagepriority");
  }

  /**
   * Splits on commas, drops empty parts, lowercases, and removes duplicates while keeping first
   * order. Example: "EN,lt,,en" gives ["en", "lt"]. Parts are not trimmed, so " en" stays distinct
   * from "en". A missing or empty setting returns null.
   */
  private static String[] getStringArraySetting(Context context, String key) {
    String values = getSetting(context, key);
    if (values != null && !values.isEmpty()) {
      List<String> valuesList =
          Arrays.stream(values.split(","))
              .filter((s) -> isNotEmptyString(s))
              .map((s) -> toLowerString(s))
              .distinct()
              .collect(Collectors.toList());
      return valuesList.toArray(new String[0]);
    }
    return null;
  }

  /**
   * A missing setting gives 0; a stored non-numeric value makes Integer.parseInt throw
   * NumberFormatException to the caller.
   */
  public static int getIntSetting(Context context, String key) {
    int value = 0;
    String str = getSetting(context, key);
    if (str != null) value = Integer.parseInt(str);
    return value;
  }

  /**
   * Requires a hardware match on the given vendor string and an SDK level of R or lower.
   */
  public static boolean isAmlogicDevice() {
    return hardwareMatches("amlogic") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R;
  }

  /**
   * Any telephony or touchscreen feature rules the device out before the UI mode is checked;
   * otherwise the result is true only in television UI mode.
   */
  public static boolean isTelevisionDevice(Context context) {
    if(context.getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
      return false;
    if (context.getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
      return false;
    UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    return manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  /**
   * An exact, case-sensitive comparison of Build.MODEL against one model string; mapKeyCode,
   * getMacAddress, getSerialNumber and getFlashMinimum all branch on it.
   */
  public static boolean isDv8919() {
    return Build.MODEL.equals("DV8919X-LT");
  }

  /**
   * True only when codecs is non-empty and contains "ac3" or "ac-3" in any case.
   */
  public static boolean isAc3Track(Format track) {
    return track != null
        && !TextUtils.isEmpty(track.codecs)
        && (track.codecs.toLowerCase().contains("ac3") || track.codecs.toLowerCase().contains("ac-3"));
  }

  /**
   * The id is cut to the text after the first "track_id=" (nine characters), so "1/track_id=7"
   * becomes "7"; ids without it are kept whole. Video, audio and text tracks each get their own
   * fields, and other track types get only id and track. The Format object itself is stored under
   * "track", and a null track throws NullPointerException.
   */
  public static JSONObject buildTrackJson(Format track, int trackType) throws JSONException {
    String id = track.id;
    String trackId = id != null && id.contains("track_id=") ? id.substring(id.indexOf("track_id=") + 9) : id;
    JSONObject trackJson = new JSONObject();
    trackJson.put("id", trackId);
    if (trackType == C.TRACK_TYPE_VIDEO) {
      trackJson.put("type", AppConstants.COMPONENT_VIDEO);
      trackJson.put("encoding", track.codecs);
      trackJson.put("resolutionX", track.width);
      trackJson.put("resolutionY", track.height);
      trackJson.put("aspectRatio", track.pixelWidthHeightRatio);
      trackJson.put("activeFormatDescriptor", "");
      trackJson.put("frameRate", track.frameRate);
      trackJson.put("componentTag", "");
    } else if (trackType == C.TRACK_TYPE_AUDIO) {
      trackJson.put("type", AppConstants.COMPONENT_AUDIO);
      trackJson.put("language", track.language);
      trackJson.put("encoding", track.codecs);
      trackJson.put("channels", track.channelCount);
    } else if (trackType == C.TRACK_TYPE_TEXT) {
      trackJson.put("type", AppConstants.COMPONENT_SUBTITLE);
      trackJson.put("language", track.language);
      trackJson.put("format", 9);
    }
    trackJson.put("track", track);
    return trackJson;
  }

  /**
   * Counts entries named "cpu" followed by digits, which leaves out siblings such as cpufreq or
   * cpuidle. If listing fails, for example when listFiles returns null, the exception is swallowed
   * and 1 is returned.
   */
  public static int countCpuCores() {
    try {
      class CpuDirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
          if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
            return true;
          }
          return false;
        }
      }
      File dir = new File("/sys/devices/system/cpu/");
      return dir.listFiles(new CpuDirectoryFilter()).length;
    } catch (Exception ex) { /* ignore */ }
    return 1;
  }

  /**
   * Only "3" and "4" have mappings; every other code gives 0.
   */
  public static float getFrameRateFromCode(String code) {
    switch (code) {
      case "3":
        return 50f;
      case "4":
        return 60f;
      default:
        return 0f;
    }
  }

  /**
   * Divides by 1000 until the value is under 1000 or the units run out. Example: 1,500,000 gives
   * 1500 kHz, then 1.5 MHz, so "1.5 MHz". Values of 1000 GHz and above stay in GHz. Non-positive
   * input gives "0 Hz" and anything under 1000 is printed as whole Hz. The decimal separator
   * follows the default locale.
   */
  public static String formatFrequency(long hz) {
    if (hz <= 0) return "0 Hz";
    if (hz < 1000) return hz + " Hz";
    String[] units = new String[] {"kHz", "MHz","GHz"};
    String unit = units[0];
    double converted = Double.valueOf(hz);
    int i = 0;
    while (i < units.length && converted >= 1000.0) {
      converted = converted / 1000d;
      unit = units[i];
      i++;
    }
    return String.format("%.1f ", converted) + unit;
  }


  /**
   * Returns the value of the first child of the first element with the tag; normalize merges
   * adjacent text nodes so that child holds the full text. An empty or null input, a missing tag,
   * an empty element or a parse failure gives "". If the first child is an element rather than
   * text, getNodeValue yields null.
   */
  public static String parseXmlTagValue(String xml, String tag) {
    String value = "";
    if (xml == null || xml.isEmpty()) return value;
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("UTF-8"));
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document doc = dBuilder.parse(bis);
      doc.getDocumentElement().normalize();
      NodeList nList = doc.getElementsByTagName(tag);
      if (nList.getLength() > 0) {
        Node nNode = nList.item(0).getFirstChild();
        if (nNode != null) {
          value = nNode.getNodeValue();
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    }
    return value;
  }

  // Translates an Android key code into a browser-style key code.
  public static int mapKeyCode(int keyCode) {
    // Codes not listed are returned unchanged, several inputs share one output, and only the last
    // case's result depends on isDv8919.
    switch (keyCode) {
      case 0:
        return 73;
      case 4:
        return 8;
      case 7:
        return 48;
      case 8:
        return 49;
      case 9:
        return 50;
      case 10:
        return 51;
      case 11:
        return 52;
      case 12:
        return 53;
      case 13:
        return 54;
      case 14:
        return 55;
      case 15:
        return 56;
      case 16:
        return 57;
      case 19:
        return 38;
      case 20:
        return 40;
      case 21:
        return 37;
      case 22:
        return 39;
      case 23:
        return 13;
      case 30:
        return 66;
      case 31:
        return 67;
      case 32:
        return 68;
      case 33:
        return 69;
      case 34:
        return 70;
      case 35:
        return 71;
      case 37:
        return 73;
      case 38:
        return 74;
      case 39:
        return 75;
      case 40:
        return 76;
      case 41:
        return 77;
      case 44:
        return 80;
      case 46:
        return 82;
      case 47:
        return 83;
      case 48:
        return 84;
      case 49:
        return 85;
      case 50:
        return 86;
      case 51:
        return 87;
      case 52:
        return 88;
      case 54:
        return 90;
      case 55:
        return 34;
      case 56:
        return 33;
      case 66:
        return 13;
      case 67:
        return 8;
      case 69:
      case 156:
        return 109;
      case 71:
        return 219;
      case 72:
        return 221;
      case 81:
        return 107;
      case 82:
        return 145;
      case 84:
        return 70;
      case 85:
        return 76;
      case 86:
        return 83;
      case 87:
        return 176;
      case 88:
        return 177;
      case 89:
        return 219;
      case 90:
        return 221;
      case 92:
        return 177;
      case 93:
        return 176;
      case 111:
      case 130:
        return 1111;
      case 116:
        return 145;
      case 123:
        return 35;
      case 126:
        return 76;
      case 157:
        return 107;
      case 165:
        return 73;
      case 166:
        return 33;
      case 167:
        return 34;
      case 172:
      case 227:
        return 69;
      case 173:
        return 68;
      case 175:
      case 185:
      case 213:
      case 222:
        return 67;
      case 183:
        return 90;
      case 184:
      case 229:
        return 88;
      case 186:
        return 86;
      case 233:
      case 300:
        return isDv8919() ? 74 : 80;
      default:
        return keyCode;
    }
  }

  /**
   * Takes the first ten hex digits of a random UUID as five octets after a fixed "AA" octet and
   * uppercases them. A new value is produced on each call and nothing is stored here.
   */
  private static String generateMacAddress() {
    String random = UUID.randomUUID().toString().replace("-", "");
    return String.format("%s:%s:%s:%s:%s:%s", "AA", random.substring(0,2), random.substring(2,4), random.substring(4,6), random.substring(6,8), random.substring(8,10)).toUpperCase();
  }

  /**
   * When isDv8919 is true, the provider serial is used as the MAC address; on other devices the
   * stored const.ip.eth0.mac is used. Either way a blank result falls back to a random address, so
   * the value stays stable only once it has been saved, as buildSystemProperties and
   * updateNetworkSettings do.
   */
  public static String getMacAddress(Context context) {
    String macAddress = "";
    if (isDv8919()) {
      macAddress = getProviderSerial();
      if (!isBlank(macAddress))
        return macAddress;
    } else {
      macAddress = getSetting(context, "const.ip.eth0.mac");
      if (!isBlank(macAddress))
        return macAddress;
    }
    return generateMacAddress();
  }

  /**
   * Returns "manufacturer, model"; a failure reading either field leaves that part empty instead
   * of aborting.
   */
  public static String getManufacturerAndModel() {
    String manufacturer;
    String model = "";
    try {
      manufacturer = Build.MANUFACTURER;
    } catch (Exception ex) {
      Logger2.error(ex.getLocalizedMessage());
      manufacturer = "";
    }
    try {
      model = Build.MODEL;
    } catch (Exception ex) {
      Logger2.error(ex.getLocalizedMessage());
    }
    return String.format("%s, %s", manufacturer, model);
  }

  /**
   * A case-insensitive substring test against Build.HARDWARE and, on Android S and later,
   * Build.SOC_MANUFACTURER; on older releases only the hardware string is checked.
   */
  public static boolean hardwareMatches(String whatString) {
    String whatStringLowerCase = whatString.toLowerCase();
    String hardwareLowerCase = Build.HARDWARE.toLowerCase();
    String socManufacturer =
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
            ? Build.SOC_MANUFACTURER.toLowerCase()
            : "";
    return hardwareLowerCase.contains(whatStringLowerCase) || socManufacturer.contains(whatStringLowerCase);
  }

  /**
   * Available blocks times block size gives the bytes free to the app on the file system holding
   * the path.
   */
  public static long getAvailableStorage(String path) {
    StatFs stat = new StatFs(path);
    long blockSize = stat.getBlockSizeLong();
    long availableBlocks = stat.getAvailableBlocksLong();
    return blockSize * availableBlocks;
  }

  public static long getTotalStorage(String path) {
    Logger2.verbose("memory path: " + path);
    StatFs stat = new StatFs(path);
    long blockCount = stat.getBlockCountLong();
    long blockSize = stat.getBlockSizeLong();
    return blockCount * blockSize;
  }

  /**
   * Memory entries are in GB, after division by BYTES_IN_GB, but the two storage entries are raw
   * bytes, so callers divide those themselves. Total storage adds the data and system partitions,
   * plus the storage directory on Android R and later; free storage counts the data partition
   * only.
   */
  public static Map getMemoryInfo(Context context) {
    Map<String, Double> memoryInfo = new HashMap<String, Double>();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);
    memoryInfo.put("var.memtotal", ((double) memInfo.totalMem) / AppConstants.BYTES_IN_GB);
    memoryInfo.put("var.memfree", ((double) memInfo.availMem) / AppConstants.BYTES_IN_GB);
    String dataPath = Environment.getDataDirectory().getAbsolutePath();
    String rootPath = Environment.getRootDirectory().getAbsolutePath();
    long hddtotal = getTotalStorage(dataPath) + getTotalStorage(rootPath);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      hddtotal += getTotalStorage(Environment.getStorageDirectory().getAbsolutePath());
    long hddfree = getAvailableStorage(dataPath);
    memoryInfo.put("var.hddtotal", (double) hddtotal);
    memoryInfo.put("var.hddfree", (double) hddfree);
    return memoryInfo;
  }

  /**
   * Looks up a byte threshold by device kind; the value is cast to Double for comparison with free
   * bytes.
   */
  public static double getFlashMinimum() {
    return isDv8919() ?
            (Double) AppConstants.storageMemoryThresholds.get("SDMC"):
            (Double) AppConstants.storageMemoryThresholds.get("Default");
  }

  /**
   * The stored serial is reused only when isDv8919 is false and fromParams is false; only null
   * falls through, so an empty stored string is returned as is. All other paths derive a fresh id
   * from getDeviceId.
   */
  public static String getSerialNumber(Context context, boolean fromParams) {
    if (!isDv8919() && !fromParams) {
      String serialNumber = getSetting(context, "const.hw.serialnumber");
      if (serialNumber != null) return serialNumber;
      return getDeviceId(context);
    }
    return getDeviceId(context);
  }

  /**
   * Prefers the provider's Android id unless it is null, empty or "unknown" in any case, and
   * otherwise uses Settings.Secure.ANDROID_ID. The chosen id then goes through hashSerial.
   */
  public static String getDeviceId(Context context) {
    String androidSerial = Settings.Secure.getString(
        context.getContentResolver(), Settings.Secure.ANDROID_ID);
    String providerAndroidId = getProviderAndroidId();
    return hashSerial(providerAndroidId != null && !providerAndroidId.isEmpty() && !providerAndroidId.equalsIgnoreCase("unknown") ? providerAndroidId : androidSerial);
  }

  /**
   * Returns an empty string when no provider is set or the read throws; a null returned by the
   * provider is passed through unchanged.
   */
  public static String getProviderSerial() {
    String serialNumber = "";
    if (propertyProvider != null) {
      try {
        serialNumber = propertyProvider.readSerial();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return serialNumber;
  }

  public static String getProviderAndroidId() {
    String androidId = "";
    if (propertyProvider != null) {
      try {
        androidId = propertyProvider.readAndroidId();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return androidId;
  }

  /**
   * Inputs of up to 20 characters are returned unchanged, so a 16-character ANDROID_ID stays as it
   * is. Longer inputs are MD5-hashed and rendered in hex through BigInteger, which drops leading
   * zeros. The first 19 hex digits are kept behind an 'A', giving 20 characters in total. A null
   * input throws inside the try, is logged, and null is returned.
   */
  public static String hashSerial(String input) {
    try {
      if (input.length() <= 20)
        return input;
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(input.getBytes());
      byte[] messageDigest = digest.digest();

      // Create Hex String
      BigInteger bigInt = new BigInteger(1,messageDigest);
      String hashtext = bigInt.toString(16);
      hashtext = hashtext.substring(0,19); // cut hash to first 19
      return 'A' + hashtext;
    } catch (Exception ex) {
      Logger2.error("Exception while trying to ParseAndroidSerial: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }
    return input;
  }

  public static void restartAppDelayed(Context context) {
    // Posting to the main Looper lets this be called from any thread; the restart runs about one
    // second later.
    new Handler(Looper.getMainLooper()).postDelayed(() -> DeviceUtils.restartApp(context), 1000);
  }

  /**
   * Uses the normal launch intent, or the leanback one if there is none; with neither, nothing
   * happens and the process keeps running. Cookies are cleared before the new task starts, and the
   * process exits with status 0 right after startActivity.
   */
  private static void restartApp(Context context) {
    Logger2.debug("Restarting...");
    PackageManager packageManager = context.getPackageManager();
    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
    if (intent == null)
      intent = packageManager.getLeanbackLaunchIntentForPackage(context.getPackageName());
    if (intent != null) {
      DeviceUtils.clearCookies();
      ComponentName componentName = intent.getComponent();
      Intent mainIntent = Intent.makeRestartActivityTask(componentName);
      context.startActivity(mainIntent);
      Runtime.getRuntime().exit(0);
    }
  }

  /**
   * Appends the extras rendered by bundleToString after the intent's own text; a null intent gives
   * null.
   */
  public static String intentToString(Intent intent) {
    return intent == null ? null : intent.toString() + ' ' + bundleToString(intent.getExtras());
  }

  /**
   * Renders the bundle as "Bundle[key=value, ...]" and prints "Bundle[null]" for null. Primitive,
   * String, CharSequence and Parcelable arrays are expanded element by element, and nested bundles
   * are rendered recursively; any other value uses its own toString.
   */
  public static String bundleToString(Bundle bundle) {
    StringBuilder out = new StringBuilder("Bundle[");
    if (bundle == null) {
      out.append("null");
    } else {
      boolean first = true;
      for (String key : bundle.keySet()) {
        if (!first) {
          out.append(", ");
        }
        out.append(key).append('=');
        Object value = bundle.get(key);
        if (value instanceof int[]) {
          out.append(Arrays.toString((int[]) value));
        } else if (value instanceof byte[]) {
          out.append(Arrays.toString((byte[]) value));
        } else if (value instanceof boolean[]) {
          out.append(Arrays.toString((boolean[]) value));
        } else if (value instanceof short[]) {
          out.append(Arrays.toString((short[]) value));
        } else if (value instanceof long[]) {
          out.append(Arrays.toString((long[]) value));
        } else if (value instanceof float[]) {
          out.append(Arrays.toString((float[]) value));
        } else if (value instanceof double[]) {
          out.append(Arrays.toString((double[]) value));
        } else if (value instanceof String[]) {
          out.append(Arrays.toString((String[]) value));
        } else if (value instanceof CharSequence[]) {
          out.append(Arrays.toString((CharSequence[]) value));
        } else if (value instanceof Parcelable[]) {
          out.append(Arrays.toString((Parcelable[]) value));
        } else if (value instanceof Bundle) {
          out.append(bundleToString((Bundle) value));
        } else {
          out.append(value);
        }
        first = false;
      }
    }
    out.append("]");
    return out.toString();
  }

  /**
   * Handles two broadcast actions: the audio-plug action counts as connected when its int extra
   * equals 1, and the plugged action reads a boolean "state" extra. Missing extras and any other
   * or empty action give false.
   */
  public static Boolean isHdmiConnected(Intent intent) {
    String action = intent.getAction();
    if (action == null || action.isEmpty()) return Boolean.FALSE;
    Boolean connected;
    if (action.equals("android.media.action.HDMI_AUDIO_PLUG")) {
      connected = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1;
    } else if (action.equals("android.intent.action.HDMI_PLUGGED")) {
      connected = intent.getBooleanExtra("state", false);
    } else {
      connected = Boolean.FALSE;
    }
    Logger2.debug("HDMI: %s", connected);
    return connected;
  }

  /**
   * Returns an entry only when the line matches the pattern, both the line time and since parse,
   * and the line is not earlier than since. The pattern requires a four-digit year at the start of
   * each line. The text reads "<lineNumber> <time> <tag>(<pid>) <level>: <message>" with a
   * newline, and the tag keeps any spaces before the parenthesis because its group is greedy. A
   * null since throws NullPointerException inside the try, which is caught and gives null.
   */
  public static LogEntry parseLogLine(long lineNumber, String line, String since) {
    if (line == null || line.isEmpty()) return null;
    try {
      Matcher matcher = LOG_LINE_PATTERN.matcher(line);
      if (!matcher.matches() || matcher.groupCount() != 6) return null;
      // a "MM-dd ..." value gets the current year prepended
      String sinceValue = since.split("-").length == 2
          ? Calendar.getInstance().get(Calendar.YEAR) + "-" + since
          : since;
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
      Date sinceDate = parseDateOrNull(sinceValue, format);
      String day = matcher.group(1);
      String time = matcher.group(2);
      Date lineDate = parseDateOrNull(day + " " + time, format);
      if (sinceDate != null && lineDate != null && sinceDate.compareTo(lineDate) <= 0) {
        String level = matcher.group(3);
        String tag = matcher.group(4);
        String pid = matcher.group(5);
        String message = matcher.group(6).trim();
        String levelName = LOG_LEVEL_NAMES.get(level);
        String shownLevel = levelName != null && !levelName.isEmpty() ? levelName : level;
        String text = String.format(Locale.getDefault(), "%d %s %s(%s) %s: %s\n",
            lineNumber, time, tag, pid, shownLevel, message);
        return new LogEntry(lineDate, text);
      }
    } catch (IndexOutOfBoundsException | IllegalStateException | NullPointerException | ClassCastException ex) {
      Logger2.error("Exception while processing log: %s", ex.getLocalizedMessage());
    }
    return null;
  }

  /**
   * Takes the digits before an optional trailing "p" in any case as the height and derives a 16:9
   * width truncated to int. Example: "720p" gives (int)(720 * 16 / 9) = 1280, so 1280x720. Text
   * that is not a number is matched against four exact names, and anything else returns null.
   */
  public static Resolution parseResolution(String value) {
    try {
      int height;
      if (value.toLowerCase().endsWith("p")) {
        height = Integer.parseInt(value.substring(0, value.length() - 1));
      } else {
        height = Integer.parseInt(value);
      }
      return new Resolution((int) (height * 16.0 / 9.0), height);
    } catch (NumberFormatException ex) {
      switch (value) {
        case "HD":
          return new Resolution(1920, 1080);
        case "SD":
          return new Resolution(720, 576);
        case "UHD":
          return new Resolution(3840, 2160);
        case "HDready":
          return new Resolution(1366, 768);
        default:
          return null;
      }
    }
  }

  /**
   * Maps 0, 1 and 2 to 1, 2 and 3; every other index gives -1.
   */
  public static int toOneBasedIndex(int index) {
    switch (index) {
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 3;
      default:
        return -1;
    }
  }

  /**
   * Any action other than the three listed, which includes ACTION_CANCEL, gives "N/A".
   */
  public static String keyActionName(KeyEvent event) {
    switch (event.getAction()) {
      case KeyEvent.ACTION_MULTIPLE:
        return "ACTION_MULTIPLE";
      case KeyEvent.ACTION_DOWN:
        return "ACTION_DOWN";
      case KeyEvent.ACTION_UP:
        return "ACTION_UP";
      default:
        return "N/A";
    }
  }

  /**
   * Checks classic Bluetooth and Bluetooth LE separately, so a device lacking both shows two
   * toasts. Because toasts are shown, callers should be on a Looper thread.
   */
  public static boolean hasBluetooth(Context context) {
    boolean hasBluetooth = true;
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
     showToastResource(R.string.bluetooth_not_supported, context);
      hasBluetooth = false;
    }
    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      showToastResource(R.string.ble_not_supported, context);
      hasBluetooth = false;
    }
    return hasBluetooth;
  }

  /**
   * Returns the address of the first GATT-connected device, or else the first bonded device from
   * the default adapter. An empty string means no Bluetooth support, no devices, or an exception
   * that was printed. Which bonded device counts as first follows the set's iteration order.
   */
  public static String getBluetoothAddress(Context context) {
    String bluetoothInfo = "";
    if (hasBluetooth(context)) {
      BluetoothManager manager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
      try {
        Logger2.verbose("NOW WILL BE TRYING BLUETOOTH MANAGER OPTION: ");
        List<BluetoothDevice> gattDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
        Logger2.verbose(" Bluetooth Manager connected devices: " + gattDevices.size());
        if(gattDevices.size() > 0) {
          for (BluetoothDevice gattDevice : gattDevices) {
            Logger2.verbose(" Bluetooth Manager gatt connection state: " + gattDevice.getBondState() + " Name: " + gattDevice.getName() + " Address: " + gattDevice.getAddress() + " UUID: " + Arrays.toString(gattDevice.getUuids()));
            bluetoothInfo = gattDevice.getAddress();
            break;
          }
        } else {
          BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
          Set<BluetoothDevice> bluetoothDevices = mBluetoothAdapter.getBondedDevices();
          Logger2.verbose("Adapter state:" + mBluetoothAdapter.getState() + " paired devices:" + bluetoothDevices.size());
          if(bluetoothDevices.size() > 0) {
            for (BluetoothDevice device : bluetoothDevices) {
              bluetoothInfo = device.getAddress();
              break;
            }
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return bluetoothInfo;
  }

  /**
   * Any failure, including null or text like "12a", returns defaultValue.
   */
  public static int parseIntOrDefault(String value, int defaultValue) {
    int parsedValue = defaultValue;
    try {
      parsedValue = Integer.parseInt(value);
    } catch (Exception ex) {}
    return parsedValue;
  }

  /**
   * Same contract as parseIntOrDefault: null or unparseable text returns defaultValue.
   */
  public static float parseFloatOrDefault(String value, float defaultValue) {
    float parsedValue = defaultValue;
    try {
      parsedValue = Float.parseFloat(value);
    } catch (Exception ex) {}
    return parsedValue;
  }

  /**
   * saveScreenResolution runs after the property table is built, writing the ratio and AppConfig
   * sizes on its own. saveSettings with fromParams true then overwrites every collected key in
   * both stores without comparing.
   */
  public static void checkDeviceHardware(Context context) {
    Hashtable settings = buildSystemProperties(context);
    Logger2.info("checkDeviceHardwareMinimumRequirements screen resolution: " + saveScreenResolution(context));
    DeviceUtils.saveSettings(settings, true, context);
  }

  /**
   * Stores display-ready memory, storage and buffer values in preferences only, and returns one
   * message per unmet minimum; an empty list means every check passed.
   */
  public static ArrayList checkMinimumRequirements(Context context) {
    putSetting(context, "cfg.portal.renderingbuffer.width", "1920", AppConstants.VOLATILE);
    ArrayList<String> issues = new ArrayList<>();
    Map<String, Double>  memoryInfo = DeviceUtils.getMemoryInfo(context);
    double totalMemory = memoryInfo.get("var.memtotal");
    double availableMemory = memoryInfo.get("var.memfree");
    double hddTotal = memoryInfo.get("var.hddtotal");
    double hddFree = memoryInfo.get("var.hddfree");
    putSetting(context, "var.memtotal", roundTo(totalMemory, 1) + "GB", AppConstants.VOLATILE);
    putSetting(context, "var.memfree",roundTo(availableMemory, 1) + "GB", AppConstants.VOLATILE);
    Logger2.verbose("checkDeviceHardwareMinimumRequirements total Memory: " + roundTo(totalMemory, 1)+ "GB and available Memory:" + roundTo(availableMemory,1)+ "GB");
    final double memoryRequiredGb = AppConstants.MINIMUM_MEMORY /  AppConstants.BYTES_IN_GB;
    // Rounds up once the fractional part reaches one half, and otherwise keeps the exact value.
    // Example: 1.8 GB gives max(1.8, ceil(1.3) = 2) = 2; 1.4 GB gives max(1.4, ceil(0.9) = 1) =
    // 1.4.
    final double memoryReportGb = Math.max(totalMemory, Math.ceil(totalMemory - 0.5));
    if (memoryReportGb < memoryRequiredGb)
      issues.add("Minimum free memory recommended: " + roundTo(memoryRequiredGb, 1) + "GB Actual: " + roundTo(memoryReportGb, 1) + "GB");
    putSetting(context, "var.hddtotal", Math.round(hddTotal / AppConstants.BYTES_IN_GB) + "GB", AppConstants.VOLATILE);
    // Free space above one GB is shown as whole GB, and anything smaller with one decimal, so 0.46
    // GB prints as "0.5GB" instead of "0GB".
    if (hddFree > AppConstants.BYTES_IN_GB)
      putSetting(context, "var.hddfree", Math.round(hddFree / AppConstants.BYTES_IN_GB) + "GB", AppConstants.VOLATILE);
    else
      putSetting(context, "var.hddfree", roundTo(hddFree / AppConstants.BYTES_IN_GB, 1) + "GB", AppConstants.VOLATILE);
    double minimumFlashBytes = getFlashMinimum();
    // hddFree is raw bytes from getMemoryInfo, which matches the byte threshold, and is divided by
    // BYTES_IN_GB only for the message.
    if (hddFree < minimumFlashBytes)
      issues.add("Minimum flash memory recommended: " + roundTo(minimumFlashBytes / AppConstants.BYTES_IN_GB,1) + "GB Actual: " + roundTo(hddFree / AppConstants.BYTES_IN_GB, 1) + "GB");
    // The CPU limit is in the same units that getMaxCpuFrequency reads, so 1,000,000 prints
    // through formatMhzFrequency as "1.0 GHz".
    int cpuRequired = 1 * 1000 * 1000;
    int cpuSpeed = getMaxCpuFrequency();
    if (cpuSpeed < cpuRequired)
      issues.add("Minimum CPU frequency recommended: " + formatMhzFrequency(cpuRequired) + " Actual: " + formatMhzFrequency(cpuSpeed));
    return issues;
  }

  /**
   * Multiplies by 1000 before formatting as Hz, so 1,000,000 becomes 1e9 Hz and prints as "1.0
   * GHz".
   */
  public static String formatMhzFrequency(int cpuFrequency) {
    return formatFrequency(cpuFrequency * 1000L);
  }

  /**
   * Reads cpuinfo_max_freq for cores numbered 0 up to the core count, keeps only the digits, and
   * returns the highest value. countCpuCores runs again on every loop test. An IOException or
   * NumberFormatException ends the loop, and the maximum found so far is returned; 0 means no file
   * was read.
   */
  public static int getMaxCpuFrequency() {
    int maxFreq = 0;
    try {
      for (int i = 0; i < countCpuCores(); i++) {
        String filename =
                "/sys/devices/system/cpu/" + "cpu" + i + "/cpufreq/cpuinfo_max_freq";
        File cpuInfoMaxFreqFile = new File(filename);
        if (cpuInfoMaxFreqFile.exists()) {
          RandomAccessFile reader = new RandomAccessFile(filename, "r");
          String line = reader.readLine();
          reader.close();
          int freq = Integer.parseInt(line.replaceAll("[^0-9]", ""));
          Logger2.debug(i + " parsed cpufreq: " + freq + " max cpu freq: " + maxFreq);
          if(maxFreq < freq) {
            maxFreq = freq;
          }
        }
      }
    } catch (IOException ex) {
      Logger2.error("checkDeviceHardwareMinimumRequirements cpu IOException: " + ex.getLocalizedMessage());
      ex.printStackTrace();
    } catch (NumberFormatException ex) {
      Logger2.error("checkDeviceHardwareMinimumRequirements cpu NumberFormatException : " + ex.getLocalizedMessage());
      ex.printStackTrace();
    }
    return maxFreq;
  }

  /**
   * Gathers identity, software, network and fixed default values into a table for saveSettings.
   * putSerialAndProduct runs with fromParams true, so the serial is always freshly derived. The
   * branch is added only when it is non-empty and not "unknown". The refreshed network config is
   * kept in the shared static field.
   */
  private static Hashtable buildSystemProperties(Context context) {
    Hashtable settings = new Hashtable();
    putSerialAndProduct(context, settings, true);
    settings.put("const.hw.manufacturer", Build.MANUFACTURER);
    networkConfig = getNetworkConfig(context);
    networkConfig.macAddress = getMacAddress(context);

    String branch = getBranch(context);
    if(branch != null && !branch.isEmpty() && !branch.equalsIgnoreCase("unknown"))
      settings.put("const.sw.branch", branch);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String buildDate = format.format(new Date(Build.TIME));
    settings.put("const._fw.version", buildDate);

    settings.put("const.sw.configuration", Build.VERSION.BASE_OS);
    settings.put("const.sw.version", Build.VERSION.RELEASE);
    settings.put("cfg.locale.timezone", TimeZone.getDefault().getDisplayName());
    settings.put("const.ip.eth0.mac", networkConfig.macAddress);
    settings.put("var.ip.eth0.addr", networkConfig.ipAddress);
    settings.put("var.ip.eth0.mask", networkConfig.netmask);
    settings.put("var.ip.gateway", networkConfig.gateway);
    settings.put("var.ip.dns1", networkConfig.dns1);
    settings.put("var.ip.dns2", networkConfig.dns2);
    settings.put("cfg.portal.subtitles.enabled", "true");
    settings.put("cfg.power.apd.timeout", "0");
    settings.put("var.io.state", "normal");
    settings.put("var.time.valid", "true");
    return settings;
  }

  /**
   * Starts from the model, prefixes the brand unless it is empty, equals the model or already
   * appears in it, and appends the product in parentheses unless it matches either. Brand or
   * product values containing a fixed marker string are first treated as empty. Example: brand
   * "Foo", model "Box 2", product "box2" gives "Foo Box 2 (box2) android".
   */
  public static String getProductName(Context context) {
    String model = Build.MODEL;
    String brand = Build.BRAND;
    String product = Build.PRODUCT;
    if (brand.toLowerCase().contains("acmetv")) brand = "";
    if (product.toLowerCase().contains("acmetv")) product = "";
    String productName = model;
    if (!brand.isEmpty()
        && !brand.equalsIgnoreCase(model)
        && !model.toLowerCase().contains(brand.toLowerCase())) productName = brand + " " + model;
    if (!product.isEmpty() && !brand.equalsIgnoreCase(product) && !model.equalsIgnoreCase(product))
      productName += " (" + product + ")";
    productName += " android";
    return productName;
  }

  /**
   * Maps each decoder's name to a JSON array of its MIME types and skips encoders. A later decoder
   * with the same name replaces the earlier entry. A JSONException stops the loop silently, and
   * the entries added so far are returned.
   */
  public static JSONObject getSupportedCodecs() {
    JSONObject codecs = new JSONObject();
    MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    MediaCodecInfo[] cInfos = codecList.getCodecInfos();
    try {
      for (int j = 0; j < cInfos.length; j++) {
        if (cInfos[j].isEncoder()) continue;
        JSONArray jsonArray = new JSONArray();
        String[] typesArray = cInfos[j].getSupportedTypes();
        for (int i = 0; i < typesArray.length; i++)
          jsonArray.put(typesArray[i]);
        codecs.put(cInfos[j].getName(), jsonArray);
      }
    } catch (JSONException e) {
    }
    return codecs;
  }
}
