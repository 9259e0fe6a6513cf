/*
 * Supplies a DRM session manager for each media item, choosing by CachingMode between a caching
 * session manager and a plain one, both built around an HTTP license callback. A dedicated handler
 * thread carries the caching manager's event callbacks. Each get call builds a fresh manager and
 * remembers it, so handleDrmRemovalError acts on the latest one. release stops the thread.
 */
package app.init;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import java.util.HashMap;
import java.util.Map;

import lt.fennerel.tv.AppConfig;

import app.log.Logger2;

public final class CachingLicenseHelper implements DrmSessionManagerProvider {

    private HandlerThread handlerThread;
    public Handler handler;
    CachingMode mode;
    private DataSource.Factory dataSourceFactory;
    private MediaItem.DrmConfiguration drmConfiguration;
    private DrmSessionManager drmSessionManager;
    private final Object lock;

    public CachingLicenseHelper(CachingMode mode) {
        this.handlerThread = new HandlerThread("ExoPlayer:CachingLicenseHelper");
        this.handlerThread.start();
        // This handler is handed to CachingDrmSession as its event handler, so its listener
        // callbacks run on this thread until release quits it.
        this.handler = new Handler(handlerThread.getLooper());
        this.mode = mode;
        this.lock = new Object();
    }

    private void configureCallbackHeaders() {
        // Names and values alternate in this array, so the loop below reads pairs at even indexes.
        // The pairs go out as default headers on every request from the data source factory, not
        // as key request properties.
        String[] callbackHeaders = new String[] {
                "CustomerName", AppConfig.getInstance().getCustomerName(),
                "AccountName", AppConfig.getInstance().getAccountName(),
                "PortalId", AppConfig.getInstance().getPortalId(),
                "FriendlyName", AppConfig.getInstance().getFriendlyName(),
        };

        HttpDataSource.Factory factory = createHttpDataSourceFactory();

        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < callbackHeaders.length; i += 2) {
            headers.put(callbackHeaders[i], callbackHeaders[i + 1]);
        }
        factory.setDefaultRequestProperties(headers);
        dataSourceFactory =  factory;
    }

    public HttpDataSource.Factory createHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory();
    }
    
    private DrmSessionManager createDrmSessionManager(MediaItem.DrmConfiguration drmConfiguration) {
        configureCallbackHeaders();
        // A missing license URI is passed on as null. The callback then rejects any key request
        // whose own URL is also empty.
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(
                        drmConfiguration.licenseUri != null ? drmConfiguration.licenseUri.toString() : null,
                        drmConfiguration.forceDefaultLicenseUri,
                        dataSourceFactory);
        // Only the media item's license request headers become key request properties, and the
        // callback also reads these to fill its registration object.
        for (Map.Entry<String, String> entry : drmConfiguration.licenseRequestHeaders.entrySet()) {
            drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
        }


        switch (mode) {
            case CacheOnly:
                return new CachingDrmSession(drmConfiguration, drmCallback, handler, true);
            case CachingSupported:
                return new CachingDrmSession(drmConfiguration, drmCallback, handler, false );
            case NoCaching:
            default:
                // NoCaching, and any other value, gets a plain manager configured the same way as
                // the one CachingDrmSession wraps.
                return new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(drmConfiguration.scheme, FrameworkMediaDrm.DEFAULT_PROVIDER)
                        .setMultiSession(drmConfiguration.multiSession)
                        .setPlayClearSamplesWithoutKeys(drmConfiguration.playClearContentWithoutKey)
                        .setUseDrmSessionsForClearContent(com.google.common.primitives.Ints.toArray(drmConfiguration.forcedSessionTrackTypes))
                        .build(drmCallback);

        }
    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        Assertions.checkNotNull(mediaItem.localConfiguration);
        MediaItem.DrmConfiguration drmConfiguration = mediaItem.localConfiguration.drmConfiguration;
        // Items without DRM configuration, or SDK below 18, get DRM_UNSUPPORTED and no new manager.
        if (drmConfiguration == null || Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return DrmSessionManager.DRM_UNSUPPORTED;
        }
        // The lock covers replacing both fields. A later get call overwrites the manager that
        // handleDrmRemovalError will use.
        synchronized (lock) {
            this.drmConfiguration = drmConfiguration;
            this.drmSessionManager = createDrmSessionManager(drmConfiguration);
            return Assertions.checkNotNull(drmSessionManager);
        }
    }
    public void handleDrmRemovalError() {
        Logger2.error("Drm error occurred removing license");
        switch (mode) {
            case CacheOnly:
            case CachingSupported:
                // The cast holds because in both caching modes get stores only CachingDrmSession
                // instances. A null manager fails inside the try and is logged.
                CachingDrmSession session = (CachingDrmSession) drmSessionManager;
                try {
                    session.removeLicense();
                } catch (Exception e) {
                    Logger2.error("Invalid Drm state");
                }
            // The caching modes fall through to here after the removal.
            case NoCaching:
            default:
                break;
        }
    }
    public void release() {
        handlerThread.quit();
    }



}
