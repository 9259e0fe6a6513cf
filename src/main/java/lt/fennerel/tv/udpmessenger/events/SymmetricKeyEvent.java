/*
 * Holds two strings, ad and info, and getJson serializes them to JSON with HTML escaping disabled.
 */
package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.GsonBuilder;

public class SymmetricKeyEvent {
	private String ad;
	private String info;
	
	public SymmetricKeyEvent(String ad, String info)
	{
		this.ad = ad;
		this.info = info;
	}
	
	public String getAd() {
		return ad;
	}

	public String getInfo() {
		return info;
	}
	
	public String getJson() {
		
		return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
}
