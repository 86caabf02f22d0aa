package edu.nornedor.rdsat.api.output;

import java.util.List;

/**
 * A table of results: a label, the column headers and the rows of cells.
 */
public class ResultsTable {
	protected String label;
	/**
	 * The column headers, despite the name.
	 */
	protected List<String> rowHeaders;
	protected List<List<String>> data;

	public ResultsTable(String label, List<String> rowHeaders, List<List<String>> data) {
		this.label = label;
		this.rowHeaders = rowHeaders;
		this.data = data;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getRowHeaders() {
		return rowHeaders;
	}

	/**
	 * Returns the rows themselves, so changes to them show in this table.
	 */
	public List<List<String>> getData() {
		return data;
	}

	public int getRows() {
		return data.size();
	}

	/**
	 * Returns the number of cells of the widest row.
	 */
	public int getCols() {
		int cols = 0;
		for (List<String> row : data) {
			cols = Math.max(cols, row.size());
		}
		return cols;
	}

	/**
	 * Returns a copy of the cells; each row keeps its own length.
	 */
	public String[][] getDataTable() {
		String[][] table = new String[data.size()][];
		for (int i = 0; i < table.length; i++) {
			table[i] = data.get(i).toArray(new String[0]);
		}
		return table;
	}
}
