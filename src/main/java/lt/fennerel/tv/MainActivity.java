/*
 * Hosts the portal WebView over a PlayerView and wires up the app's other parts in onCreate: key
 * routing, the connectivity and HDMI-audio receivers, the UDP manager, an optional Bluetooth
 * service, the ExoPlayer and a one-time content sync. After that it mostly reacts to events.
 * Main-frame load errors and lost connectivity swap the portal to the offline page, and restored
 * connectivity reloads the start URL. Each player failure callback stops playback and returns
 * focus to the portal. onDestroy stops the UDP client, unregisters the receivers, unbinds
 * Bluetooth when bound and releases the player.
 */
package lt.fennerel.tv;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.crypto.CryptoHelper;
import app.crypto.SecretKeyManager;
import app.crypto.UdpManager;
import app.log.Logger2;

import callbacks.PlayerEventHandler;
import callbacks.ResourceLoadListener;
import callbacks.WebViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import lt.fennerel.tv.swimlane.workers.TvContentSynchronizer;

import player.PlayerCallback;

/**
 * The start: a portal WebView over a PlayerView. It creates the app's parts and sets them going.
 */
public class MainActivity extends Activity
    implements WebViewListener, ResourceLoadListener, PlayerCallback, PlayerEventHandler,
        KeyEventRouter.PlayerControl, NetworkReceiver.ConnectivityListener,
        DeviceEventReceiver.EventListener, UdpManager.WebViewBridge {

  private WebView portal;
  private PlayerView playerView;
  private ExoPlayer player;
  private KeyEventRouter keyEventRouter;
  private NetworkReceiver networkReceiver;
  private DeviceEventReceiver deviceEventReceiver;
  private UdpManager udpManager;
  private BluetoothService bluetoothService;
  /**
   * True only when bindService succeeded; onDestroy uses it to decide whether to unbind and to
   * unregister gattReceiver.
   */
  private boolean bluetoothBound = false;
  /**
   * Package-private; built at the end of player setup in onCreate from the stored latency switch
   * setting.
   */
  MainActivityLatencyCallback latencyCallback;

  private final ServiceConnection bluetoothConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is cast to BluetoothService's LocalBinder to reach the service object directly.
      bluetoothService = ((BluetoothService.LocalBinder) service).getService();
      // A connection is attempted only when initialize succeeds, using the address that
      // DeviceUtils reports.
      if (bluetoothService.initialize())
        bluetoothService.connect(DeviceUtils.getBluetoothAddress(MainActivity.this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      bluetoothService = null;
    }
  };

  /**
   * Once GATT services are discovered, it requests a read of the battery-level characteristic from
   * each service that has one; the null check covers a broadcast that arrives after the service
   * has disconnected.
   */
  private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())
          && bluetoothService != null) {
        UUID batteryLevel = UUID.fromString(AppConstants.BATTERY_LEVEL_UUID);
        for (BluetoothGattService service : (List<BluetoothGattService>) bluetoothService.getSupportedGattServices()) {
          BluetoothGattCharacteristic characteristic = service.getCharacteristic(batteryLevel);
          if (characteristic != null) bluetoothService.readCharacteristic(characteristic);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    DeviceUtils.checkDeviceHardware(this);
    portal = findViewById(R.id.portal);
    playerView = findViewById(R.id.player_view);
    portal.getSettings().setJavaScriptEnabled(true);
    portal.setWebViewClient(new LoggingWebViewClient(this, this));
    portal.setWebChromeClient(new LoggingWebChromeClient());
    // Handles the launch intent the same way onNewIntent handles later ones.
    loadPortal(getIntent());

    // The keys tracked for press and hold (see KeyEventRouter.handleKeyPress).
    HashMap<Integer, Integer> heldKeys = new HashMap<>();
    // Rewind and fast forward are routed as the bracket keys, and the bracket keys map to
    // themselves, so both pairs act alike.
    heldKeys.put(KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_LEFT_BRACKET);
    heldKeys.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_RIGHT_BRACKET);
    heldKeys.put(KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_LEFT_BRACKET);
    heldKeys.put(KeyEvent.KEYCODE_RIGHT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET);
    // Delayed key handling is posted on the main looper.
    keyEventRouter = new KeyEventRouter(this, portal, new Handler(Looper.getMainLooper()), heldKeys);

    networkReceiver = new NetworkReceiver(this);
    // NetworkReceiver gets this activity as its listener for connectivity changes.
    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    deviceEventReceiver = new DeviceEventReceiver(this);
    // DeviceEventReceiver gets this activity as its listener for HDMI audio plug changes.
    registerReceiver(deviceEventReceiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));

    // This activity serves as UdpManager's WebViewBridge, and the client is started right away.
    udpManager = new UdpManager(this, new CryptoHelper(), new SecretKeyManager(this), this);
    udpManager.startUdpClient();

    // Without Bluetooth, neither the GATT receiver nor the service is set up, and bluetoothBound
    // stays false.
    if (DeviceUtils.hasBluetooth(this)) {
      // BluetoothService's broadcasts come from this app only (the flag is required from API 34).
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        registerReceiver(gattReceiver, DeviceUtils.createGattIntentFilter(), RECEIVER_NOT_EXPORTED);
      else
        registerReceiver(gattReceiver, DeviceUtils.createGattIntentFilter());
      // BIND_AUTO_CREATE creates the service if it is not running; the result is kept for
      // onDestroy.
      bluetoothBound = bindService(new Intent(this, BluetoothService.class), bluetoothConnection, BIND_AUTO_CREATE);
    }

    DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
    DefaultTrackSelector.Parameters.Builder parameters = trackSelector.buildUponParameters();
    // Language priorities are applied to the builder first and the builder is then set on the
    // selector, so the player starts with them.
    new TrackPreferenceApplier(parameters).applyPreferences(null, DeviceUtils.getAudioLanguagePriority(this));
    trackSelector.setParameters(parameters);
    // media3's default buffer durations, in ms
    player = new ExoPlayer.Builder(this)
        .setLoadControl(new SwitchableLoadControl(50000, 50000, 2500, 5000))
        .setTrackSelector(trackSelector)
        .setAudioProcessors(new DownmixAudioProcessor())
        .build();
    player.addAnalyticsListener(new PlaybackDebugListener(this));
    player.addListener(new PlayerEventLogger(this));
    playerView.setPlayer(player);
    latencyCallback = new MainActivityLatencyCallback(this, DeviceUtils.parseLatencySwitch(
        DeviceUtils.getSetting(this, AppConstants.ANDROID_SWITCH_FROM_LOW_LATENCY_CONFIGURATION)));

    // The content sync is queued once per onCreate, so a recreated activity queues it again.
    WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(TvContentSynchronizer.class));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Reuses the running activity for a new intent, so a VIEW link replaces the page currently
    // shown.
    loadPortal(intent);
  }

  /**
   * A VIEW intent's link goes to the portal; otherwise a new start loads the start URL.
   */
  private void loadPortal(Intent intent) {
    // Example: a plain relaunch while a page is showing leaves that page as it is; only a first
    // load, when getUrl is null, uses the start URL.
    if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
      portal.loadUrl(intent.getData().toString());
    else if (portal.getUrl() == null)
      portal.loadUrl(startUrl());
  }

  private String startUrl() {
    String url = DeviceUtils.getSetting(this, AppConstants.CONFIG_PORTAL_START_URL);
    // A missing or empty setting falls back to the preloader page.
    return url == null || url.isEmpty() ? AppConstants.PRELOADER_URL : url;
  }

  @Override
  protected void onDestroy() {
    // Teardown mirrors onCreate: the UDP client stops, both receivers are unregistered, Bluetooth
    // is undone only if bound, and the player is released before super.
    udpManager.stopClient();
    unregisterReceiver(networkReceiver);
    unregisterReceiver(deviceEventReceiver);
    if (bluetoothBound) {
      unbindService(bluetoothConnection);
      unregisterReceiver(gattReceiver);
    }
    player.release();
    super.onDestroy();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return keyEventRouter.dispatchKeyEvent(this, event, playerView);
  }

  @Override
  public void prepareInput() {
  }

  @Override
  public int getPlayerState() {
    // When play is not requested, STATE_PAUSED is reported even if the player is ready or
    // buffering; otherwise ExoPlayer's playback state is returned.
    return player.getPlayWhenReady() ? player.getPlaybackState() : AppConstants.STATE_PAUSED;
  }

  @Override
  public void onError(WebView view, WebResourceRequest request, WebResourceError error) {
    // Only a failure of the page itself swaps in the offline page; failed subresources such as
    // images are ignored.
    if (request.isForMainFrame()) view.loadUrl(AppConstants.OFFLINE_PORTAL_URL);
  }

  /**
   * HTTP errors, scale changes and resource loads need no handling here.
   */
  @Override
  public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
  }

  @Override
  public void onLoadResource(WebView view, String url) {
  }

  @Override
  public void onOffline() {
    portal.loadUrl(AppConstants.OFFLINE_PORTAL_URL);
  }

  @Override
  public void onOnlineRestored(Context context) {
    // Reloads the start URL, not the page that was shown before going offline.
    portal.loadUrl(startUrl());
  }

  @Override
  public void onEvent(Boolean isPlugged) {
    Logger2.info("HDMI audio plugged: %s", isPlugged);
  }

  @Override
  public void evaluate(String script) {
    // Posted to the UI thread because the WebView must be used there and callers may be on other
    // threads.
    runOnUiThread(() -> portal.evaluateJavascript(script, null));
  }

  @Override
  public String getSessionId() {
    return AppConfig.getInstance().getSessionToken();
  }

  @Override
  public void onStreamNotFound() {
    // Every playback failure callback ends in the same stopPlayback.
    stopPlayback();
  }

  @Override
  public void onPlaybackFailure() {
    stopPlayback();
  }

  @Override
  public void onAudioOutputError() {
    stopPlayback();
  }

  @Override
  public void onAudioUnderrun() {
    stopPlayback();
  }

  /**
   * Stops the player and brings the portal forward.
   */
  private void stopPlayback() {
    player.stop();
    // Focus moves from the player view to the portal, so key events go to the page again.
    portal.setVisibility(View.VISIBLE);
    portal.requestFocus();
    playerView.clearFocus();
  }
}
