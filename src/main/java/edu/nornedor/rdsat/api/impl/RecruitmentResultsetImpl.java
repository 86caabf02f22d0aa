package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.IRecruitmentResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RDSEstimationExport;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;
import rds.RdsStringFormatter;

/**
 Implementation of the {@link IRecruitmentResultset} giving information
 about demographic recruitment patterns.
*/
public class RecruitmentResultsetImpl implements IRecruitmentResultset {
    
	final RdsPartitionAnalysis rdspa;
	final RdsOptions options;

	final double gc[][];
	final double dsgc[][];
	final double tprop[][];
	final double dstprop[][];
	final int numg;
	final String labels[];
	final int mapping[];
	
    /**
     Constructor.
     @param rdsPA the (Rds)PartitionAnalysis object obtained after processing a given RDS dataset.
     @param rdsOpts the options object used during analysis.
    */
    RecruitmentResultsetImpl(final RdsPartitionAnalysis rdsPA, final RdsOptions rdsOpts) {
        this.rdspa = rdsPA;
        // Kept as a clone so that later changes to the caller's options object do not alter the
        // table labels built from this instance.
        this.options = (RdsOptions) rdsOpts.clone();
		this.labels = OutputFormatter.makeLabels(this.rdspa, true);
		// mapping[i] is the internal group index shown at display position i. Every table indexes
		// both rows and columns through it, so all tables share one group order.
		this.mapping = OutputFormatter.createOrderedMapping(OutputFormatter.makeLabels(this.rdspa,false));
		this.numg = rdspa.getNumberOfGroups();
		this.gc = this.rdspa.getRecMat();
		this.dsgc = this.rdspa.getDSmoothedGroupCount();
		this.tprop = this.rdspa.getTransitionProbabilities();
		this.dstprop = this.rdspa.getDSmoothedTransProb();
    }

