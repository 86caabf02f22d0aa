package edu.nornedor.rdsat.api;

import java.io.IOException;

/**
 * An IOException whose message is a {@link Messages} text with its arguments.
 */
public class RdsatIOException extends IOException {
	private final Messages msg;

	public RdsatIOException(Messages msg, Throwable cause, Object... args) {
		super(msg.getDetails(args), cause);
		this.msg = msg;
	}

	public Messages getMsg() {
		return msg;
	}
}
