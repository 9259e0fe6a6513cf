/*
 * Extends Volley's JsonObjectRequest, passing method, URL, JSON body and both listeners straight
 * through, and changes only how the network response is turned into a result.
 */
package lt.fennerel.tv;

import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadersJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {


    public HeadersJsonRequest(int method,
                              String url, JSONObject jsonRequest, Response.Listener listener,
                              Response.ErrorListener errorListener){
        super(method, url, jsonRequest, listener, errorListener);
    }

    // Delivers only the response headers, wrapped as {"headers": {...}}.
    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse response){
        try {
            JSONObject result = new JSONObject();
            JSONObject headers = new JSONObject(response.headers);
            result.put("headers", headers);
            // parseCacheHeaders builds the cache entry from the response headers, so Volley
            // caching still follows them.
            return Response.success(result, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // A JSONException reaches the error listener as a ParseError.
            return Response.error(new ParseError(je));
        }
    }

}
