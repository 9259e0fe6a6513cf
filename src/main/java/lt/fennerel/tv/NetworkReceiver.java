/*
 * Turns connectivity broadcasts into start-page changes and listener calls, based on the streaming
 * flag and the stored playback flag. Going offline points the portal start URL at the bundled
 * preloader page. Coming back online either removes that override or asks the listener to restore.
 */
package lt.fennerel.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

public class NetworkReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onOffline();

        void onOnlineRestored(Context context);
    }

    private final ConnectivityListener listener;

    public NetworkReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean isOnline = DeviceUtils.isNetworkConnected(context);
        Logger2.info("NetworkReceiver onReceive | isOnline: " + isOnline);

        // When offline, both streaming states write the preloader start URL; only the
        // non-streaming branch also calls onOffline.
        if (AppConfig.getInstance().getStreamingEnabled() && !isOnline) {
            Logger2.debug("NetworkReceiver onReceive | appIsPaused && !isOnline");

            DeviceUtils.putSetting(context, "config.portal_start_url", "file:///android_asset/preloader.html", AppConstants.PERMANENT);
        } else if (AppConfig.getInstance().getStreamingEnabled() && isOnline && !AppConfig.getInstance().getPlaybackEnabled()) {
            Logger2.debug("NetworkReceiver onReceive | appIsPaused && isOnline && !previouslyOnline");

            DeviceUtils.removeSetting(context, "config.portal_start_url");
        } else if (!AppConfig.getInstance().getStreamingEnabled() && !isOnline) {
            Logger2.debug("NetworkReceiver onReceive | !appIsPaused && !isOnline");

            DeviceUtils.putSetting(context, "config.portal_start_url", "file:///android_asset/preloader.html", AppConstants.PERMANENT);

            listener.onOffline();
        } else if (!AppConfig.getInstance().getStreamingEnabled() && isOnline && !AppConfig.getInstance().getPlaybackEnabled()) {
            Logger2.debug("NetworkReceiver onReceive | !appIsPaused && isOnline && !previouslyOnline");

            listener.onOnlineRestored(context);
        }
        // Stores the current connectivity through setPlaybackEnabled on every broadcast; the
        // online branches above act only while getPlaybackEnabled reports false.
        AppConfig.getInstance().setPlaybackEnabled(isOnline);
    }
}
