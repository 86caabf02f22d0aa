package edu.nornedor.rdsat.api;

/**
 * A checked exception whose message is a {@link Messages} text with its arguments.
 */
public abstract class RdsatException extends Exception {
	private final Messages msg;

	protected RdsatException(Messages msg, Throwable cause, Object... args) {
		super(msg.getDetails(args), cause);
		this.msg = msg;
	}

	public Messages getMsg() {
		return msg;
	}
}
