/*
 * Formats nanosecond durations as short, rounded, unit-labelled strings, and writes labelled
 * fine-level log lines through the registry's logger, with log delegating to writeLog.
 */
package app.timing

import app.log.LogEntry
import java.util.logging.Logger

object DurationLog {
    @JvmStatic
    fun log(entry: LogEntry, source: LogSource, label: String) {
        writeLog(entry, source, label)
    }

    @JvmStatic
    fun formatDuration(nanos: Long): String {
        // Picks the unit by size and rounds half away from zero by adding or subtracting half a
        // unit before the truncating division. Each cutoff sits at 999.5 of the smaller unit, so a
        // value that would round to 1000 moves up a unit: 999_500 ns gives (999_500 + 500_000) /
        // 1_000_000 = 1 ms, and -1500 ns gives (-1500 - 500) / 1000 = -2 µs.
        val value = when {
            nanos <= -999_500_000L -> {
                val seconds = (nanos - 500_000_000L) / 1_000_000_000L
                "$seconds s "
            }
            nanos <= -999_500L -> {
                val millis = (nanos - 500_000L) / 1_000_000L
                "$millis ms"
            }
            nanos <= 0L -> {
                val micros = (nanos - 500L) / 1_000L
                "$micros \u00b5s"
            }
            nanos < 999_500L -> {
                val micros = (nanos + 500L) / 1_000L
                "$micros \u00b5s"
            }
            nanos < 999_500_000L -> {
                val millis = (nanos + 500_000L) / 1_000_000L
                "$millis ms"
            }
            else -> {
                val seconds = (nanos + 500_000_000L) / 1_000_000_000L
                "$seconds s "
            }
        }
        // Right-aligns to six characters and does not truncate longer values.
        return String.format("%6s", value)
    }

    private fun writeLog(entry: LogEntry, source: LogSource, label: String) {
        val logger: Logger = LogRegistry.instance.logger()
        // Left-justifies the label to 22 characters so the messages line up after the colon.
        val tag = String.format("%-22s", label)
        logger.fine("${source.name()} $tag: ${entry.message}")
    }
}
