/*
 * Sends DRM provisioning and key requests as HTTP POST and records license expiry for the caching
 * layer. A key request is wrapped in a JSON envelope with a registration object and a fixed device
 * description, base64-encoded and posted. The base64 license field of the JSON reply is decoded
 * and returned. On API 29+ each key response also writes a cache entry for the key id found in the
 * request, which CachingDrmSession reads to choose its mode. Up to five 307 or 308 redirects are
 * followed, and every failure surfaces as a MediaDrmCallbackException.
 */
package app.init;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.log.Logger2;

/** A {@link MediaDrmCallback} that executes provisioning and key requests over HTTP. */
public final class HttpMediaDrmCallback implements MediaDrmCallback {
    private final DataSource.Factory dataSourceFactory;
    private final String defaultLicenseUrl;
    private final boolean forceDefaultUrl;
    /**
     * Holds headers set through setKeyRequestProperty and is guarded by synchronizing on the map
     * itself. It is also read to fill the registration object.
     */
    private final Map requestHeaders;
    /**
     * Matches a lowercase hyphenated UUID of 8-4-4-4-12 hex digits. Uppercase ids do not match.
     */
    private static final String KID_PATTERN = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}";

    /**
     * Constructs an instance.
     *
     * @param defaultLicenseUrl The default license URL. Used for key requests that do not specify
     *     their own license URL, or for all key requests if {@code forceDefaultLicenseUrl} is set to
     *     true.
     * @param forceDefaultLicenseUrl Whether to force use of {@code defaultLicenseUrl}.
     * @param dataSourceFactory A factory from which to obtain {@link DataSource} instances.
     */
    public HttpMediaDrmCallback(
            String defaultLicenseUrl, boolean forceDefaultLicenseUrl, DataSource.Factory dataSourceFactory) {
        // Forcing the default URL requires that URL to be non-empty; otherwise this check throws
        // IllegalArgumentException.
        Assertions.checkArgument(!forceDefaultLicenseUrl || !TextUtils.isEmpty(defaultLicenseUrl));
        this.dataSourceFactory = dataSourceFactory;
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultUrl = forceDefaultLicenseUrl;
        this.requestHeaders = new HashMap();
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // Provisioning sends no body and no extra headers. The URL is joined with '&', so
        // the default URL is expected to already carry a query string.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        return executeRequestWithRedirects(dataSourceFactory, url, /* httpBody= */ null, Collections.emptyMap());
    }


    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        String url = request.getLicenseServerUrl();
        // The default URL is used when it is forced or when the request carries no URL. If both
        // are empty, the request fails below before anything is sent.
        if (forceDefaultUrl || TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl;
        }
        // The id is the first UUID-shaped text in the request bytes read as ASCII, and it is null
        // when none is found.
        String licenseId = extractKeyId(request.getData());
        if (TextUtils.isEmpty(url)) {
            throw new MediaDrmCallbackException(
                    new DataSpec.Builder().setUri(Uri.EMPTY).build(),
                    Uri.EMPTY,
                    com.google.common.collect.ImmutableMap.of(),
                    /* bytesLoaded= */ 0,
                    new IllegalStateException("No license URL"));
        }
        Map requestHeaders = new HashMap<>();
        // The content type follows the scheme UUID: text/xml for the first constant compared, JSON
        // for ClearKey and octet-stream for the rest. The SOAP action header is added only for
        // that first scheme.
        String contentType = C.PLAYREADY_UUID.equals(uuid)
                ? "text/xml" : (C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream");
        requestHeaders.put("Content-Type", contentType);
        if (C.PLAYREADY_UUID.equals(uuid)) {
            requestHeaders.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
        // Caller headers are copied last, so a property named Content-Type replaces the value
        // chosen above.
        synchronized (this.requestHeaders) {
            requestHeaders.putAll(this.requestHeaders);
        }

        // This empty string is kept when the reply lacks a license field, and it decodes to an
        // empty byte array.
        String licenseData = "";

        try {
            JSONObject licenseRequest = new JSONObject();
            // Base64.DEFAULT inserts line breaks every 76 characters, so both the payload and the
            // outer body are wrapped text.
            String licenseBase64 = Base64.encodeToString(request.getData(), Base64.DEFAULT);

            JSONObject latensRegistration = new JSONObject();
            // Each registration field is copied only when a key request property with that exact
            // name was set.
            if (this.requestHeaders.containsKey("FriendlyName")) {
                latensRegistration.put("FriendlyName", this.requestHeaders.get("FriendlyName"));
            }
            if (this.requestHeaders.containsKey("CustomerName")) {
                latensRegistration.put("CustomerName", this.requestHeaders.get("CustomerName"));
            }
            if (this.requestHeaders.containsKey("AccountName")) {
                latensRegistration.put("AccountName", this.requestHeaders.get("AccountName"));
            }

            if (this.requestHeaders.containsKey("PortalId")) {
                latensRegistration.put("PortalId", this.requestHeaders.get("PortalId"));
            }

            // The device fields are fixed constants, the same on every device.
            JSONObject deviceInfo = new JSONObject();

            deviceInfo.put("FormatVersion", "1");
            deviceInfo.put("DeviceType", "PC");
            deviceInfo.put("DRMProvider", "Google");
            deviceInfo.put("DRMType", "Widevine");
            deviceInfo.put("DRMVersion", "0");
            deviceInfo.put("OSType", "Win32");
            deviceInfo.put("DeviceVendor", "Google Inc.");
            deviceInfo.put("DeviceModel", "");

            latensRegistration.put("DeviceInfo", deviceInfo);

            licenseRequest.put("LatensRegistration", latensRegistration);
            licenseRequest.put("Payload", licenseBase64);

            String jsonBody = licenseRequest.toString();
            // The JSON text is base64-encoded as a whole, and those characters, as UTF-8 bytes,
            // form the POST body.
            String base64Body = Base64.encodeToString(jsonBody.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] responseData = executeRequestWithRedirects(dataSourceFactory, url, base64Body.getBytes("UTF-8"), requestHeaders);
            String responseString = new String(responseData, StandardCharsets.UTF_8);
            // The reply must be a JSON object. Other content throws here and is wrapped by the
            // general catch below.
            JSONObject responseJson = new JSONObject(responseString);


            if (responseJson.has("license")) {
                licenseData = responseJson.getString("license");
            }
            // For example, a reply carrying expirationDate stores a persistent entry with that
            // expiry, while a reply without it stores an entry that expires one day from now and
            // is not persistent. Either way the license bytes start empty, and any earlier entry
            // for the id is overwritten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (responseJson.has("expirationDate")) {
                    String expirationDate = responseJson.getString("expirationDate");
                    DrmLicenseStorage.getInstance().storeLicense(licenseId, "", expirationDate, true);
                } else {
                    DrmLicenseStorage.getInstance().storeLicense(licenseId, "", ZonedDateTime.now().plusDays(1).toString(), false);
                }
            }

            return decodeBase64(licenseData);

        } catch (MediaDrmCallbackException drm) {
            Logger2.error("MediaDrm", "MediaDrmCallbackException: " + drm.getLocalizedMessage());
            // Callback exceptions are rethrown as they are. Any other failure, such as a JSON or
            // encoding error, is wrapped with the chosen URL.
            throw drm;

        } catch (Exception e) {
            Logger2.error("MediaDrm", "General exception: " + e.getLocalizedMessage());
            throw new MediaDrmCallbackException(
                    new DataSpec.Builder().setUri(url).build(),
                    Uri.EMPTY,
                    com.google.common.collect.ImmutableMap.of(),
                    /* bytesLoaded= */ 0,
                    e);
        }
    }
    /**
     * Sets a header for key requests made through the callback.
     *
     * @param name The name of the header field.
     * @param value The value of the field.
     */
    public void setKeyRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (requestHeaders) {
            requestHeaders.put(name, value);
        }
    }
    private String extractKeyId(byte[] requestBytes) {
        // US_ASCII decoding keeps any UUID text inside the request bytes intact. Other bytes
        // become replacement characters that cannot match.
        String xmlRequest = new String(requestBytes, StandardCharsets.US_ASCII);
        Pattern pattern = Pattern.compile(KID_PATTERN);
        Matcher matcher = pattern.matcher(xmlRequest);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    };
    // Internal methods.

    private static final int MAX_MANUAL_REDIRECTS = 5;

    private static byte[] executeRequestWithRedirects(
            DataSource.Factory dataSourceFactory, String url, byte[] httpBody, Map requestProperties)
            throws MediaDrmCallbackException {
        // StatsDataSource records the last opened URI, the response headers and the bytes read,
        // and every thrown exception carries these.
        StatsDataSource dataSource = new StatsDataSource(dataSourceFactory.createDataSource());

        // This first spec serves only as the description attached to exceptions, and it keeps the
        // original URL after redirects.
        DataSpec dataSpec = new DataSpec.Builder()
                .setUri(url)
                .setHttpRequestHeaders(requestProperties)
                .setHttpMethod(DataSpec.HTTP_METHOD_POST)
                .setHttpBody(httpBody)
                .setFlags(DataSpec.FLAG_ALLOW_GZIP)
                .setLength(C.LENGTH_UNSET)
                .setPosition(0)
                .setKey(null)
                .build();
        try {
            int manualRedirectCount = 0;
            while (true) {
                // Each attempt builds a new spec for the current url, which changes after a
                // redirect.
                DataSpec.Builder builder = new DataSpec.Builder()
                        .setUri(url)
                        .setHttpRequestHeaders(requestProperties)
                        .setHttpMethod(DataSpec.HTTP_METHOD_POST)
                        .setHttpBody(httpBody)
                        .setFlags(DataSpec.FLAG_ALLOW_GZIP)
                        .setLength(C.LENGTH_UNSET)
                        .setPosition(0)
                        .setKey(null);
                DataSpec dataSpecB = builder.build();

                DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpecB);
                try {
                    return Util.toByteArray(inputStream);
                } catch (InvalidResponseCodeException e) {
                    // A 500 reply is not retried. Its response body is decoded with the default
                    // charset and attached as custom data on a copy of the original spec before
                    // throwing.
                    if (e.responseCode == 500) {
                        Logger2.error("MediaDrm", "InvalidResponseCodeException: " + e.getMessage());

                        DataSpec.Builder dataSpecBuilder = new DataSpec.Builder()
                                .setCustomData(new String(e.responseBody));
                        dataSpecBuilder = dataSpecBuilder.setFlags(dataSpec.flags);
                        dataSpecBuilder = dataSpecBuilder.setHttpBody(dataSpec.httpBody);
                        dataSpecBuilder = dataSpecBuilder.setHttpMethod(dataSpec.httpMethod);
                        dataSpecBuilder = dataSpecBuilder.setHttpRequestHeaders(dataSpec.httpRequestHeaders);
                        dataSpecBuilder = dataSpecBuilder.setKey(dataSpec.key);
                        dataSpecBuilder = dataSpecBuilder.setLength(dataSpec.length);
                        dataSpecBuilder = dataSpecBuilder.setPosition(dataSpec.position);
                        dataSpecBuilder = dataSpecBuilder.setUri(dataSpec.uri);
                        dataSpecBuilder = dataSpecBuilder.setUriPositionOffset(dataSpec.uriPositionOffset);
                        DataSpec rebuildDataSpec = dataSpecBuilder.build();
                        throw new MediaDrmCallbackException(rebuildDataSpec, Assertions.checkNotNull(dataSource.getLastOpenedUri()),
                                dataSource.getResponseHeaders(), dataSource.getBytesRead(), e);
                    }
                    // Any other response code is retried only when it gives a usable redirect;
                    // otherwise the exception goes to the outer catch.
                    String redirectUrl = getRedirectUrl(e, manualRedirectCount);
                    if (redirectUrl == null) {
                        throw e;
                    }
                    manualRedirectCount++;
                    url = redirectUrl;
                } finally {
                    // The stream is closed after every attempt, whether it returned, threw or is
                    // being redirected.
                    Util.closeQuietly(inputStream);
                }
            }
        } catch (Exception e) {
            // Every failure leaves as a new callback exception. When the cause is already one, its
            // dataSpec replaces dataSpec.
            dataSpec = e instanceof MediaDrmCallbackException ? ((MediaDrmCallbackException) e).dataSpec : dataSpec;
            throw new MediaDrmCallbackException(dataSpec, Assertions.checkNotNull(dataSource.getLastOpenedUri()),
                    dataSource.getResponseHeaders(), dataSource.getBytesRead(), e);
        }
    }

    private static String getRedirectUrl(
            InvalidResponseCodeException exception, int manualRedirectCount) {
        int responseCode = exception.responseCode;
        // For example, with the count at 4 a 307 still redirects, but at 5 this returns null, so
        // at most five redirects are followed.
        boolean manuallyRedirect =
                (responseCode == 307 || responseCode == 308) && manualRedirectCount < MAX_MANUAL_REDIRECTS;
        if (!manuallyRedirect) {
            return null;
        }
        Map headerFields = exception.headerFields;
        if (headerFields != null) {
            // Only the first Location value is used, looked up by exact key. A missing header ends
            // redirection.
            List locationHeaders = (List) headerFields.get("Location");
            if (locationHeaders != null && !locationHeaders.isEmpty()) {
                return (String) locationHeaders.get(0);
            }
        }
        return null;
    }

    public static byte[] decodeBase64(String base64Encoded) {
        // Base64.decode throws IllegalArgumentException on malformed input, and executeKeyRequest
        // wraps that into a callback exception.
        return Base64.decode(base64Encoded.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

}
