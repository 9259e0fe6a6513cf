// Stand-in for androidx.tvprovider.media.tv.Channel (androidx.tvprovider, not served here): a channel
// row of the TV provider held as ContentValues.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    /** The row's values without its id, as written to the provider. */
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(TvContract.Channels._ID);
        return copy;
    }

    /**
     * The library's fromCursor reads its known columns by name and takes internal provider data as
     * a blob. This stub copies every column instead, and any blob or float value becomes null.
     */
    public static Channel fromCursor(Cursor cursor) {
        return new Channel(rowValues(cursor));
    }

    /** Every column of the cursor's current row, with its stored type (only integers, text, null occur). */
    static ContentValues rowValues(Cursor cursor) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row.put(column, cursor.getString(i));
                    break;
                default:
                    row.putNull(column);
            }
        }
        return row;
    }

    static void putUri(ContentValues values, String column, Uri uri) {
        values.put(column, uri == null ? null : uri.toString());
    }

    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(Channel channel) {
            values = new ContentValues(channel.values);
        }

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setInternalProviderId(String id) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Builder setDisplayName(String name) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            putUri(values, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri);
            return this;
        }

        public Builder setAppLinkPosterArtUri(Uri uri) {
            putUri(values, TvContract.Channels.COLUMN_APP_LINK_POSTER_ART_URI, uri);
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
