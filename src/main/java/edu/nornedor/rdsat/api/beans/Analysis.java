package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data files of an analysis and their variables.
 */
public class Analysis implements Serializable {
	private List<String> files = new ArrayList<>();
	private List<Variable> variables = new ArrayList<>();

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}

	public List<Variable> getVariables() {
		return variables;
	}

	public void setVariables(List<Variable> variables) {
		this.variables = variables;
	}

	/**
	 * Returns the variable with this name, or null.
	 */
	public Variable findVariableByName(String name) {
		for (Variable variable : variables) {
			if (variable.getName() != null && variable.getName().equals(name)) {
				return variable;
			}
		}
		return null;
	}
}
