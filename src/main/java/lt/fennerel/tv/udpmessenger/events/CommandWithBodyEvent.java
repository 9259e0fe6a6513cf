package lt.fennerel.tv.udpmessenger.events;

/**
 * Incoming command that carries a body, such as REMOTE_COMMAND.
 */
public class CommandWithBodyEvent extends CommandEvent {
	private String body;

	public String getBody() {
		return body;
	}
}
