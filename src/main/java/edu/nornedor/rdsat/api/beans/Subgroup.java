/*
 * Mutable bean pairing a variable name with a Type and with settings for a breakpoint, custom
 * groups and a mean cell size. Each setting is stored exactly as given.
 */
package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;

/**
 * One variable of a partition and how it is divided into groups.
 */
public class Subgroup implements Serializable {

	/**
	 * Example.java uses COMPLETE and sets only the variable and the type.
	 */
	public enum Type {
		COMPLETE,
		BREAKPOINT,
		CONTINUOUS,
		CUSTOM
	}

	private String variable;
	/**
	 * There is no default, so type stays null until setType is called. The three numeric settings
	 * start at 0.0.
	 */
	private Type type;
	private double breakpoint;
	private String customCategory;
	private double meanCellSize;

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public double getBreakpoint() {
		return breakpoint;
	}

	public void setBreakpoint(double breakpoint) {
		this.breakpoint = breakpoint;
	}

	/**
	 * Returns the custom groups, separated by "/".
	 */
	public String getCustomCategory() {
		return customCategory;
	}

	public void setCustomCategory(String customCategory) {
		this.customCategory = customCategory;
	}

	public double getMeanCellSize() {
		return meanCellSize;
	}

	public void setMeanCellSize(double meanCellSize) {
		this.meanCellSize = meanCellSize;
	}
}
