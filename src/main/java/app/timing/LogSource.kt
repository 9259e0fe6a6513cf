package app.timing

/**
 * Where a timed entry comes from; DurationLog prints its name before the label.
 */
interface LogSource {
    fun name(): String
}
