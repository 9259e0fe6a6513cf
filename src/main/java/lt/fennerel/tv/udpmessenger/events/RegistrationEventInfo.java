/*
 * Registration event that adds a state and a current URL to the BaseEventInfo fields. It is
 * serialized through the inherited getJson.
 */
package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.annotations.SerializedName;

public class RegistrationEventInfo extends BaseEventInfo {

	/**
	 * Appears under "$type" with a fixed value in this event's JSON, next to the inherited fields.
	 */
	@SerializedName("$type")
	private final String aType = "UdpMessageServer.AndroidEvents.RegistrationInfo, UdpMessageServer";

	private int state;
	private String currentUrl;

	public RegistrationEventInfo(String mac, String sn, int dslId, int clientId, long ts, int state, String currentUrl, String firmwareVersion, String apkVersion, String model) {
		super(mac, sn, dslId, clientId, ts, firmwareVersion, apkVersion,model);
		this.state = state;
		this.currentUrl = currentUrl;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public int getState() {
		return state;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public void setState(int state) {
		this.state = state;
	}
}
