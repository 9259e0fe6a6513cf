package lt.fennerel.tv.udpmessenger.events;

/**
 * Incoming DEVICE_ID message carrying the id that the server gives this device.
 */
public class DeviceIdEvent {
	private String id;

	public String getId() {
		return id;
	}
}
