package edu.nornedor.rdsat.api;

/**
 * Thrown when data cannot be read or is not valid.
 */
public class DataImportErrorException extends RdsatException {

	public DataImportErrorException(Messages msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
