/*
 * Immutable, parcelable description of a stream: id, URI, label, a list of stream keys, data
 * bytes, MIME type and key bytes, where label, data and MIME type may be null. Value equality
 * covers all seven fields, with byte arrays compared by content, and hashCode folds the same
 * fields. Instances are rebuilt from a Parcel by CREATOR through the package-private constructor,
 * which reads fields in the order writeToParcel writes them.
 */
package app.media.playlist;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.StreamKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.media3.common.util.Util;

public final class StreamInfo implements Parcelable {
    public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator() {
        public StreamInfo createFromParcel(Parcel parcel) {
            return new StreamInfo(parcel);
        }

        public StreamInfo[] newArray(int size) {
            return new StreamInfo[size];
        }
    };
    public final List entries;
    public final byte[] data;
    public final String mimeType;
    public final String id;
    public final String label;
    public final byte[] key;
    public final Uri uri;

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object object) {
        if (!(object instanceof StreamInfo)) {
            return false;
        }
        StreamInfo streamInfo = (StreamInfo) object;
        if (this.id.equals(streamInfo.id) && this.uri.equals(streamInfo.uri) && Util.areEqual(this.label, streamInfo.label) && this.entries.equals(streamInfo.entries) && Arrays.equals(this.data, streamInfo.data) && Util.areEqual(this.mimeType, streamInfo.mimeType) && Arrays.equals(this.key, streamInfo.key)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int hash = ((this.id.hashCode() * 31 * 31) + this.uri.hashCode()) * 31;
        String label = this.label;
        // Base-31 fold with int overflow wrapping; a null label or mimeType adds 0, and in the
        // final sum the id hash is multiplied by 31^7 while the key hash is added as is.
        int hash2 = (((((hash + (label != null ? label.hashCode() : 0)) * 31) + this.entries.hashCode()) * 31) + Arrays.hashCode(this.data)) * 31;
        String mimeType = this.mimeType;
        return ((hash2 + (mimeType != null ? mimeType.hashCode() : 0)) * 31) + Arrays.hashCode(this.key);
    }

    public String toString() {
        return this.label + ":" + this.id;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.uri.toString());
        parcel.writeString(this.label);
        // The count goes first so the reader can size its list; each entry is cast to Parcelable,
        // so an entry that is not parcelable throws ClassCastException.
        parcel.writeInt(this.entries.size());
        for (int index = 0; index < this.entries.size(); index++) {
            parcel.writeParcelable((Parcelable) this.entries.get(index), 0);
        }
        parcel.writeByteArray(this.data);
        parcel.writeString(this.mimeType);
        parcel.writeByteArray(this.key);
    }

    StreamInfo(Parcel parcel) {
        // Reads must stay in the write order; id, URI and key throw if absent, while label, data
        // and mimeType may come back null.
        this.id = Util.checkNotNull(parcel.readString());
        this.uri = Uri.parse(Util.checkNotNull(parcel.readString()));
        this.label = parcel.readString();
        int count = parcel.readInt();
        // Entries are read back as StreamKey with that class's loader and exposed as an unmodifiable
        // list.
        ArrayList arrayList = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            arrayList.add((StreamKey) parcel.readParcelable(StreamKey.class.getClassLoader()));
        }
        this.entries = Collections.unmodifiableList(arrayList);
        this.data = parcel.createByteArray();
        this.mimeType = parcel.readString();
        this.key = Util.checkNotNull(parcel.createByteArray());
    }
}
