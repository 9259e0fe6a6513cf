package app.crypto;

import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpRateLimitTest {

	@Test
	public void tenMessagesPassAndTheEleventhIsDropped() {
		UdpManager.MessageHandler handler = new UdpManager.MessageHandler(null);
		Message message = new Message();
		Bundle data = new Bundle();
		// A one-character IV is not Base64, so each message let past the limit fails at decoding.
		data.putString("UDP_MSG_IV", "A");
		data.putString("UDP_MSG", "x");
		message.setData(data);
		for (int i = 0; i < 10; i++) {
			assertThrows(IllegalArgumentException.class, () -> handler.handleMessage(message));
		}
		handler.handleMessage(message);
	}
}
