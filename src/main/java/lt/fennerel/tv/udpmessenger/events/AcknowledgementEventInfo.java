/*
 * Acknowledgement message that carries a device mac, a command id and a timestamp. getJson turns
 * it into JSON with Gson.
 */
package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class AcknowledgementEventInfo {
	
	/**
	 * Written under the key "$type" with a fixed value in every JSON this class produces.
	 */
	@SerializedName("$type")
	private final String aType = "UdpMessageServer.AndroidEvents.AcknowledgementEventInfo, UdpMessageServer";

	private String mac;
	private String commandId;
	private long ts;

	public AcknowledgementEventInfo (String mac, String commandId, long ts)
	{
		this.mac = mac;
		this.commandId = commandId;
		this.ts = ts;
	}
	
	public String getCommandId() {
		return commandId;
	}

	public String getJson() {
		
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}
	
	public String getMac() {
		return mac;
	}

	public long getTs() {
		return ts;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
