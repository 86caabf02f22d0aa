package edu.nornedor.rdsat.api;

/**
 * Thrown when an analysis cannot be completed.
 */
public class AnalysisErrorException extends RdsatException {

	public AnalysisErrorException(Messages msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
