/*
 * Checks that UdpManager.MessageHandler lets only ten datagrams through to onUdpMessage in a
 * burst. The manager's onUdpMessage is overridden to count calls, and the same message is handled
 * eleven times back to back.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import lt.fennerel.tv.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UdpRateLimitTest {

	@Test
	public void tenMessagesPassAndTheEleventhIsDropped() {
		Context context = RuntimeEnvironment.getApplication();
		// var.io.state is set to normal before the manager is built, as in the other UDP tests.
		DeviceUtils.putSetting(context, "var.io.state", "normal", 1);
		int[] passed = new int[1];
		UdpManager manager = new UdpManager(context, new CryptoHelper(), new SecretKeyManager(context), null) {
			@Override
			public void onUdpMessage(String msg, byte[] ivBytes) {
				passed[0]++;
			}
		};
		UdpManager.MessageHandler handler = new UdpManager.MessageHandler(manager);
		Message message = new Message();
		Bundle data = new Bundle();
		// The IV must be valid Base64 or the handler drops the datagram before it is counted, as
		// the handler case in UdpManagerTest shows.
		data.putString("UDP_MSG_IV", "AAAAAAAAAAAAAAAAAAAAAA==");
		data.putString("UDP_MSG", "x");
		message.setData(data);
		for (int i = 0; i < 11; i++) {
			handler.handleMessage(message);
		}
		// Ten passes and the eleventh is held back.
		assertEquals(10, passed[0]);
	}
}
