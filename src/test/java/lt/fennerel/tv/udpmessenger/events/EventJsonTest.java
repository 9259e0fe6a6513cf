/*
 * Checks the JSON of the UDP messenger events in both directions. Outgoing events carry a $type
 * value naming the server-side class, keep Base64 characters such as + and / unescaped, and use
 * long field names. Incoming BaseEventInfo and CommandEvent, read with a plain Gson, accept
 * alternate names.
 */
package lt.fennerel.tv.udpmessenger.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class EventJsonTest {

	@Test
	public void eventJsonHasTypeAndUnescapedBase64() {
		String ack = new AcknowledgementEventInfo("aa:bb", "QUJD+/==", 5L).getJson();
		assertTrue(ack, ack.contains("\"$type\":\"UdpMessageServer.AndroidEvents.AcknowledgementEventInfo, UdpMessageServer\""));
		assertTrue(ack, ack.contains("\"commandId\":\"QUJD+/==\""));

		// SymmetricKeyEvent has no $type, and its whole output is fixed: the first value goes
		// under ad, the second under info, and < and > stay as they are.
		String key = new SymmetricKeyEvent("QUJD+/==", "<i>").getJson();
		assertEquals("{\"ad\":\"QUJD+/==\",\"info\":\"<i>\"}", key);

		String reg = new RegistrationEventInfo("m", "SN1", 1, 2, 3L, 4, "u", "fw", "apk", "mod").getJson();
		assertTrue(reg, reg.contains("\"$type\":\"UdpMessageServer.AndroidEvents.RegistrationInfo, UdpMessageServer\""));
		assertTrue(reg, reg.contains("\"serialNumber\":\"SN1\""));
		assertTrue(reg, reg.contains("\"currentUrl\":\"u\""));
		// The short name sn must not appear on output, even though it is accepted on input.
		assertFalse(reg, reg.contains("\"sn\""));
	}

	@Test
	public void incomingNamesAndAlternates() {
		Gson gson = new Gson();
		// Incoming JSON may give the serial number as either sn or serialNumber.
		assertEquals("S", gson.fromJson("{\"sn\":\"S\"}", BaseEventInfo.class).getSerialNumber());
		assertEquals("T", gson.fromJson("{\"serialNumber\":\"T\"}", BaseEventInfo.class).getSerialNumber());

		// guid fills the command id, and a missing ts stays 0; the extra tag field does no harm.
		CommandEvent command = gson.fromJson("{\"guid\":\"g1\",\"maxDelay\":7,\"tag\":\"t\"}", CommandEvent.class);
		assertEquals("g1", command.getCommandId());
		assertEquals(7, command.getMaxDelay());
		assertEquals(0L, command.getTs());
	}
}
