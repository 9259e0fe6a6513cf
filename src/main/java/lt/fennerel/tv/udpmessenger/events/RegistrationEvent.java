package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.GsonBuilder;

/**
 * Outgoing event naming the device by its id, with info the Base64 ciphertext of the event's JSON.
 */
public class RegistrationEvent {
	private String id;
	private String info;

	public RegistrationEvent(String id, String info)
	{
		this.id = id;
		this.info = info;
	}

	public String getJson() {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}
}
