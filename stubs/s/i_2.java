// Stand-in for media3's DataSpec (obfuscated as s.i_2, Builder as i_2.b_2): where and how to load
// data. Fields: a uri, b uriPositionOffset, c httpMethod, d httpBody, e httpRequestHeaders,
// g position, h length, i key, j flags, k customData.
package s;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class i_2 {
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;
    public static final int HTTP_METHOD_HEAD = 3;

    public final Uri a;
    public final long b;
    public final int c;
    public final byte[] d;
    public final Map<String, String> e;
    public final long g;
    public final long h;
    public final String i;
    public final int j;
    public final Object k;

    private i_2(b_2 builder) {
        a = builder.uri;
        b = builder.uriPositionOffset;
        c = builder.httpMethod;
        d = builder.httpBody;
        e = Collections.unmodifiableMap(new HashMap<>(builder.httpRequestHeaders));
        g = builder.position;
        h = builder.length;
        i = builder.key;
        j = builder.flags;
        k = builder.customData;
    }

    public static final class b_2 {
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

        /** build */
        public i_2 a() { return new i_2(this); }
        /** setCustomData */
        public b_2 b(Object customData) { this.customData = customData; return this; }
        /** setFlags */
        public b_2 c(int flags) { this.flags = flags; return this; }
        /** setHttpBody */
        public b_2 d(byte[] httpBody) { this.httpBody = httpBody; return this; }
        /** setHttpMethod */
        public b_2 e(int httpMethod) { this.httpMethod = httpMethod; return this; }
        /** setHttpRequestHeaders */
        public b_2 f(Map<String, String> headers) { this.httpRequestHeaders = headers; return this; }
        /** setKey */
        public b_2 g(String key) { this.key = key; return this; }
        /** setLength */
        public b_2 h(long length) { this.length = length; return this; }
        /** setPosition */
        public b_2 i(long position) { this.position = position; return this; }
        /** setUri */
        public b_2 j(Uri uri) { this.uri = uri; return this; }
        /** setUri */
        public b_2 k(String uri) { this.uri = Uri.parse(uri); return this; }
        /** setUriPositionOffset */
        public b_2 l(long uriPositionOffset) { this.uriPositionOffset = uriPositionOffset; return this; }
    }
}
