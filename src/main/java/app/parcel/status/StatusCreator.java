package app.parcel.status;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a ResultStatus from a SafeParcelable-format Parcel, where each field carries an id
 * header, so fields may arrive in any order and unknown ones are skipped.
 */
public final class StatusCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end offset of this object's data; the loop reads fields
        // until the parcel position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int statusCode = 0;
        PendingIntent pendingIntent = null;
        String statusMessage = null;
        int resolution = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resolution = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    statusMessage = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Fields absent from the parcel keep their defaults, 0 or null; ensureAtEnd above throws
        // if the position is not exactly at end. The field 2 value goes in as the second argument.
        return new ResultStatus(statusCode, resolution, pendingIntent, statusMessage);
    }

    public final Object[] newArray(int size) {
        return new ResultStatus[size];
    }
}
