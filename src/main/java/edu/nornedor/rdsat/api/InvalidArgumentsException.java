package edu.nornedor.rdsat.api;

/**
 * Thrown for arguments that do not fit the data or the analysis.
 */
public class InvalidArgumentsException extends RdsatException {

	public InvalidArgumentsException(Messages msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
