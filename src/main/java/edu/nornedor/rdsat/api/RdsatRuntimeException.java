package edu.nornedor.rdsat.api;

/**
 * An unchecked exception whose message is a {@link Messages} text with its arguments.
 */
public class RdsatRuntimeException extends RuntimeException {
	private final Messages msg;

	public RdsatRuntimeException(Messages msg, Throwable cause, Object... args) {
		super(msg.getDetails(args), cause);
		this.msg = msg;
	}

	public Messages getMsg() {
		return msg;
	}
}
