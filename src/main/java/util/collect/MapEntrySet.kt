/*
 * Base set of map entries whose final contains and remove return false for non-entry arguments and
 * pass entries to the subclass's matchesEntry and removeEntry.
 */
package util.collect

/**
 * Provides defaults when interfacing with [Map] entries
 */
abstract class MapEntrySet: AbstractMutableSet<Any?>() {
    fun containsEntry(element: Map.Entry<*, *>) =
            matchesEntry(element)

    abstract fun matchesEntry(element: Map.Entry<*, *>): Boolean

    final override fun contains(element: Any?): Boolean {
        return when(element) {
            // Null is not a Map.Entry, so it returns false here without reaching subclass code.
            !is Map.Entry<*, *> -> false
            else -> containsEntry(element)
        }
    }

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean

    final override fun remove(element: Any?): Boolean {
        return when(element) {
            !is Map.Entry<*, *> -> false
            else -> removeEntry(element)
        }
    }
}
