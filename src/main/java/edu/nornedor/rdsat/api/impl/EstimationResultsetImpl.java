/*
 * Builds the user-facing estimation tables for one partition analysis and exports its bootstrap
 * distributions. getConfidenceInterval pairs each group's estimate with its interval bounds, and
 * getPopulationEstimates stacks fifteen per-group measures into one table with totals on the
 * proportion rows. exportBootstrapData writes histogram bins of the bootstrap trials to a
 * tab-separated file. Outside debug mode, values for groups with no sample, and some bounds, are
 * replaced by "--"; debug mode shows every value as computed.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.FileExportErrorException;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.output.IEstimationResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

import rds.HistogramUtil;
import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RdsError;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;

/**
 * The complete summary of the results from analyzing a particular subset of
 * groups.
 */
public class EstimationResultsetImpl extends EstimationHelper implements IEstimationResultset {
    
    /**
     * Generates an estimation resultset object from the 
     * {@link RdsPartitionAnalysis} object.
     * 
     * @param rdspa the {@link RdsPartitionAnalysis} object that contains the data needed to generate this resultset.
     */
    public EstimationResultsetImpl(RdsPartitionAnalysis rdspa, RdsError rdsE, RdsOptions rdsOpts) {
        super(rdspa, rdsE, rdsOpts);
    }

    public ResultsTable getConfidenceInterval() {
    	boolean debugMode = rdsOpts.debugMode;
    	
        // confint is transposed so that its two rows are the lower and upper bounds; mm is built
        // with one kind of value per row, then transposed back to one row per group with columns
        // estimate, lower and upper.
        double[][] confint2 = OutputFormatter.transpose(confint);
        String caption = "Confidence Interval (alpha=" + OutputFormatterHelper.format(rdspa.getOpt().alpha) + "); NOTE: '--' = Cannot be Calculated";
        double[][] mm = { est, confint2[0], confint2[1] };
        String[] labels3 = {"Estimated Population Proportions", "Lower Bound", "Upper Bound"};
        mm = OutputFormatter.transpose(mm);
        
        // Determine Estimation-Specific debug mode results display 
        String[][] strMM = OutputFormatterHelper.toStringMatrix(mm);
        for(int r = 0; r < mm.length; r++){
        	// Blanking runs on the unordered matrix, so r is the group's own index into the sample
        	// sizes; the rows are reordered only later, in makeMatrix.
        	if (!debugMode && rdspa.getSamplePopulationSizes()[r] == 0) { // can't be calculated
                strMM[r][0] = "--";
                strMM[r][1] = "--"; // no bounds if can't be calculated
                strMM[r][2] = "--";
            } else {
        	    double[] row = mm[r];
        	    double populationEstimate = row[0];
        	    double lowerBound = row[1];
        	    double upperBound = row[2];
	        	// For example, an estimate of 0.40 with bounds 0.42 and 0.60 keeps its estimate
	        	// but shows "--" for both bounds.
	        	if (!debugMode && (populationEstimate < lowerBound || populationEstimate > upperBound)) {
	        	    // bounds that don't contain the population estimate are not shown
	        	    strMM[r][1] = "--";
	                strMM[r][2] = "--";
	            } 
        	}
        }
        DynaResultsTable table = new DynaResultsTable();
        // Groups become rows, in mapping order, and the three kinds of value become columns; the
        // two-dimension checks in makeMatrix require labelsD2 to have one label per group.
        makeMatrix(table, strMM, caption, labelsD2, labels3, ORDER_ROWS, null); // no total column
        
        // with 10 or fewer resamples the bounds are not shown
        if (!debugMode && rdsOpts.numResamples <= 10) {
            List<List<String>> data = table.getData(); // edits the table's rows in place
            for (int r = 0; r < table.getRows(); r++) {
                // Starting at cell 2 skips the group label and the estimate, so only the bound
                // cells are replaced.
                for (int c = 2; c < table.getCols(); c++) {
                    data.get(r).set(c, "--");
                }
            }
        }
    	return table;
    }
    
