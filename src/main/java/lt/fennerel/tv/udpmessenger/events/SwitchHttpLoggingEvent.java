package lt.fennerel.tv.udpmessenger.events;

/**
 * Incoming SWITCHHTTPLOGGING command with its action and body.
 */
public class SwitchHttpLoggingEvent extends CommandEvent {
	private String action;
	private String body;

	public String getAction() {
		return action;
	}

	public String getBody() {
		return body;
	}
}
