/*
 * Exercises the two DeviceUtils rules behind log upload. parseLogLine keeps a logcat line only
 * when it is well formed, has a known level and is not older than the since time. isLoggingEnabled
 * needs an end time that parses and lies in the future, a non-empty address and a serial.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the log upload rests on: which logcat lines are taken, and when upload is on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsLogRulesTest {

  @Test
  public void parseLogLineTakesMatchingLinesFromSince() {
    String line = "2026-03-01 10:00:00.500 E/Player( 123): failed  ";
    // The result is the index, the time without its date, the tag with the spaces in the pid
    // removed, the level letter spelled out, and the trimmed message followed by a newline.
    assertEquals("5 10:00:00.500 Player(123) Error: failed\n",
        DeviceUtils.parseLogLine(5, line, "2026-03-01 10:00:00.500").getMessage());
    // since is inclusive: a line at exactly that time is kept, while a line one millisecond
    // earlier than since is not.
    assertNull(DeviceUtils.parseLogLine(5, line, "2026-03-01 10:00:00.501"));
    // An unknown level letter drops the line, as do a line not in logcat form and a null since.
    assertNull(DeviceUtils.parseLogLine(5, "2026-03-01 10:00:00.500 X/Player( 123): odd level", "2026-03-01 00:00:00.000"));
    assertNull(DeviceUtils.parseLogLine(5, "not a log line", "2026-03-01 00:00:00.000"));
    assertNull(DeviceUtils.parseLogLine(5, line, null));
    // A since without a year is taken in the current year.
    int year = Calendar.getInstance().get(Calendar.YEAR);
    assertTrue(DeviceUtils.parseLogLine(1, year + "-01-01 00:00:01.000 I/Tag( 1): new", "01-01 00:00:00.000") != null);
    assertNull(DeviceUtils.parseLogLine(1, (year - 1) + "-12-31 23:59:59.000 I/Tag( 1): old", "01-01 00:00:00.000"));
  }

  @Test
  public void isLoggingEnabledOnlyBeforeEndTimeWithAddressAndSerial() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
    String future = format.format(new Date(System.currentTimeMillis() + 3_600_000));
    String past = format.format(new Date(System.currentTimeMillis() - 3_600_000));
    assertTrue(DeviceUtils.isLoggingEnabled(future, "http://127.0.0.1/api/logs", "SN1"));
    // A trailing Z on the end time is accepted.
    assertTrue(DeviceUtils.isLoggingEnabled(future + "Z", "http://127.0.0.1/api/logs", "SN1"));
    assertFalse(DeviceUtils.isLoggingEnabled(past, "http://127.0.0.1/api/logs", "SN1"));
    // An end time that does not parse turns logging off rather than throwing.
    assertFalse(DeviceUtils.isLoggingEnabled("tomorrow", "http://127.0.0.1/api/logs", "SN1"));
    // An empty address, a null serial or a null end time each turn logging off.
    assertFalse(DeviceUtils.isLoggingEnabled(future, "", "SN1"));
    assertFalse(DeviceUtils.isLoggingEnabled(future, "http://127.0.0.1/api/logs", null));
    assertFalse(DeviceUtils.isLoggingEnabled(null, "http://127.0.0.1/api/logs", "SN1"));
  }
}