    /**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getDSmoothedGroupCount()
     */
    public ResultsTable getDataSmoothedRecruitments() {
        DynaResultsTable table = new DynaResultsTable("Data-Smoothed Recruitments");
		table.addHeader("");  // add the labels across the top.
		for (int index = 0; index < this.numg; index++) {
			table.addHeader(this.labels[this.mapping[index]]);
		}
		//continue populating the table with the actual values
		for (int index = 0; index < this.numg; index++) {
			//generate string for each value.
			table.nextRow();
			table.addCell(this.labels[this.mapping[index]]);
			for (int ind2 = 0; ind2 < this.numg; ind2++) {
				//create and format the new string
				String tmpstring = OutputFormatterHelper.format(this.dsgc[this.mapping[index]][this.mapping[ind2]]);
				//Fractional parts of four or more digits are cut down to three digits
				if (tmpstring.indexOf(".") != -1) {
					String tmpstrings[] = RdsStringFormatter.split(tmpstring, ".");
					tmpstring = tmpstrings[1];
					if (tmpstrings[1].length() >= 4) {
						tmpstring = tmpstrings[1].substring(0, 3);
					}
					tmpstring = tmpstrings[0] + "." + tmpstring;
				}
				table.addCell(tmpstring);
			}
		}
        return table;
    }

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getDSmoothedTransProb()
	 */
	public ResultsTable getDataSmoothedTransitionProbabilites() {
		DynaResultsTable table = new DynaResultsTable("Data-Smoothed Transition Probabilities");
		table.addHeader("");  // add the labels across the top.
		for (int index = 0; index < this.numg; index++) {
			table.addHeader(this.labels[this.mapping[index]]);
		}
		//continue populating the table with the actual values
		for (int index = 0; index < this.numg; index++) {
			//generate string for each value.
			table.nextRow();
			table.addCell(this.labels[this.mapping[index]]);
			for (int ind2 = 0; ind2 < this.numg; ind2++) {
				//create and format the new string
				table.addCell(OutputFormatterHelper.formatNumberString(OutputFormatterHelper.format(this.dstprop[this.mapping[index]][this.mapping[ind2]])));
			}
		}
		return table;
	}

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getDemoAdjRecruitCounts()
	 */
	public ResultsTable getDemographicallyAdjustedRecruitmentMatrix() {
		DynaResultsTable table = new DynaResultsTable("Demographically Adjusted Recruitment Matrix");
		table.addHeader("");  // add the labels across the top.
		for (int index = 0; index < this.numg; index++) {
			table.addHeader(this.labels[this.mapping[index]]);
		}
		double darc[][] = this.rdspa.getDemoAdjRecruitCounts();
		for (int index = 0; index < this.numg; index++) {
			table.nextRow();
			table.addCell(this.labels[this.mapping[index]]);  // add header for rows
			//continue populating the table with the actual values
			for (int ind2 = 0; ind2 < this.numg; ind2++) {
				//create and format the new string
				table.addCell(OutputFormatterHelper.formatNumberString(OutputFormatterHelper.format(darc[this.mapping[index]][this.mapping[ind2]])));
			}
		}
		return table;
	}

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getInitialRecruits()
	 */
	public ResultsTable getInitialRecruits() {
		DynaResultsTable table = new DynaResultsTable("Initial Recruits");
		for (int index = 0; index < this.numg; index++) {
			table.nextRow();
			String tmpstring;
			try {
				tmpstring = Integer.toString(this.rdspa.getInitialRecruits()[this.mapping[index]]);
			} catch (NullPointerException ex) {
				tmpstring = "null";
			}
			if (tmpstring.indexOf(".") != -1) { // this number is a decimal number
				String tmpstrings[] = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if (tmpstrings[1].length() >= 4) {
					tmpstring = tmpstrings[1].substring(0, 3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			table.addCell(this.labels[this.mapping[index]]);
			table.addCell(tmpstring);
		}
		return table;
	}

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getRecMat()
	 */
	public ResultsTable getRecruitmentCount() {
		return getRecruitmentCountOrTransitionProbabilities(true);
	}

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getSamplePopulationSizes()
	 */
	public ResultsTable getSamplePopulationSizes() {
		DynaResultsTable table = new DynaResultsTable("Sample Pop. Sizes");
		for (int index = 0; index < this.numg; index++) {
			table.nextRow();
			String tmpstring;
			try {
				tmpstring = Integer.toString(this.rdspa.getSamplePopulationSizes()[this.mapping[index]]);
			} catch (NullPointerException ex) {
				tmpstring = "null";
			}
			if (tmpstring.indexOf(".") != -1) { // this number is a decimal number
				String tmpstrings[] = RdsStringFormatter.split(tmpstring, ".");
				tmpstring = tmpstrings[1];
				if (tmpstrings[1].length() >= 4) {
					tmpstring = tmpstrings[1].substring(0, 3);
				}
				tmpstring = tmpstrings[0] + "." + tmpstring;
			}
			table.addCell(this.labels[this.mapping[index]]);
			table.addCell(tmpstring);
		}
		return table;
	}

	/**		
     * @return {@inheritDoc}
     * @see RdsPartitionAnalysis#getTransitionProbabilities()
	 */
	public ResultsTable getTransitionProbabilities() {
		return getRecruitmentCountOrTransitionProbabilities(false);
	}

	/**
	 * Rows are recruiters and columns are recruits, both in mapping order. Each row ends with its
	 * row total. Only the count table gets a final "Total" row.
	 */
	private ResultsTable getRecruitmentCountOrTransitionProbabilities(boolean recruitmentCount) {
		DynaResultsTable table = new DynaResultsTable();
		if (recruitmentCount) {
			table.setLabel("Recruitment by "+RDSEstimationExport.mergeAttributeNames(options.dataToInclude)+" [Recruitment Count]");
		} else {
			table.setLabel("Recruitment by "+RDSEstimationExport.mergeAttributeNames(options.dataToInclude)+" [Transition Probability]");
		}
		table.addHeader("Person who Recruited");
		for (int index = 0; index < this.numg; index++) {
			table.addHeader(this.labels[this.mapping[index]]);
		}
		table.addHeader("Total");
		// Holds one slot per group column plus a final slot for the grand total, so the "Total"
		// row fills the same numg + 2 columns as the header.
		int[] recruitTotals = new int[this.numg + 1];
		for (int index = 0; index < this.numg; index++) {
			table.nextRow();
			table.addCell(this.labels[this.mapping[index]]);
			double rowTotal = 0;
			for (int ind2 = 0; ind2 < this.numg; ind2++) {
				double value;
				if ( recruitmentCount ) {
					value = this.gc[this.mapping[index]][this.mapping[ind2]];
					// The compound assignment narrows the double sum to int, which is only exact
					// while the counts are whole numbers.
					recruitTotals[ind2] += value;
        } else {
          value = this.tprop[this.mapping[index]][this.mapping[ind2]];
				}
				if ( recruitmentCount ) {
					table.addCell(Integer.toString((int) value));
				} else {
					table.addCell(OutputFormatterHelper.format(value));
				}
				rowTotal = rowTotal + value;
			}
			// The grand total is the sum of row totals, which equals the sum of the column totals
			// above.
			recruitTotals[this.numg] += rowTotal;
			if ( recruitmentCount ) {
				table.addCell(Integer.toString((int) rowTotal));
			} else {
				table.addCell(OutputFormatterHelper.format(rowTotal));
			}
		}
		if ( recruitmentCount ) {
			table.nextRow();
			table.addCell("Total");
			for(int total : recruitTotals) {
				table.addCell(Integer.toString(total));
			}
		}
		return table;
	}
}
