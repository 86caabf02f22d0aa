package edu.nornedor.rdsat.api;

import java.io.IOException;

/**
 * Thrown when an included variable is not a column of the imported file.
 */
public class VariableNotFoundException extends IOException {

	public VariableNotFoundException(String variable) {
		super("Variable " + variable + " was not found in the header.");
	}
}
