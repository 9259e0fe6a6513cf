// Stand-in for media3's StreamKey: period, group and stream index of one
// stream, Parcelable.
package androidx.media3.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike media3's StreamKey, this one is not Comparable and has no toString, so lists of keys
 * cannot be sorted as in media3.
 */
public final class StreamKey implements Parcelable {
    public static final Parcelable.Creator<StreamKey> CREATOR = new Parcelable.Creator<StreamKey>() {
        @Override
        public StreamKey createFromParcel(Parcel in) {
            return new StreamKey(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public StreamKey[] newArray(int size) {
            return new StreamKey[size];
        }
    };

    public final int periodIndex;
    public final int groupIndex;
    public final int streamIndex;

    public StreamKey(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StreamKey)) {
            return false;
        }
        StreamKey other = (StreamKey) o;
        return periodIndex == other.periodIndex && groupIndex == other.groupIndex && streamIndex == other.streamIndex;
    }

    @Override
    public int hashCode() {
        return (periodIndex * 31 + groupIndex) * 31 + streamIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(periodIndex);
        dest.writeInt(groupIndex);
        dest.writeInt(streamIndex);
    }
}
