/*
 * Common event fields: device identity, two numeric ids, a timestamp, and firmware, apk and model
 * texts. getJson serializes the runtime object with Gson, so a subclass's own fields appear in the
 * same JSON.
 */
package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

public class BaseEventInfo  {

	private String mac;
	/**
	 * Written as "serialNumber"; when parsing, Gson also accepts "sn".
	 */
	@SerializedName(value = "serialNumber", alternate = "sn")
	private String serialNumber;
	private int dslId;
	private int clientId;
	private long ts;
	
	private String firmwareVersion;
	private String apkVersion;
	private String model;
	
	/**
	 * The parameter sn is stored in serialNumber.
	 */
	public BaseEventInfo(String mac, String sn, int dslId, int clientId, long ts, String firmwareVersion, String apkVersion, String model)
	{
		this.mac = mac;
		this.serialNumber = sn;
		this.dslId = dslId;
		this.clientId = clientId;
		this.ts = ts;
		this.firmwareVersion = firmwareVersion;
		this.apkVersion = apkVersion;
		this.model = model;
	}
	
	public String getApkVersion() {
		return apkVersion;
	}

	public int getClientId() {
		return clientId;
	}

	public int getDslId() {
		return dslId;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getJson() {
		
		// HTML escaping is off, so the JSON keeps characters such as < and & as they are.
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}
	
	public String getMac() {
		return mac;
	}
	
	public String getModel() {
		return model;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public long getTs() {
		return ts;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public void setDslId(int dslId) {
		this.dslId = dslId;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
