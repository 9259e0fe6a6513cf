/*
 * Uploads log text with an HTTP POST on one background thread. send snapshots the StringBuilder
 * and queues the post; post builds the URL with the appId query, applies the timeout to both
 * connecting and reading, writes the body as UTF-8 and logs any failure or non-2xx status instead
 * of throwing. Uploads run one at a time, in the order they were queued, until shutdown.
 */
package app.log;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Posts each log batch as text over HTTP to the upload address, naming the device by its appId in
 * the query, on its own thread and within the given timeout.
 */
public class HttpLogUploader {
    private final int timeoutMillis;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public HttpLogUploader(Context context, long timeout, TimeUnit unit) {
        // Cast to int for HttpURLConnection; for example, 30 seconds gives 30000 ms.
        this.timeoutMillis = (int) unit.toMillis(timeout);
    }

    public void send(StringBuilder logs, String appId, String uploadUrl) {
        // Copied to a String here, so later changes to the caller's builder do not alter a queued
        // upload.
        String body = logs.toString();
        executor.execute(() -> post(body, appId, uploadUrl));
    }

    private void post(String body, String appId, String uploadUrl) {
        HttpURLConnection connection = null;
        try {
            // A null appId is sent as the text "null"; a value of "a b" is encoded as "a+b".
            String query = "appId=" + URLEncoder.encode(String.valueOf(appId), "UTF-8");
            // A base with no query gets ?appId=..., and one that already contains ? gets
            // &appId=... appended.
            URL url = new URL(uploadUrl + (uploadUrl.contains("?") ? "&" : "?") + query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the request; the response body is not read.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                Logger2.error("Log upload failed with HTTP %s", code);
            }
        } catch (Exception e) {
            Logger2.error("Log upload failed: %s", e.getLocalizedMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void shutdown() {
        // shutdownNow drops queued uploads and interrupts the one in progress.
        executor.shutdownNow();
    }
}
