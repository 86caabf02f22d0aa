package edu.nornedor.rdsat.api;

import java.io.Serializable;

/**
 * How degrees are grouped for the dual-component estimate: the value is a mean cell size or a
 * custom partition.
 */
public class DualComponent implements Serializable {

	public enum Type {
		MEAN_CELL_SIZE,
		CUSTOM_PARTITION
	}

	private Type type;
	private String value;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
