// Stand-in for media3's HttpDataSource.InvalidResponseCodeException: thrown by the HTTP data
// source when the server answers with a status outside 2xx.
package datasource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import s.i_2;

public final class InvalidResponseCodeException extends IOException {
    public final int responseCode;
    public final Map<String, List<String>> headerFields;
    public final byte[] responseBody;

    public InvalidResponseCodeException(int responseCode, String responseMessage,
            Map<String, List<String>> headerFields, i_2 dataSpec, byte[] responseBody) {
        super("Response code: " + responseCode + " " + responseMessage + " (" + dataSpec.a + ")");
        this.responseCode = responseCode;
        this.headerFields = headerFields;
        this.responseBody = responseBody;
    }
}
