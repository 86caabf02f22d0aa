package edu.nornedor.rdsat.api;

/**
 * Thrown when a file cannot be loaded. The path is the message argument.
 */
public class FileImportErrorException extends RdsatException {
	private final String path;

	public FileImportErrorException(Messages msg, Throwable cause, String path) {
		super(msg, cause, path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
