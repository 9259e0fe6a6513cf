/*
 * Pins DurationLog.formatDuration, which takes nanoseconds and prints a rounded number
 * right-aligned in three columns, followed by a unit. It steps up to the next unit once rounding
 * would reach 1000.
 */
package app.timing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationLogTest {

  @Test
  public void formatDurationSwitchesUnitsWhereRoundingReachesThousand() {
    // 999_499 ns is 999.499 µs and rounds to 999, but 999_500 would round to 1000 µs and is
    // therefore shown as 1 ms.
    assertEquals("999 \u00b5s", DurationLog.formatDuration(999_499L));
    assertEquals("  1 ms", DurationLog.formatDuration(999_500L));
    assertEquals("999 ms", DurationLog.formatDuration(999_499_999L));
    // Seconds get a trailing space so every unit is two characters wide.
    assertEquals("  1 s ", DurationLog.formatDuration(999_500_000L));
    assertEquals("  2 ms", DurationLog.formatDuration(1_500_000L));
    // Halves round away from zero: 1.5 ms gives 2 and -1.5 ms gives -2.
    assertEquals(" -2 ms", DurationLog.formatDuration(-1_500_000L));
    assertEquals("  0 \u00b5s", DurationLog.formatDuration(0L));
    // -999 needs four characters and is not cut to fit the three columns.
    assertEquals("-999 \u00b5s", DurationLog.formatDuration(-999_499L));
    assertEquals(" -1 ms", DurationLog.formatDuration(-999_500L));
    assertEquals(" -1 s ", DurationLog.formatDuration(-999_500_000L));
  }
}
