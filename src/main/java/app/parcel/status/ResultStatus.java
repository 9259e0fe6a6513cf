package app.parcel.status;

import android.app.PendingIntent;

/**
 * A status read by StatusCreator: its code, resolution, resolution intent and message.
 */
public final class ResultStatus {
    final int statusCode;
    final int resolution;
    final PendingIntent pendingIntent;
    final String statusMessage;

    public ResultStatus(int statusCode, int resolution, PendingIntent pendingIntent, String statusMessage) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.pendingIntent = pendingIntent;
        this.statusMessage = statusMessage;
    }
}
