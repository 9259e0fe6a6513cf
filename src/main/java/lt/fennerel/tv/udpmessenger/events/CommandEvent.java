/*
 * Command message filled by Gson from JSON. With no constructor and only setters, every field
 * keeps its default value when the JSON omits it.
 */
package lt.fennerel.tv.udpmessenger.events;

import com.google.gson.annotations.SerializedName;

public class CommandEvent {
	/**
	 * The command id is read from the JSON key "guid".
	 */
	@SerializedName("guid")
	private String commandId;
	
	private int maxDelay;
	private String tag;
	private long ts;

	public String getCommandId() {
		return commandId;
	}
	
	public int getMaxDelay() {
		return maxDelay;
	}

	public String getTag() {
		return tag;
	}

	public long getTs() {
		return ts;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public void setMaxDelay(int maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
