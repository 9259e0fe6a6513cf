/*
 * Runs as a background worker that reads stored swimlane JSON from the database, turns each
 * swimlane and its items into model objects, and hands each swimlane to PreviewPublisher. doWork
 * calls storeSwimlanes, which calls parseSwimlanes. That uses parseArray with SwimlaneMapper, and
 * parseMetadata handles each item. storeSwimlanes can also be called directly and is serialized on
 * the companion object.
 */
package lt.fennerel.tv.swimlane.workers

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.channels.PreviewPublisher
import app.log.Logger2
import app.model.ChannelItem
import app.model.ContentMetadata
import app.model.PlaceholderItem
import app.model.Swimlane
import lt.fennerel.tv.IptvDatabaseHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TvContentSynchronizer(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    /**
     * Any exception from reading, parsing or publishing is logged and reported as failure. An
     * empty or null setting still returns success.
     */
    override fun doWork(): Result {
        return try {
            val json = IptvDatabaseHelper.getInstance(context).readSetting("swimlane_data_json")
            storeSwimlanes(context, json)
            Result.success()
        } catch (throwable: Exception) {
            Logger2.wtf("TvContentSync worker failed: " + throwable.localizedMessage)
            Result.failure()
        }
    }

    companion object {
        @Synchronized
        fun storeSwimlanes(context: Context, json: String?) {
            // Null or empty JSON publishes nothing.
            if (json.isNullOrEmpty()) return
            parseSwimlanes(json).forEach { data ->
                PreviewPublisher.helper.publish(context, data.swimlane, data.metadatas, true)
            }
        }

        private fun parseSwimlanes(json: String): List<SwimlaneData> {
            // The root is parsed outside the try, so malformed top-level JSON propagates to the
            // caller. A JSONException inside the swimlanes, such as a missing field, drops every
            // swimlane by returning an empty list.
            val root = JSONObject(json)
            return try {
                parseArray(root.getJSONArray("swimlanes"), SwimlaneMapper)
            } catch (e: JSONException) {
                Logger2.warn("Exception occured parsing swimlane json. Error: ${e.message}")
                emptyList()
            }
        }

        /**
         * Maps elements in index order. getJSONObject throws JSONException if an element is not an
         * object.
         */
        private fun <T> parseArray(array: JSONArray, mapper: (JSONObject) -> T): List<T> {
            val result = ArrayList<T>()
            for (i in 0 until array.length()) {
                result.add(mapper(array.getJSONObject(i)))
            }
            return result
        }

        private fun parseMetadata(item: JSONObject, posterSize: Int): ContentMetadata {
            // Every item is currently treated as a channel item
            val type = "chan"
            return when (type) {
                "vod" -> PlaceholderItem()
                "chan" -> {
                    // assetId must hold a decimal int, such as "42". Otherwise parseInt throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    val assetId = Integer.parseInt(item.getString("assetId"))
                    val posterArtUri = Uri.parse(item.getString("posterArtUri"))
                    val title = item.getString("title")
                    val description = item.getString("description")
                    ChannelItem(assetId, posterArtUri, posterSize, title, description)
                }
                "epg" -> PlaceholderItem()
                else -> PlaceholderItem()
            }
        }

        /**
         * Pairs one swimlane with its parsed items for a single publish call.
         */
        private data class SwimlaneData(
            val swimlane: Swimlane,
            val metadatas: List<ContentMetadata>
        )

        private object SwimlaneMapper : (JSONObject) -> SwimlaneData {
            override fun invoke(jsonObject: JSONObject): SwimlaneData {
                val id = jsonObject.getString("id")
                val title = jsonObject.getString("title")
                val description = jsonObject.getString("description")
                // Out-of-range poster sizes fall back to the default of 3
                val posterSize = jsonObject.optInt("posterSize", 3).takeIf { it in 0..5 } ?: 3
                val swimlane = Swimlane(id, title, description, posterSize)
                val items = jsonObject.getJSONArray("items")
                // Each item gets the swimlane's already-validated poster size, so all items in a
                // lane share it.
                return SwimlaneData(swimlane, parseArray(items) { item: JSONObject ->
                    parseMetadata(item, swimlane.posterSize)
                })
            }
        }
    }
}
