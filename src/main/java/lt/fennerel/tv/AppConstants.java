/*
 * Holds the app's shared constant values: setting and preference key strings grouped by prefix
 * (const., var., cfg., config.), player buffer and adaptation key names, UDP client command names,
 * and assorted timeouts, thresholds and sizes. Every member is static, plus the nested StartStatus
 * enum, and the class is abstract, so it cannot be instantiated itself and is read only through
 * static references. Two fields, retryDelaySeconds and drmClearHours, are not final and form
 * mutable state shared by every reader, and storageMemoryThresholds is a public map that any code
 * can change.
 */
package lt.fennerel.tv;

import java.util.HashMap;
import java.util.Map;

public abstract class AppConstants {

   public static final int COMPONENT_AUDIO = 0;
   public static final int COMPONENT_VIDEO = 1;
   public static final int COMPONENT_SUBTITLE = 2;
   public final static String SHAREDPREFERENCES = "lt.fennerel.tv.toiinformationservice";

   /**
    * Keys under the const. prefix. If values are stored under these strings, editing a string
    * orphans what was saved under the old one, while renaming the Java field does not.
    */
   public final static String CONST_HW_PRODUCTNAME = "const.hw.productname";
   public final static String CONST_HW_SERIALNUMBER = "const.hw.serialnumber";
   public final static String CONST_IP_ETH0_MAC = "const.ip.eth0.mac";
   public final static String CONST_HW_MANUFACTURER = "const.hw.manufacturer";
   public final static String CONST_FW_VERSION = "const._fw.version";
   public final static String CONST_SW_CONFIGURATION = "const.sw.configuration";
   public final static String CONST_SW_VERSION = "const.sw.version";
   public final static String CONST_SW_BRANCH = "const.sw.branch";
   public final static String CONST_REMOTE_BATTERY = "const.remote.battery";

   public final static String VAR_MEMFREE = "var.memfree";
   public final static String VAR_MEMTOTAL = "var.memtotal";
   public final static String VAR_HDDFREE = "var.hddfree";
   public final static String VAR_HDDTOTAL = "var.hddtotal";
   public final static String VAR_TIME_VALID = "var.time.valid";
   public final static String VAR_IO_STATE = "var.io.state";
   public final static String VAR_IP_ETH0_ADDR = "var.ip.eth0.addr";
   public final static String VAR_IP_ETH0_MASK = "var.ip.eth0.mask";
   public final static String VAR_IP_GATEWAY = "var.ip.gateway";
   public final static String VAR_IP_DNS1 = "var.ip.dns1";
   public final static String VAR_IP_DNS2 = "var.ip.dns2";

   public final static String VAR_LAST_USED_IP = "var.ip.last.used";

   /**
    * Unlike the dotted keys around it, this one is a bare upper-case word; lookups use the string
    * exactly as written.
    */
   public final static String UDP_STATE = "UDP_STATE";

   public final static String CFG_POWER_APD_TIMEOUT = "cfg.power.apd.timeout";
   public final static String CFG_MEDIA_AUDIO_LANGUAGEPRIORITY = "cfg.media.audio.languagepriority";
   public final static String CFG_MEDIA_SUBTITLING_LANGUAGEPRIORITY = "cfg.media.subtitling.languagepriority";
   public final static String CFG_PORTAL_SUBTITLES_ENABLED = "cfg.portal.subtitles.enabled";

   //CUSTOM KEYS BEGINNING
   public final static String CFG_LOG_LAST_LOG_DATETIME = "cfg.log.upload.last_log_datetime";
   public final static String CFG_LOG_UPLOAD_ADDRESS = "cfg.log.upload.address";
   public final static String CFG_LOG_UPLOAD_ENDTIME = "cfg.log.upload.endtime";
   public final static String CFG_PORTAL_RENDERINGBUFFER_WIDTH = "cfg.portal.renderingbuffer.width";
   public final static String CFG_LOCALE_TIMEZONE = "cfg.locale.timezone";
   public final static String CFG_MEDIA_DASH = "cfg.media.dash";
   public final static String CFG_EXOPLAYER = "cfg.exoplayer";
   public final static String CFG_EXOPLAYER_LL = "cfg.exoplayer.lowlatency";
   /**
    * Its value does not follow the cfg. naming of its neighbours; only the string as written
    * matters to a lookup.
    */
   public final static String CFG_DRM_CACHING_MODE = "DRM_STREAM_CACHING_CONFIG";

   public final static String VIDEO_PLAYBACK_ENGINE = "VideoPlaybackEngine";

   public final static String AUDIO_INITVOL = "audio.initvol";
   public final static String SEEK_PARAMETER = "SeekParameter";

   public final static String PLAYER_NETWORK_STACK = "fennerel.stream.network.stack";
   //CUSTOM KEYS END

   //CONFIGS BEGINNING
   public final static String CONFIG_UDP_SERVER_IP = "config.udp_wd.udp_server_ip";
   public final static String CONFIG_UDP_SERVER_PORT = "config.udp_wd.udp_server_port";
   public final static String CONFIG_STB_REDIRECT_WS = "config.stb_redirect_ws";
   public final static String CONFIG_PORTAL_START_URL = "config.portal_start_url";

