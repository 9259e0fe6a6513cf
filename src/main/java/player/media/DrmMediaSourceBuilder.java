/*
 * Builds a DRM-protected media source for one stream. The constructor fixes the URI, DRM scheme,
 * license settings and the data-source and session-manager factories, and optional setters supply
 * a MIME type, a target live offset and a live configuration before build is called. build picks
 * DASH, HLS or progressive from the MIME type or, failing that, from the URI. It then assembles a
 * MediaItem with DRM and live settings and hands it to the matching factory.
 */
package player.media;

import app.init.CachingLicenseHelper;

import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import androidx.media3.common.util.Util;

import com.google.common.collect.ImmutableMap;

import androidx.media3.datasource.DefaultDataSource;

import java.util.Objects;
import java.util.UUID;

public class DrmMediaSourceBuilder {
	private final Uri uri;
	private final UUID drmSchemeUuid;
	private final ImmutableMap keyRequestProperties;
	private final boolean multiSession;
	private final boolean playClearSamplesWithoutKeys;
	private final Uri licenseUri;
	private final boolean isLive;
	private final DefaultDataSource.Factory dataSourceFactory;
	private final CachingLicenseHelper drmSessionManagerProvider;
	private String mimeType;
	private int liveTargetOffsetMs;
	private MediaItem.LiveConfiguration liveConfiguration;

	public DrmMediaSourceBuilder(final Uri uri, final UUID drmSchemeUuid, final ImmutableMap keyRequestProperties, final boolean multiSession,
	                             final boolean playClearSamplesWithoutKeys, final Uri licenseUri, final boolean isLive,
	                             final DefaultDataSource.Factory dataSourceFactory, final CachingLicenseHelper drmSessionManagerProvider) {
		this.uri = uri;
		this.drmSchemeUuid = drmSchemeUuid;
		this.keyRequestProperties = keyRequestProperties;
		this.multiSession = multiSession;
		this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
		this.licenseUri = licenseUri;
		this.isLive = isLive;
		this.dataSourceFactory = dataSourceFactory;
		this.drmSessionManagerProvider = drmSessionManagerProvider;
		this.mimeType = null;
		// Integer.MIN_VALUE marks the offset as unset; any value of 0 or less makes buildMediaItem
		// fall back to 30000 ms.
		this.liveTargetOffsetMs = Integer.MIN_VALUE;
		this.liveConfiguration = null;
	}

	private MediaItem buildMediaItem(final int contentType) {
		// Checked before anything else, so build fails with IllegalArgumentException for a null
		// license URI whatever the content type.
		if (licenseUri == null) {
			throw new IllegalArgumentException("License uri is empty!");
		}

		final String mediaItemType = Util.getAdaptiveMimeTypeForContentType(contentType);

		final MediaItem.LiveConfiguration.Builder liveConfigurationBuilder = new MediaItem.LiveConfiguration.Builder();
		// Only DASH streams not flagged live get an explicit target offset, taken from the setter
		// when positive or 30000 otherwise; an unset offset (Integer.MIN_VALUE), for example,
		// gives 30000. A supplied live configuration contributes only its minimum offset here.
		if (contentType == C.TYPE_DASH && !isLive) {
			if (liveTargetOffsetMs > 0) {
				liveConfigurationBuilder.setTargetOffsetMs(liveTargetOffsetMs);
				if (Objects.nonNull(liveConfiguration)) {
					liveConfigurationBuilder.setMinOffsetMs(liveConfiguration.minOffsetMs);
				}
			} else {
				liveConfigurationBuilder.setTargetOffsetMs(30000);
				if (Objects.nonNull(liveConfiguration)) {
					liveConfigurationBuilder.setMinOffsetMs(liveConfiguration.minOffsetMs);
				}
			}
		}
		final MediaItem.LiveConfiguration liveConfig;
		// There are three outcomes. A live stream uses the supplied configuration as is. A
		// non-live stream uses the builder, which stays at its defaults for non-DASH types. A live
		// stream with no supplied configuration gets none.
		if (isLive && Objects.nonNull(liveConfiguration)) {
			liveConfig = liveConfiguration;
		} else if (!isLive) {
			liveConfig = liveConfigurationBuilder.build();
		} else {
			liveConfig = null;
		}

		final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
		mediaItemBuilder
				.setUri(uri)
				.setMimeType(mediaItemType);
		if (Objects.nonNull(liveConfig)) {
			mediaItemBuilder.setLiveConfiguration(liveConfig);
		}
		final MediaItem.DrmConfiguration drmConfiguration = new MediaItem.DrmConfiguration.Builder(drmSchemeUuid)
				.setLicenseUri(licenseUri)
				.setLicenseRequestHeaders(keyRequestProperties)
				.setMultiSession(multiSession)
				.setPlayClearContentWithoutKey(playClearSamplesWithoutKeys)
				.build();
		mediaItemBuilder.setDrmConfiguration(drmConfiguration);

		return mediaItemBuilder.build();
	}

	public MediaSource build() {
		final int contentType;
		// An explicit MIME type takes precedence; when it is null or empty, the type is inferred
		// from the URI.
		if (TextUtils.isEmpty(mimeType)) {
			contentType = Util.inferContentType(uri);
		} else {
			contentType = Util.inferContentTypeForMimeType(mimeType);
		}
		final MediaItem mediaItem = buildMediaItem(contentType);

		if (contentType == C.TYPE_DASH) {
			final DashMediaSource mediaSource = new DashMediaSource.Factory(dataSourceFactory)
					.setDrmSessionManagerProvider(drmSessionManagerProvider)
					.createMediaSource(mediaItem);
			// Passes whether a live configuration was supplied, independent of the isLive flag.
			mediaSource.e0(Objects.nonNull(liveConfiguration));
			return mediaSource;
		} else if (contentType == C.TYPE_HLS) {
			return new HlsMediaSource.Factory(dataSourceFactory)
					.setDrmSessionManagerProvider(drmSessionManagerProvider)
					.createMediaSource(mediaItem);
		} else if (contentType == C.TYPE_OTHER) {
			return new ProgressiveMediaSource.Factory(dataSourceFactory)
					.setDrmSessionManagerProvider(drmSessionManagerProvider)
					.createMediaSource(mediaItem);
		} else {
			// Content types without a factory here, such as Smooth Streaming, end in
			// IllegalStateException.
			throw new IllegalStateException("Unsupported type: " + contentType);
		}
	}

	public DrmMediaSourceBuilder setMimeType(final String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public DrmMediaSourceBuilder setLiveConfiguration(final MediaItem.LiveConfiguration liveConfiguration) {
		this.liveConfiguration = liveConfiguration;
		return this;
	}

	public DrmMediaSourceBuilder setLiveTargetOffsetMs(final int liveTargetOffsetMs) {
		this.liveTargetOffsetMs = liveTargetOffsetMs;
		return this;
	}
}
