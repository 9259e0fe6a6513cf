package app.timing

import java.util.logging.Logger

/**
 * Hands DurationLog the logger its timing lines go to.
 */
class LogRegistry private constructor(private val logger: Logger) {
    fun logger(): Logger = logger

    companion object {
        @JvmStatic
        val instance = LogRegistry(Logger.getLogger("app.timing"))
    }
}
