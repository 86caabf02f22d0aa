/*
 * Builds two-column results tables of each group's average network size, adjusted and unadjusted,
 * from a partition analysis. The constructor works out the group labels and a row-order mapping
 * once. Each getter then walks the groups in mapped order and adds one row per group holding a
 * label cell and a shortened value cell.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.INetworkSizesResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RdsPartitionAnalysis;
import rds.RdsStringFormatter;

public class NetworkSizesResultsetImpl implements INetworkSizesResultset {

	final RdsPartitionAnalysis rdspa;

	final String[] labels;

	/**
	 * Row order for the tables: entry ind is the group shown in row ind. It indexes both labels
	 * and the size arrays, so each label stays paired with its own group's value.
	 */
	final int[] mapping;

	public NetworkSizesResultsetImpl(RdsPartitionAnalysis rdspa) {
		this.rdspa = rdspa;

		// uses the getters from RdsPartitionAnalysis

		// get the partition labels
		labels = OutputFormatter.makeLabels(this.rdspa, true);

		// mapping b/t the two label sets
		mapping = OutputFormatter.createOrderedMapping(OutputFormatter
				.makeLabels(this.rdspa, false));
	}

	public ResultsTable getAdjustedAverageNetSizes() {
		DynaResultsTable table = new DynaResultsTable("Adjusted Average Net Sizes");

		double[] ansizes = rdspa.getAvgNetSizes();
		int ng = rdspa.getNumberOfGroups();
		for (int ind = 0; ind < ng; ind++) {
			table.nextRow();
			String tmpstring = OutputFormatterHelper.format(ansizes[mapping[ind]]);
			// Keeps at most three digits after the point, cutting rather than rounding, so
			// 12.34567 becomes 12.345 while 12.34 stays as it is.
			if (tmpstring.indexOf(".") != -1) {
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if (tmpstrings[1].length() >= 4) {
					tmpstring = tmpstrings[1].substring(0, 3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			table.addCell(labels[mapping[ind]]);
			table.addCell(tmpstring);
		}

		return table;
	}

	public ResultsTable getUnadjustedAverageNetSizes() {
		DynaResultsTable table = new DynaResultsTable("Unadjusted Average Net Sizes");

		double[] unansizes = rdspa.getUnadjustedAvgNetSizes();
		int ng = rdspa.getNumberOfGroups();
		// Same steps as the adjusted table, but reading the unadjusted sizes.
		for (int ind = 0; ind < ng; ind++) {
			table.nextRow();
			String tmpstring = OutputFormatterHelper.format(unansizes[mapping[ind]]);
			if (tmpstring.indexOf(".") != -1) {
				String[] tmpstrings = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if (tmpstrings[1].length() >= 4) {
					tmpstring = tmpstrings[1].substring(0, 3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			table.addCell(labels[mapping[ind]]);
			table.addCell(tmpstring);
		}

		return table;
	}

}
