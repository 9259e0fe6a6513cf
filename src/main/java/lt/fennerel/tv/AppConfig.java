/*
 * Holds process-wide session and device settings in one eagerly created instance reached through
 * getInstance, so every caller reads and writes the same token, base URL, JSON config, user data
 * and playback flags. init must run with a Context before either request queue is used; until then
 * both queue getters return null. The cookie manager is built once in the constructor and lives as
 * long as the instance. The streaming and caching flags are linked: turning streaming off also
 * turns caching back on.
 */
package lt.fennerel.tv;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AppConfig {

  /**
   * Built during class initialisation, so getInstance never returns null and needs no locking.
   */
  private final static  AppConfig instance = new AppConfig();

  private JSONObject config;
  private JSONObject userData;
  private final CookieManager cookieManager;
  private RequestQueue requestQueue;
  private RequestQueue noRedirectRequestQueue;

  private String sessionToken;
  private String appVersion;

  private boolean active = false;
  private String baseUrl;

  private String region = "";
  private String deviceId;

  private PercentRange screenScale;
  private int screenWidth = 1;
  private int screenHeight = 1;
  private int screenRatio = 1;

  /**
   * Boxed Booleans, so a caller passing null to a setter makes the matching getter return null.
   */
  private Boolean playbackEnabled = true;
  private Boolean cachingEnabled = true;
  private Boolean streamingEnabled = false;


  private AppConfig() {
    config = new JSONObject();
    userData = new JSONObject();
    cookieManager = new CookieManager();
    // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  public static AppConfig getInstance() {
    return instance;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;

  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Disabling streaming forces caching to true; enabling it leaves caching as it was. Example:
   * caching false, then setStreamingEnabled(false) gives caching true, while
   * setStreamingEnabled(true) keeps it false. A null argument throws NullPointerException when the
   * ternary unboxes it.
   */
  public void setStreamingEnabled(Boolean enabled) {this.streamingEnabled = enabled; this.cachingEnabled = enabled ? cachingEnabled : true;}

  public void setPlaybackEnabled(Boolean enabled) {
    this.playbackEnabled = enabled;
  }

  public void setScreenScale(PercentRange screenScale) {
    this.screenScale = screenScale;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Returns the held object itself, so changes made by a caller are seen by every other reader.
   */
  public JSONObject getUserData() {
    return userData;
  }

  public JSONObject getConfig() {
    return config;
  }

  public Boolean getCachingEnabled() {
    return cachingEnabled;
  }

  public CookieManager getCookieManager() {
    return cookieManager;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getRegion() { return region; }

  public String getSessionToken() { return sessionToken; }

  // DRM license request headers, read from the user data under the same names; null when absent.
  public String getCustomerName() { return userData.optString("CustomerName", null); }

  public String getAccountName() { return userData.optString("AccountName", null); }

  public String getPortalId() { return userData.optString("PortalId", null); }

  public String getFriendlyName() { return userData.optString("FriendlyName", null); }

  public String getAppVersion() { return appVersion; }

  public Boolean getPlaybackEnabled() { return playbackEnabled; }

  /**
   * Null until init has run.
   */
  public synchronized RequestQueue getRequestQueue() {
    return requestQueue;

  }

  public synchronized RequestQueue getNoRedirectRequestQueue() {
    return noRedirectRequestQueue;
  }

  public PercentRange getScreenScale() {
    return screenScale;
  }


  /**
   * Each call builds two new queues and replaces any built by an earlier call.
   */
  public void init(Context context) {
    requestQueue = Volley.newRequestQueue(context);
    // Same Context, but a HurlStack whose connections do not follow redirects, so a redirect
    // response comes back to the request instead of being followed to its target.
    noRedirectRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
      @Override
      protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection  = super.createConnection(url);
        connection.setInstanceFollowRedirects(false);
        return connection;
      }
    });
  }

  public Boolean getStreamingEnabled() {
    return streamingEnabled;
  }

  public boolean isActive() {
    return active;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  /**
   * Replaces the object that the CustomerName, AccountName, PortalId and FriendlyName getters read
   * from.
   */
  public void setUserData(JSONObject userData) {
    this.userData = userData;
  }

  public void setConfig(JSONObject config) {
    this.config = config;
  }

  public void setCachingEnabled(Boolean cachingEnabled) {
    this.cachingEnabled = cachingEnabled;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setScreenRatio(int screenRatio) {
    this.screenRatio = screenRatio;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }

  public void setRegion(String region) {
    this.region = region;
  }
}