    // exo player live adapt configs
    public final static String MIN_BUFFER = "MinBuffer";
    public final static String MAX_BUFFER = "MaxBuffer";
    public final static String BUFFER_FOR_PLAYBACK = "BufferForPlayback";
    public final static String BUFFER_FOR_PLAYBACK_AFTER_REBUFFER = "BufferForPlaybackAfterRebuffer";
    public final static String RESOLUTION_LIMITATION = "ResolutionLimitation";
    public final static String BANDWITH_LIMITATION = "BandwidthLimitation";
    public final static String METERED_BANDWIDTH_LIMITATION = "MeteredBandwidthLimitation";
    public final static String ADAPT_CONTENT_REFRESHRATE = "AdaptContentRefreshRate";
    public final static String BANDWIDTH_FRACTION = "BandwidthFraction";
    public final static String MAX_DURATION_FOR_QUALITY_DECREASE_MS = "MaxDurationForQualityDecreaseMs";
    public final static String MIN_DURATION_FOR_QUALITY_INCREASE_MS = "MinDurationForQualityIncreaseMs";
    public final static String MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = "MinDurationToRetainAfterDiscardMs";
    public final static String BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE = "BufferedFractionToLiveEdgeForQualityIncrease";

    public final static String DOWNLOAD_THROTTLING = "DownloadThrottling";
    public final static String PRESENTATION_DELAY = "PresentationDelay";
    public final static String MAX_WIDTH_TO_DISCARD = "MaxWidthToDiscard";
    public final static String MAX_HEIGHT_TO_DISCARD = "MaxHeightToDiscard";

//CONFIGS END

//CUSTOM CONSTANT VALUES BEGINNING
    public final static String SOFTWARE_DECODING = "1";

    public static final int PERMANENT = 0;
    public static final int VOLATILE = 1;

    /**
     * TV_720p_SCALE matches 720 / PORTAL_HEIGHT 1080 = 0.667, written as 67 against INITIAL_SCALE
     * 100.
     */
    public static final int INITIAL_SCALE = 100;
    public static final int GAMES_SCALE = 188;
    public static final int TV_720p_SCALE = 67;

//CUSTOM CONSTANT VALUES END

   public static final int PORTAL_WIDTH = 1920;
   public static final int PORTAL_HEIGHT = 1080;

//OTHER
   public static final int SCREEN_RATIO_4x3 = 0;
   public static final int SCREEN_RATIO_16x9 = 1;

   public static final int HTTP_LOGGING_MAX_RETRIES_COUNT = 3;
   public static final String HTTP_LOGGING_REQUEST_TAG = "Fennerel";
   public final static String BATTERY_LEVEL_UUID = "00002a19-0000-1000-8000-00805f9b34fb";


    //UDP
   public static final String UDP_CLIENT_REMOTE_COMMAND = "REMOTE_COMMAND";
   public static final String UDP_CLIENT_REBOOT = "REBOOT";
   public static final String UDP_CLIENT_RELOAD = "RELOAD";
   public static final String UDP_CLIENT_IGNORE = "IGNORE";
   public static final String UDP_CLIENT_UPDATE_CLIENT_MESSAGES = "UPDATE_CLIENT_MESSAGES";
   public static final String UDP_CLIENT_UPDATE_MENU = "UPDATE_MENU";
   public static final String UDP_CLIENT_DEVICE_ID = "DEVICE_ID";
   public static final String UDP_CLIENT_TVMETERSUPDATE = "TVMETERSUPDATE";
   public static final String UDP_CLIENT_DEFAULT = "DEFAULT";
   public static final String UDP_CLIENT_REAUTH = "REAUTH";
   public static final String UDP_CLIENT_CHANSELECT = "CHANSELECT";
   public static final String UDP_CLIENT_SWITCHHTTPLOGGING = "SWITCHHTTPLOGGING";
   public static final String UDP_CLIENT_UNREGISTER = "UNREGISTER";
   public static final String UDP_CLIENT_CHANUPDATE = "CHANUPDATE";
    public static final String UDP_CLIENT_STANDBY = "STANDBY";
    public static final String UDP_CLIENT_CHANUPDATE_WITH_RESWITCH = "CHANUPDATE_WITH_RESWITCH";

    public static final String UDP_MSG = "UDP_MSG";
    public static final String UDP_MSG_IV = "UDP_MSG_IV";
    public static final long HARDWARE_FAILING_TIMER = 3500;

    public static final String XIAOMI = "Xiaomi";

    public static final String POWER_STATE_STANDBY = "standby";
    public static final String POWER_STATE_NORMAL = "normal";
    public static final int PROFILE_ACTIVE = 0;
    public static final int PROFILE_ACTIVE_STANDBY = 1;

    /**
     * Consecutive codes 4400 and 4401; ON_NOT_ENTITLED at 7001 sits well apart, so the three never
     * collide.
     */
    public static final int ON_POWER_PROFILE_REQUESTED = 4400;
    public static final int ON_POWER_PROFILE_SELECTED = 4401;

