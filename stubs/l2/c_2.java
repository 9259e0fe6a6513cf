// Stand-in for the Play Integrity IntegrityManager (l2.c_2; not served here). A plain stand-in: it
// answers each token request on a background thread with a token carrying the request's nonce and
// the calling package (Base64 URL-safe JSON); a request without a nonce fails.
package l2;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k2.h_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IntegrityService");
        thread.setDaemon(true);
        return thread;
    });

    private final String packageName;

    c_2(Context context) {
        this.packageName = context.getPackageName();
    }

    /** requestIntegrityToken */
    public h_2 a(d_2 request) {
        h_2 task = new h_2();
        executor.execute(() -> {
            if (request.nonce == null || request.nonce.isEmpty()) {
                task.complete(null, new IllegalArgumentException("Nonce is required"));
                return;
            }
            try {
                JSONObject claims = new JSONObject()
                        .put("nonce", request.nonce)
                        .put("requestPackageName", packageName)
                        .put("timestampMillis", System.currentTimeMillis());
                String token = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                task.complete(new e_2(token), null);
            } catch (JSONException e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
