package app.channels

import androidx.tvprovider.media.tv.Channel
import java.util.Objects

/**
 * Returns `true` if any content value of [channel] differs from this entry
 * @param channel entry to compare against
 */
fun Channel.hasContentChanged(channel: Channel): Boolean {
    var changed = false
    val contentValues = channel.toContentValues()
    val existingContentValues = this@hasContentChanged.toContentValues()
    for (key in contentValues.keySet()) {
        val newData = contentValues.get(key)
        val existingData = existingContentValues.get(key)

        // Only keys present in [channel] are compared, so an empty [channel] yields false;
        // deepEquals compares byte arrays by content.
        changed = !Objects.deepEquals(newData, existingData)
        if (changed) break
    }
    return changed
}