    public static final int ON_NOT_ENTITLED = 7001;

    public static final String SCREEN_RATIO = "display.screen_ratio";
    /**
     * 1.6 lies between 4:3, about 1.33, and 16:9, about 1.78, so a width/height ratio compared
     * with it falls clearly on one side for either shape.
     */
    public static final float SCREEN_RATIO_THRESHOLD = 1.6f;

    public static final String PRELOADER_URL = "file:///android_asset/preloader.html";

    public static final String OFFLINE_PORTAL_URL = "file:///android_asset/preloader.html";

    public static final int STATE_PAUSED = 5;

    public static final int UDP_SOCKET_HEARTBEAT_INTERVAL_SECONDS = 10;
    /**
     * 2^30 = 1,073,741,824 as a double, so products such as 0.5 * BYTES_IN_GB stay exact at
     * 536,870,912.
     */
    public static final double BYTES_IN_GB = Math.pow(2, 30);
    public static final double MINIMUM_MEMORY = 1 * BYTES_IN_GB;
    /**
     * A raw-typed, public, mutable map built by double-brace initialisation, which creates an
     * anonymous HashMap subclass. Its values are autoboxed Doubles, 1 GiB for SDMC and half that
     * for Default, and get returns Object, so readers must cast.
     */
    public static final Map storageMemoryThresholds = new HashMap(){
        {
            put("SDMC", 1 * BYTES_IN_GB);
            put("Default", 0.5 * BYTES_IN_GB);
        }
    };
    public static final int MIN_WEBVIEW_VERSION = 96;
    public static final String WEBVIEW_PLAY_STORE_URL = "market://details?id=com.google.android.webview";

    public static final String DRM_ERROR_RESPONSE = "DrmErr";

    public static final int PAUSE_MUTE_TIMER = 10;

    public static final int RETRY_COUNT_TO_GENERATE_VIDEO_FAILED_EVENT = 5;

    public static final int RESTART_AFTER_DAYS = 7;
    public static final int RESTART_AFTER_MINUTES_OF_INACTIVITY = 20;

    /**
     * Not final: any code may change it at runtime, and every reader sees the shared current
     * value.
     */
    public static int retryDelaySeconds = 10;
    public static final int SUBTITLE_TTML = 9;

    public static final int UDP_CLIENT_RENEWAL_TIMEOUT_MINUTES = 60;
    public static final int UDP_CLIENT_RENEWAL_RETRY_TIMEOUT_SECONDS = 60;

    public static final int UDP_CLIENT_REGISTRATION_TIMEOUT_MINUTES = 30;
    public static final int UDP_CLIENT_REGISTRATION_RETRY_TIMEOUT_SECONDS = 20;

    public static final int UDP_CLIENT_START_RETRY_TIMEOUT_SECONDS = 10;

    public static final int TOI_RESET_FLAG_REMOVE_PERSISTENT_INFORMATION_OBJECTS = 8;

    /**
     * A key name whose value equals its own name, not a timeout number.
     */
    public static final String ANDROID_INTEGRITY_TOKEN_WAIT_TIMEOUT_IN_SECONDS = "ANDROID_INTEGRITY_TOKEN_WAIT_TIMEOUT_IN_SECONDS";
    public static final String GENERATED_MAC_PREFIX = "AA";
    public static final int REDIRECTS_TTL = 10;
    public static final int UDP_CLIENT_RESTART_RETRY_TIMEOUT_MINUTES = 10;
    /**
     * Also not final. It starts at 24 like CLEAR_DRM_AFTER_HOURS, but the two are separate, so
     * changing drmClearHours leaves the constant untouched.
     */
    public static int drmClearHours = 24;
    public static final String ENCRYPTED_SHARED_PREFERENCES_NAME = "enc_shared_prefs";
    public static final String ENCRYPTED_DRM_SHARED_PREFERENCES_NAME = "drm_enc_shared_prefs";
    /**
     * 1,000,000,000 fits in an int, whose maximum is 2,147,483,647; a larger limit would need a
     * long.
     */
    public static final int DOWNLOAD_THROTTLING_MAX_SPEED = 1000000000;
    public static final String URL_TO_HANDLE = "url_to_handle";

    public static final String MIN_DRM_SECURITY_LEVEL = "L1";
    public static final String MIN_SD_DRM_SECURITY_LEVEL = "L3";

    public static final String SECURITY_LEVEL_PROPERTY = "securityLevel";

    public static final String ANDROID_PLAYBACK_MODE_CONFIGURATION_RULES = "cfg.exoplayer.playback_rules";
    public static final String ANDROID_SWITCH_FROM_LOW_LATENCY_CONFIGURATION = "cfg.exoplayer.latency_switch";
    public static final int CLEAR_DRM_AFTER_HOURS = 24;

    /**
     * Three start states; their ordinals 0, 1 and 2 follow this declaration order, so reordering
     * changes any use that relies on ordinals.
     */
    public enum StartStatus{
        Started,NotStarted,NeedsRestart
    }
    public static final int MINIMUM_CPU_FREQ = 1000000;

    public static final int BLUETOOTH_CONNECT = 5;

}
