// Stand-in for media3's DataSpec and its Builder: where and how to load data.
package androidx.media3.datasource;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds without media3's checks: an unset URI, a negative position, or a length that is neither
 * positive nor C.LENGTH_UNSET all pass in this stub, while media3 rejects them.
 */
public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;

    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    public final Uri uri;
    public final long uriPositionOffset;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;
    public final Object customData;

    private DataSpec(Builder builder) {
        uri = builder.uri;
        uriPositionOffset = builder.uriPositionOffset;
        httpMethod = builder.httpMethod;
        // An empty body is kept as it is, while media3 stores null for it.
        httpBody = builder.httpBody;
        httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(builder.httpRequestHeaders));
        position = builder.position;
        length = builder.length;
        key = builder.key;
        flags = builder.flags;
        customData = builder.customData;
    }

    public static final class Builder {
        private Uri uri;
        private long uriPositionOffset;
        private int httpMethod = HTTP_METHOD_GET;
        private byte[] httpBody;
        private Map<String, String> httpRequestHeaders = Collections.emptyMap();
        private long position;
        private long length = -1;
        private String key;
        private int flags;
        private Object customData;

        public DataSpec build() { return new DataSpec(this); }
        public Builder setCustomData(Object customData) { this.customData = customData; return this; }
        public Builder setFlags(int flags) { this.flags = flags; return this; }
        public Builder setHttpBody(byte[] httpBody) { this.httpBody = httpBody; return this; }
        public Builder setHttpMethod(int httpMethod) { this.httpMethod = httpMethod; return this; }
        public Builder setHttpRequestHeaders(Map<String, String> headers) { this.httpRequestHeaders = headers; return this; }
        public Builder setKey(String key) { this.key = key; return this; }
        public Builder setLength(long length) { this.length = length; return this; }
        public Builder setPosition(long position) { this.position = position; return this; }
        public Builder setUri(Uri uri) { this.uri = uri; return this; }
        public Builder setUri(String uri) { this.uri = Uri.parse(uri); return this; }
        public Builder setUriPositionOffset(long uriPositionOffset) { this.uriPositionOffset = uriPositionOffset; return this; }
    }
}
