// Stand-in for androidx.tvprovider.media.tv.PreviewProgram (androidx.tvprovider, not served here): a
// preview program row of the TV provider held as ContentValues.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewProgram {
    /**
     * Nine columns: the id plus each one the Builder here can set. The library's projection lists
     * many more preview-program columns.
     */
    public static final String[] PROJECTION = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.PreviewPrograms.COLUMN_TYPE,
            TvContract.PreviewPrograms.COLUMN_TITLE,
            TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION,
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            TvContract.PreviewPrograms.COLUMN_INTENT_URI,
            TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
    };

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.PreviewPrograms._ID);
        return id == null ? -1 : id;
    }

    public long getChannelId() {
        Long id = values.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID);
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
    }

    /** The row's values without its id, as written to the provider. */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.PreviewPrograms._ID);
        return copy;
    }

    public static PreviewProgram fromCursor(Cursor cursor) {
        // Goes through Channel.rowValues, so blob and float columns come back null. That includes
        // internal provider data, which the library's fromCursor reads as a blob.
        return new PreviewProgram(Channel.rowValues(cursor));
    }

    @Override
    public String toString() {
        return "PreviewProgram" + values;
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(PreviewProgram program) {
            values = new ContentValues(program.values);
        }

        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setInternalProviderId(String id) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            Channel.putUri(values, TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri);
            return this;
        }

        public Builder setDurationMillis(int millis) {
            values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, millis);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            Channel.putUri(values, TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
