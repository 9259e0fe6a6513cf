// Stand-in for media3's DefaultHttpDataSource (obfuscated as s.k_2, Factory as k_2.b_2): loads a
// DataSpec over HttpURLConnection. A status outside 2xx throws InvalidResponseCodeException with
// the code, the headers and the body. Redirects are not followed here; callers see the 3xx.
package s;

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

import datasource.InvalidResponseCodeException;

public final class k_2 implements e_2 {
    private final Map<String, String> defaultRequestProperties;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;

    private k_2(Map<String, String> defaultRequestProperties) {
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(i_2 dataSpec) throws IOException {
        uri = dataSpec.a;
        connection = (HttpURLConnection) new URL(dataSpec.a.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(dataSpec.c == i_2.HTTP_METHOD_POST ? "POST"
                : dataSpec.c == i_2.HTTP_METHOD_HEAD ? "HEAD" : "GET");
        Map<String, String> headers = new HashMap<>(defaultRequestProperties);
        headers.putAll(dataSpec.e);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Like Android's HttpURLConnection, a header whose value is null is left out.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (dataSpec.d != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(dataSpec.d);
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
    public Map<String, List<String>> f() {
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

    public static final class b_2 implements p_2 {
        private final Map<String, String> defaultRequestProperties = new HashMap<>();

        @Override
        public p_2 a(Map<String, String> properties) {
            defaultRequestProperties.clear();
            defaultRequestProperties.putAll(properties);
            return this;
        }

        @Override
        public e_2 b() {
            return new k_2(new HashMap<>(defaultRequestProperties));
        }
    }
}