    public ResultsTable getPopulationEstimates(){
    	boolean debugMode = rdsOpts.debugMode;
    	
    	double[] eq = this.rdspa.getEquil();
    	double[] samp = this.rdspa.getSamplePopulationProportions();
    	double[] w = this.rdspa.getPopulationWeights();
    	double[] recProp = this.rdspa.getRecruitmentProportions();
    	double[] distrOfRecruits = this.rdspa.getDistributionOfRecruits();
    	double[] Hx = this.rdspa.getHomophily();
    	double[] Ha = this.rdspa.getAffiliationHomophily();
    	double[] Hd = this.rdspa.getDegreeHomophily();
    	double[] RCx = this.rdspa.getRecruitmentComponent();
    	double[] DCx = this.rdspa.getDegreeComponent();
    	// One standard error is computed per confint row, from the standard deviation of that
    	// group's bootstrap trials.
    	double[] stdErrOfBootstrap = new double[confint.length];
    	for (int i = 0; i < confint.length; i++) {
    		stdErrOfBootstrap[i] = OutputFormatter.standardDeviation(rdsE.trials[i]);
    	}
    	double[] ansizes = rdspa.getAvgNetSizes();
    	double[] unansizes = rdspa.getUnadjustedAvgNetSizes();
    	double[] dualsizes = rdspa.getDualAvgNetSizes();
    	// The fifteen rows of m, labelsD1 and withTotals are matched by position, so adding a
    	// measure means extending all three together.
    	double[][] m = { distrOfRecruits, est, samp, recProp, eq, unansizes, ansizes, dualsizes, Hx, Ha, Hd, w, RCx, DCx, stdErrOfBootstrap};
    		
    	// Only the first five rows, which hold distributions and proportions, get a total.
    	boolean[] withTotals = { true, true, true, true, true, false, false, false, false, false, false, false, false, false, false };
    		
    	String[] labelsD1 = { "Total Distribution of recruits", "Estimated Population Proportions", "Sample Population Proportions",
    			"Recruitment Proportions", "Equilibrium Sample Distribution",
    			"Mean Network Size, N (algebraic)",
    			"Mean Network Size, N (multiplicity)",
    			"Mean Network Size, N (dual component)",
    			"Homophily (Hx)",
    			"Affiliation Homophily (Ha)",
    			"Degree Homophily (Hd)",
    			"Population Weights",
    			"Recruitment Component (RCx)",
    			"Degree Component (DCx)",
    			"Bootstrap Standard Error"
    			};
    		
    		// Columns are the groups in mapping order, and the rows keep the order of m.
    		DynaResultsTable rt = makeMatrix(m, "Population estimates", labelsD1, labelsD2, ORDER_COLUMNS, withTotals); // null for no totals
    		
    		if (!debugMode) { 
    	        for (int i=0; i<rdspa.getNumberOfGroups(); i++) { // blank the column of each group that has no sample
    	            if (rdspa.getSamplePopulationSizes()[mapping[i]] == 0) { // can't be calculated
    	                for (List<String> row : rt.getData()) {
    	                    // Column i shows group mapping[i] after the row label in cell 0, hence
    	                    // 1 + i; the total cell at the end of each row is left as computed.
    	                    row.set(1 + i, "--");
    	                }
    	            }
    	        }
    		}
    	return rt;
    }

    public void exportBootstrapData(String toFile) throws FileExportErrorException {
        try {
            PrintWriter out = new PrintWriter(new FileOutputStream(toFile));
            try{
                // the formatter gives the group ordering used for the bootstrap histogram bins and the group labels
                OutputFormatter formatter = new OutputFormatter(this.rdspa, this.rdsOpts); 

                double[][] freqBins = new double[rdspa.getNumberOfGroups()][];
                for(int g = 0; g < rdspa.getNumberOfGroups(); g++){
                    // Bins are built in label order: group g takes the trials at index
                    // getMappingForLabels()[g], so column g matches the g-th label written below.
                    freqBins[g] = HistogramUtil.calculateFrequencyBins(this.rdsE.trials[formatter.getMappingForLabels()[g]]);
                }
                
                String[] groups = formatter.keyLabels(); // group labels (ordered like the bootstrap bins)
                out.write("bootstrap_value");
                for(String group : groups){ // group names
                    out.write("\t");
                    out.write(group);
                }
                DecimalFormat BIN_FMT = new DecimalFormat("0.000");
                // VAL_FMT drops trailing zeros, so 3 prints "3" and 0.5 prints "0.5".
                DecimalFormat VAL_FMT = new DecimalFormat("0.####");
                // The loop runs STANDARD_BINS + 1 times, with positions from 0.000 to 1.000, so
                // each bins array must hold at least that many entries.
                for(int bin = 0; bin <= HistogramUtil.STANDARD_BINS; bin++){
                    out.println();
                    // Each line begins with the bin position bin / STANDARD_BINS as a fraction,
                    // followed by one tab-separated frequency per group.
                    out.write(BIN_FMT.format(((double)bin)/HistogramUtil.STANDARD_BINS));
                    for(int g = 0; g < rdspa.getNumberOfGroups(); g++){
                        out.write("\t");
                        out.write(VAL_FMT.format(freqBins[g][bin]));
                    }
                }
            }finally{
                // Closing in finally releases the file even when building the bins or writing
                // throws.
                out.close();
            }
        } catch (Exception ex){
            // Any failure, from opening the file onward, is rethrown with the write-error message
            // and the cause attached.
            throw new FileExportErrorException(Messages.ERROR_WRITING_FILE, ex);
        }
    }
}
