package app.channels

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import app.log.Logger2
import app.model.ChannelItem
import app.model.ContentMetadata
import app.model.Swimlane
import lt.fennerel.tv.R

/**
 * Writes information about previews to their organized interface
 */
object PreviewPublisher {
    /**
     * Shared instance; ChannelProvider.ChannelDao.removePrograms also loads programs through it.
     */
    val helper = PreviewHelper()

    class PreviewHelper {
        /**
         * Adds single program to database either creating fresh or updating existing entry.
         * @param channelId identifier of parent
         * @param item details of program contents
         * @param currentBuilder builder to modify
         * @param currentElement previously created entry to be updated
         * @param hostName host used in program links
         * @param context api context to run in
         */
        private fun addProgram(channelId: Long,
                                        item: ChannelItem,
                                        currentBuilder: PreviewProgram.Builder,
                                        currentElement: PreviewProgram?,
                                        hostName: String, context: Context) {
            // Keep only the text before the first "_" and strip line breaks

            val actualDescription = item.getDescription()
                    .substringBefore("_")
                    .replace("<br />", "")

            // The item id is stored as a string (id 42 becomes "42"); publish matches existing
            // programs by this exact string.
            val current: PreviewProgram = currentBuilder
                    .setChannelId(channelId)
                    .setInternalProviderId(item.id.toString())
                    .setIntentUri(Uri.parse("https://$hostName/program/chan/${item.id}"))
                    .setDurationMillis(item.durationMillis)
                    .setDescription(actualDescription)
                    .setPosterArtUri(item.posterArtUri)
                    .setTitle(item.getTitle())
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL)
                    .build()
            // An IllegalArgumentException is logged and swallowed, so one rejected program does
            // not stop the rest of the batch.
            try {
                if (currentElement == null) {
                    PreviewChannelHelper(context).publishPreviewProgram(current)
                } else {
                    PreviewChannelHelper(context).updatePreviewProgram(currentElement.id, current)
                }

            } catch (ex: IllegalArgumentException) {
                Logger2.error("Unable to add program: $current", ex)
            }
        }

        /**
         * Fetches all programs matching given channel id
         * @param context api context to operate within
         * @param channelId identifier of parent entry, `null` for all programs
         * @return list of programs linked to given preview
         */
        fun loadPrograms(context: Context, channelId: Long?): List<PreviewProgram> {
            val programs = mutableListOf<PreviewProgram>()
            try {
                // Every preview program of every channel is read; filtering by [channelId] happens
                // below, and null keeps them all.
                val cursor = context.contentResolver.query(
                        TvContractCompat.PreviewPrograms.CONTENT_URI, PreviewProgram.PROJECTION, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val element = PreviewProgram.fromCursor(cursor)
                        if(channelId == null || channelId == element.channelId) {
                            programs.add(element)
                        }
                    } while (cursor.moveToNext())
                }
                cursor?.close()
            } catch (ex: IllegalArgumentException) {
                // Log and ignore
                Logger2.error("Error retrieving preview programs", ex)
            }
            return programs
        }

        /**
         * Publish single preview to content provider
         * @param context api context
         * @param swimlane swimlane containing displayed information
         * @param results list of ContentMetadata elements that will form program entries
         * @param removeOld if old programs should be replaced with a new batch
         */
        fun publish(context: Context, swimlane: Swimlane, results: List<ContentMetadata>, removeOld: Boolean) {
            val hostName = context.getString(R.string.host_name)
            // Channel list currently on platform
            val channels: List<Channel> = try {
                // A provider failure is treated as "no channels yet", which leads to inserting a
                // new channel.
                ChannelProvider.dao.loadAll(context)
            } catch (ex: IllegalArgumentException) {
                emptyList()
            }
            // (re)publish channel (icon)
            val icon = resourceToUri(context.resources, R.mipmap.ic_launcher_round)

            // Preview has already been published
            val channel: Channel? = channels.find { it.internalProviderId == swimlane.id }
            val channelBuilder: Channel.Builder = when {
                // Builder(channel) starts from the stored values, so fields that buildPreview does
                // not set are kept.
                channel == null -> Channel.Builder()
                else -> Channel.Builder(channel)
            }
            // Create element
            val dao = ChannelProvider.dao
            val channelObject = dao.buildPreview(context, channelBuilder, swimlane)
            val channelId: Long = when {
                channel != null -> {
                    // Programs are deleted before the reload below, so with removeOld every item
                    // is then published as a new program.
                    if(removeOld) {
                        dao.removePrograms(context, channel.id)
                    }
                    dao.update(context, channel.id, channelObject, icon)
                    channel.id
                }
                else -> {
                    try {
                        // Insert element and save it, after publishing platform id will be returned
                        val insertedId = dao.insert(context, channelObject) ?: return
                        ChannelLogoUtils.storeChannelLogo(context, insertedId, icon)
                        insertedId
                    } catch (ex: Throwable) {
                        // Log error and exit
                        Logger2.error("Unable to publish channel", ex)
                        return
                    }
                }
            }

            ChannelLogoUtils.storeChannelLogo(context, channelId, icon)

            // Request browsable state if no channel is browsable yet
            if (channels.none { it.isBrowsable }) {
                TvContractCompat.requestChannelBrowsable(context, channelId)
            }

            // Get list of all available programs
            val programs = loadPrograms(context, channelId)

            for(item in results) {
                // Get list of matching programs
                val program = programs.find { it.internalProviderId == item.getId().toString() }
                val programBuilder: PreviewProgram.Builder = when(program) {
                    // Program hasn't been published already
                    null -> PreviewProgram.Builder()
                    // Editing existing program
                    else -> PreviewProgram.Builder(program)
                }
                // Only "chan" items are published; other types are skipped. A "chan" item that is
                // not a ChannelItem throws ClassCastException.
                when(item.getType()) {
                    // Add program data to currently active builder
                    "chan" -> addProgram(channelId, item as ChannelItem,
                            programBuilder, program, hostName, context)
                }
            }
        }

        /**
         * Builds an android.resource uri pointing to the given resource
         */
        fun resourceToUri(resources: Resources, id: Int): Uri {
            return Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(resources.getResourcePackageName(id))
                    .appendPath(resources.getResourceTypeName(id))
                    .appendPath(resources.getResourceEntryName(id))
                    .build()
        }
    }
}
