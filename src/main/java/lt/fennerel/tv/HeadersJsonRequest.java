package lt.fennerel.tv;

import b2.m_2;
import b2.p_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of this request carries the response headers, not the response body.
 */
public class HeadersJsonRequest extends com.android.volley.toolbox.j_2 {


    public HeadersJsonRequest(int method,
                              String url, JSONObject jsonRequest, p_2.b_2 listener,
                              p_2.a_2 errorListener){
        super(method, url, jsonRequest, listener, errorListener);
    }

    // Delivers only the response headers, wrapped as {"headers": {...}}.
    @Override
    protected p_2 F(b2.k_2 response){
        try {
            JSONObject result = new JSONObject();
            JSONObject headers = new JSONObject(response.c);
            result.put("headers", headers);
            return p_2.c(result, com.android.volley.toolbox.e_2.e(response));
        } catch (JSONException je) {
            return p_2.a(new m_2(je));
        }
    }

}
