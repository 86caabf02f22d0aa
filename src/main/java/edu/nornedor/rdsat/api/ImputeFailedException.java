package edu.nornedor.rdsat.api;

/**
 * Thrown when missing values cannot be imputed.
 */
public class ImputeFailedException extends RdsatException {

	public ImputeFailedException(Messages msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
