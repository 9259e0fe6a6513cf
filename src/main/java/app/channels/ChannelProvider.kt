package app.channels

import android.content.ContentUris
import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.TvContractCompat
import app.model.Swimlane
import lt.fennerel.tv.R

/**
 * Provides ability to work with platform channels
 */
object ChannelProvider {
    /**
     * Single shared instance; PreviewPublisher reads and writes channels through it.
     */
    val dao = ChannelDao()

    /**
     * Projection of the channel database
     */
    fun getProjection(): Array<String> = arrayOf(
        TvContract.Channels._ID,
        TvContract.Channels.COLUMN_PACKAGE_NAME,
        TvContract.Channels.COLUMN_TYPE,
        TvContract.Channels.COLUMN_DISPLAY_NAME,
        TvContract.Channels.COLUMN_DESCRIPTION,
        TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG1,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG2,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG3,
        TvContract.Channels.COLUMN_INTERNAL_PROVIDER_FLAG4,
        "system_channel_key"
    )


    /**
     * Simple DAO for loading/storing API objects
     */
    class ChannelDao {
        /**
         * Loads the channel with provided identifier
         * @param context api context to retrieve values from
         * @param id identifier to be matched against
         */
        private fun queryById(context: Context, id: Long): Channel? {
            val entry: Channel?
            val uri = TvContractCompat.buildChannelUri(id)

            // Channel.fromCursor reads only these projected columns, including the internal
            // provider id that publish matches swimlanes against.
            val projection = getProjection()
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            // A null cursor or an empty result both give a null entry, which update treats as
            // "nothing to compare".
            if(cursor != null && cursor.moveToFirst()) {
                entry = Channel.fromCursor(cursor)
            } else {
                entry = null
            }

            cursor?.close()

            return entry
        }

        /**
         * Build new instance from swimlane data
         * @param context api context
         * @param builder builder to initialize
         * @param swimlane swimlane with settings
         */
        fun buildPreview(context: Context, builder: Channel.Builder, swimlane: Swimlane): Channel {
            // The swimlane id becomes the last path segment of the app link, so each channel gets
            // its own link.
            val host = context.getString(R.string.host_name)
            val playUri = Uri.parse("https://$host/channel/${swimlane.id}")

            // The internal provider id must stay equal to swimlane.id, because publish finds the
            // existing channel by it; changing it would insert a second channel.
            return builder
                    .setType(TvContract.Channels.TYPE_PREVIEW)
                    .setInternalProviderId(swimlane.id)
                    .setDisplayName(swimlane.id)
                    .setAppLinkIntentUri(playUri)
                    .setDescription(swimlane.description)
                    .setAppLinkPosterArtUri(swimlane.logoUri)
                    .build()
        }

        /**
         * Remove programs of a specific channel from database
         * @param context contract context to fetch from
         * @param channelId identifier of parent channel
         */
        fun removePrograms(context: Context, channelId: Long) {
            // loadPrograms filters by parent id in memory; each program is then deleted with its
            // own provider call.
            val programs = PreviewPublisher.helper.loadPrograms(context, channelId)
            for (program in programs) {
                PreviewChannelHelper(context).deletePreviewProgram(program.id)
            }
        }

        /**
         * Fetches all currently published channels from provider
         * @param context contract context
         * @return list of channels
         */
        fun loadAll(context: Context): List<Channel> {
            val channels = mutableListOf<Channel>()
            val cursor = context.contentResolver.query(TvContractCompat.Channels.CONTENT_URI,
                    getProjection(), null, null, null)

            // An empty or null cursor returns an empty list rather than failing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    channels += Channel.fromCursor(cursor)
                } while (cursor.moveToNext())
            }
            cursor?.close()
            return channels
        }

        /**
         * Insert channel into contract database
         * @param context contract context to operate in
         * @param channel channel to be inserted
         * @return unique identifier of channel entry (if parsing was successful)
         */
        fun insert(context: Context, channel: Channel): Long? {
            val url = context.contentResolver.insert(
                    TvContractCompat.Channels.CONTENT_URI,
                    channel.toContentValues())

            // A null uri means the provider did not insert the row, and the caller gets null
            // instead of an id.
            if(url != null) {
                return ContentUris.parseId(url)
            }
            return null
        }

        /**
         * Update existing entry if required as well as logo of channel
         * @param context contract context to operate in
         * @param id unique identifier of channel to be updated
         * @param channel channel containing fresh data
         * @param icon uri of the image to be stored as channel logo
         */
        fun update(context: Context, id: Long, channel: Channel, icon: Uri) {
            val entry = queryById(context, id)
            // When no row exists for [id], the content write is skipped, but the logo is still
            // stored below.
            entry?.let {
                var required = it.hasContentChanged(channel)

                // The provider row is rewritten only when a value actually differs, avoiding a
                // write on every publish.
                if(required) {
                    val channelUri = TvContractCompat.buildChannelUri(id)
                    context.contentResolver.update(channelUri,
                            channel.toContentValues(),
                            null, null)
                }
            }
            // Runs whether or not the content changed, so the logo is refreshed on every call.
            ChannelLogoUtils.storeChannelLogo(context, id, icon)
        }
    }
}
