package edu.nornedor.rdsat.api;

/**
 * Thrown when a file cannot be written.
 */
public class FileExportErrorException extends RdsatException {

	public FileExportErrorException(Messages msg, Throwable cause, Object... args) {
		super(msg, cause, args);
	}
}
