/*
 * Checks the Parcelable side of StreamInfo. The parcel helper writes fields one by one in the
 * order the StreamInfo(Parcel) constructor reads them, and CREATOR turns them into an object.
 * roundTrip then writes that object back and reads it again, so equality, hash code, stream keys
 * and key bytes must all survive writeToParcel.
 */
package app.media.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import androidx.media3.common.StreamKey;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTest {

	/** A parcel laid out as StreamInfo(Parcel) reads it. */
	private static Parcel parcel(String id, byte[] key, StreamKey... keys) {
		Parcel parcel = Parcel.obtain();
		parcel.writeString(id);
		parcel.writeString("http://127.0.0.1:9/stream.mpd");
		parcel.writeString(null);
		// The count comes first so the reader knows how many StreamKey parcelables follow.
		parcel.writeInt(keys.length);
		for (StreamKey streamKey : keys) {
			parcel.writeParcelable(streamKey, 0);
		}
		parcel.writeByteArray(new byte[] {1, 2});
		parcel.writeString("application/dash+xml");
		parcel.writeByteArray(key);
		// Rewinds so that createFromParcel reads from the first field.
		parcel.setDataPosition(0);
		return parcel;
	}

	private static StreamInfo roundTrip(StreamInfo info) {
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return StreamInfo.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void survivesParcelRoundTripWithStreamKeys() {
		StreamInfo info = StreamInfo.CREATOR.createFromParcel(parcel("s1", new byte[] {9}, new StreamKey(0, 1, 2), new StreamKey(0, 3, 0)));
		StreamInfo copy = roundTrip(info);
		// The copy equals the original and hashes the same.
		assertEquals(info, copy);
		assertEquals(info.hashCode(), copy.hashCode());
		assertEquals(Arrays.asList(new StreamKey(0, 1, 2), new StreamKey(0, 3, 0)), copy.entries);
		assertArrayEquals(new byte[] {9}, copy.key);
		assertNull(copy.label);
		// With label null and id s1, toString gives "null:s1".
		assertEquals("null:s1", copy.toString());
		// Dropping one stream key makes the objects unequal, so the keys take part in equals.
		assertNotEquals(info, StreamInfo.CREATOR.createFromParcel(parcel("s1", new byte[] {9}, new StreamKey(0, 1, 2))));
	}

	@Test
	public void missingKeyOrIdIsRejected() {
		try {
			// A null key array makes reading throw NullPointerException; a null id below does the
			// same.
			StreamInfo.CREATOR.createFromParcel(parcel("s1", null));
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			StreamInfo.CREATOR.createFromParcel(parcel(null, new byte[] {9}));
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
