// Stand-in for media3's DefaultHttpDataSource and its Factory: loads a
// DataSpec over HttpURLConnection. A status outside 2xx throws InvalidResponseCodeException with
// the code, the headers and the body. Redirects are not followed here; callers see the 3xx.
package androidx.media3.datasource;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub sets no connect or read timeout, unlike media3's 8-second defaults, and DataSpec
 * position and length are ignored, so no Range header is sent.
 */
public final class DefaultHttpDataSource implements HttpDataSource {
    private final Map<String, String> defaultRequestProperties;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;

    private DefaultHttpDataSource(Map<String, String> defaultRequestProperties) {
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST ? "POST"
                : dataSpec.httpMethod == DataSpec.HTTP_METHOD_HEAD ? "HEAD" : "GET");
        Map<String, String> headers = new HashMap<>(defaultRequestProperties);
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Like Android's HttpURLConnection, a header whose value is null is left out.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (dataSpec.httpBody != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(dataSpec.httpBody);
            }
        }
        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            byte[] body = readAll(connection.getErrorStream());
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            String message = connection.getResponseMessage();
            close();
            throw new InvalidResponseCodeException(responseCode, message, headerFields, dataSpec, body);
        }
        inputStream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // After close, this stub still returns the last response's headers, while media3 clears
        // the connection and gives an empty map.
        return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static final class Factory implements HttpDataSource.Factory {
        private final Map<String, String> defaultRequestProperties = new HashMap<>();

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            defaultRequestProperties.clear();
            defaultRequestProperties.putAll(properties);
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultHttpDataSource(new HashMap<>(defaultRequestProperties));
        }
    }
}
