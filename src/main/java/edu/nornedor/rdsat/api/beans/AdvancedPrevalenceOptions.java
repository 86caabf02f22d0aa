/*
 * Mutable bean holding the assisted prevalence settings. Each list starts empty, and the
 * prevalence variable starts as an empty string rather than null. The setters store the list they
 * are given, not a copy, so later changes by the caller show through. findIncludedLevels scans
 * includedLevels in order for the entry of one variable.
 */
package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Options of the assisted prevalence inputs. An empty prevalence variable means none.
 */
public class AdvancedPrevalenceOptions implements Serializable {
	private String description;
	private String prevalenceVariable = "";
	private List<String> categoryVariables = new ArrayList<>();
	private List<String> reportGroups = new ArrayList<>();
	private List<VariableLevels> includedLevels = new ArrayList<>();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrevalenceVariable() {
		return prevalenceVariable;
	}

	public void setPrevalenceVariable(String prevalenceVariable) {
		this.prevalenceVariable = prevalenceVariable;
	}

	public List<String> getCategoryVariables() {
		return categoryVariables;
	}

	public void setCategoryVariables(List<String> categoryVariables) {
		this.categoryVariables = categoryVariables;
	}

	public List<String> getReportGroups() {
		return reportGroups;
	}

	public void setReportGroups(List<String> reportGroups) {
		this.reportGroups = reportGroups;
	}

	public List<VariableLevels> getIncludedLevels() {
		return includedLevels;
	}

	public void setIncludedLevels(List<VariableLevels> includedLevels) {
		this.includedLevels = includedLevels;
	}

	/**
	 * Returns the included levels of this variable, or an empty list.
	 */
	public List<String> findIncludedLevels(String variable) {
		// If a variable appears twice, the first matching entry wins. Entries with a null variable
		// are skipped, and a null argument matches nothing. A match returns that entry's own live
		// list, while no match returns an immutable empty list.
		for (VariableLevels levels : includedLevels) {
			if (levels.getVariable() != null && levels.getVariable().equals(variable)) {
				return levels.getLevels();
			}
		}
		return Collections.emptyList();
	}
}
