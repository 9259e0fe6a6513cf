// Stand-in for the Play Integrity IntegrityManager (not served here). A plain stand-in: it
// answers each token request on a background thread with a token carrying the request's nonce and
// the calling package (Base64 URL-safe JSON); a request without a nonce fails.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntegrityManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IntegrityService");
        thread.setDaemon(true);
        return thread;
    });

    private final String packageName;

    IntegrityManager(Context context) {
        this.packageName = context.getPackageName();
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        Task<IntegrityTokenResponse> task = new Task<>();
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
                task.complete(new IntegrityTokenResponse(token), null);
            } catch (JSONException e) {
                task.complete(null, e);
            }
        });
        return task;
    }
}
