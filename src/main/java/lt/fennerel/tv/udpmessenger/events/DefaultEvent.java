package lt.fennerel.tv.udpmessenger.events;

/**
 * Incoming DEFAULT command: a message with title, body and sender.
 */
public class DefaultEvent extends CommandEvent {
	private String title;
	private String body;
	private String sender;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getSender() {
		return sender;
	}
}
