/*
 * Drains queued log strings in batches and posts each batch over HTTP through an HttpLogUploader
 * tagged with the product id. processQueue handles one batch per call, so a caller loops on it,
 * and stopUploader shuts the HTTP sender down. The upload address is read once at construction and
 * then kept current through the preference-change callback, which writes the field that
 * processQueue reads.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lt.fennerel.tv.DeviceUtils;

public class LogUploader implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Batch cap in characters, checked before each append, so a batch can pass it by one item: at
     * 999,990 characters a 500-character item gives 1,000,490.
     */
    private static final int maxLogSize = 1000000;
    protected BlockingQueue<String> queue;
    private final String appId;
    private final Context context;
    private String uploadUrl;
    private final HttpLogUploader uploader;

    public LogUploader(Context context, BlockingQueue<String> queue, String productId) {
        this.queue = queue;
        this.appId = productId;
        this.context = context.getApplicationContext();
        this.context.getSharedPreferences("lt.fennerel.tv.toiinformationservice", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
        this.uploadUrl = DeviceUtils.getSetting(this.context, "cfg.log.upload.address");
        uploader = new HttpLogUploader(context.getApplicationContext(), 30, TimeUnit.SECONDS);
    }

    private void upload(StringBuilder stringBuilder) {
        uploader.send(stringBuilder, appId, uploadUrl);
    }

    public void processQueue() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Wait for the first log item
            stringBuilder.append(queue.take());

            // Aggregate logs until max size is reached
            while (!queue.isEmpty() && stringBuilder.length() < maxLogSize) {
                stringBuilder.append(queue.poll());
            }

            Boolean internet = DeviceUtils.isNetworkConnected(this.context);
            // Without an address or a network connection the method returns unsent, and the items
            // already taken from the queue are not put back.
            if (uploadUrl == null || uploadUrl.isEmpty() || !internet) {
                return;
            }
        } catch (InterruptedException e) {
            Logger2.error("Interrupted while taking from the queue: %s", e.getLocalizedMessage());
            return;
        }

        try {
            upload(stringBuilder);
        } catch (Exception e) {
            Logger2.error("Exception: %s", e.getLocalizedMessage());
        }
    }

    public void stopUploader() {
        uploader.shutdown();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (prefs == null || key == null || key.isEmpty()) {
            return;
        }

        // Only the upload address key matters here; when the key is removed, contains is false and
        // the current address stays.
        if (key.equals("cfg.log.upload.address") && prefs.contains(key)) {
            String newUrl = prefs.getString(key, uploadUrl);
            Logger2.debug("Updating log server url to new value.");
            uploadUrl = newUrl;
        }
    }
}
