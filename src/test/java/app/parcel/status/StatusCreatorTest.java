/*
 * Builds a Status parcel by hand in the SafeParcel layout and reads it with StatusCreator. Fields
 * 1, 2 and 4 end up in statusCode, resolution and statusMessage, and an extra field 77 must be
 * skipped. A second case shortens the declared object size so that the last field lies past the
 * end, and reading must then fail.
 */
package app.parcel.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

@RunWith(RobolectricTestRunner.class)
public class StatusCreatorTest {

	/** Writes a status in the SafeParcel layout; objectSizeCut shortens the declared object size. */
	private static Parcel statusParcel(int objectSizeCut) {
		Parcel parcel = Parcel.obtain();
		// A header whose high half is 0xFFFF means the size follows as its own int; here it is a 0
		// that is patched once the end is known.
		parcel.writeInt(0xFFFF0000 | 0x4F45);
		parcel.writeInt(0);
		int start = parcel.dataPosition();
		// Small fields pack their size into the high half: (4 << 16) | 1 is field 1 with a
		// four-byte value.
		parcel.writeInt((4 << 16) | 1);
		parcel.writeInt(16);
		parcel.writeInt((8 << 16) | 77);
		parcel.writeLong(1234567890123L);
		parcel.writeInt(0xFFFF0000 | 4);
		parcel.writeInt(0);
		int stringStart = parcel.dataPosition();
		parcel.writeString("Timed out");
		int end = parcel.dataPosition();
		// Goes back to the string's placeholder size and fills in its real length.
		parcel.setDataPosition(stringStart - 4);
		parcel.writeInt(end - stringStart);
		parcel.setDataPosition(end);
		parcel.writeInt((4 << 16) | 2);
		parcel.writeInt(6);
		end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		// The object size counts from just after the size int. Cutting 4 bytes puts the end before
		// field 2's value, so reading that value would pass the end.
		parcel.writeInt(end - start - objectSizeCut);
		parcel.setDataPosition(0);
		return parcel;
	}

	@Test
	public void readsStatusSkippingUnknownField() {
		Parcel parcel = statusParcel(0);
		ResultStatus status = (ResultStatus) new StatusCreator().createFromParcel(parcel);
		parcel.recycle();
		assertEquals(16, status.statusCode);
		assertEquals(6, status.resolution);
		assertEquals("Timed out", status.statusMessage);
		// No field for pendingIntent was written, so it stays null.
		assertNull(status.pendingIntent);
	}

	@Test
	public void readPastDeclaredEndFails() {
		Parcel parcel = statusParcel(4);
		try {
			new StatusCreator().createFromParcel(parcel);
			fail("read past the object's end");
		} catch (SafeParcelReader.ParseException expected) {
		} finally {
			parcel.recycle();
		}
	}
}
