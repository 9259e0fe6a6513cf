/*
 * Holds a log line's timestamp and message text as given, with read-only accessors and no
 * validation.
 */
package app.log;

import java.util.Date;

public class LogEntry {
    private Date time;
    private String message;

    public LogEntry(Date time, String message) {
        this.time = time;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Date getTime() {
        return time;
    }
}
