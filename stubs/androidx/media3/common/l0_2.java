// Stand-in for media3's StreamKey (obfuscated name l0_2): period, group and stream index of one
// stream, Parcelable.
package androidx.media3.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class l0_2 implements Parcelable {
    public static final Parcelable.Creator<l0_2> CREATOR = new Parcelable.Creator<l0_2>() {
        @Override
        public l0_2 createFromParcel(Parcel in) {
            return new l0_2(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public l0_2[] newArray(int size) {
            return new l0_2[size];
        }
    };

    public final int periodIndex;
    public final int groupIndex;
    public final int streamIndex;

    public l0_2(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof l0_2)) {
            return false;
        }
        l0_2 other = (l0_2) o;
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
