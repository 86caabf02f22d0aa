/*
 * Presents a finished BreakPointAnalysis as result tables. Homophily and population proportions
 * are rebuilt as new DynaResultsTable objects on every call, with one column per breakpoint and
 * two rows for the groups below and above it. The export and network-size views are built on first
 * request and then cached in fields. All views read the same analysis object given to the
 * constructor.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset;
import edu.nornedor.rdsat.api.output.IEstimationResultset;
import edu.nornedor.rdsat.api.output.IExport;
import edu.nornedor.rdsat.api.output.INetworkSizesResultset;
import edu.nornedor.rdsat.api.output.IRecruitmentResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.text.DecimalFormat;

import rds.BreakPointAnalysis;
import rds.RdsDataFile;
import rds.RdsOptions;

public class BreakpointAnalysisResultsetImpl implements IBreakpointAnalysisResultset {
    final BreakPointAnalysis bpa;
    final RdsDataFile rdsDF;
    final RdsOptions options;
    IEstimationResultset estimationResultset;
    IRecruitmentResultset recruitmentResultset;
    INetworkSizesResultset networkSizesResultset;
    IExport export;
    /**
     * Cells are formatted with at least one and at most three decimals, so 2 gives "2.0" and
     * 0.12345 gives "0.123".
     */
    final DecimalFormat DF = new DecimalFormat("0.0##");
    
    public BreakpointAnalysisResultsetImpl(BreakPointAnalysis bpa, RdsDataFile rdsDF, RdsOptions options) {
        this.bpa = bpa;
        this.rdsDF = rdsDF;
        this.options = options;
    }
    
    /* (non-Javadoc)
     * @see edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset#getExport()
     */
    public IExport getExport() {
        // The ExportImpl is built once and later calls return the same instance; it works from the
        // data file, not from the analysis.
        if (export == null) {
            export = new ExportImpl(rdsDF);
        }
        return export;
    }
    
    /* (non-Javadoc)
     * @see edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset#getHomophily()
     */
    public ResultsTable getHomophily() {
        DynaResultsTable table = new DynaResultsTable("Homophily");
        int ind = 0;
        
        table.addHeader("");
        // One header per breakpoint, lowerBound plus d steps, inclusive of the far end. With
        // difference 3 and increment 1, d takes 0, 1, 2, 3, which gives four headers. Data rows
        // hold numAnalyses cells, so both counts must agree for columns to line up.
        for (int d = 0; d < bpa.numAnalyses; d++) {
            // Each header is computed from d, not by adding the step repeatedly; with lowerBound
            // 1.5 and increment 0.25, d = 2 gives "2.0".
            table.addHeader(Double.toString(bpa.lowerBound + d * bpa.increment));
        }
        table.nextRow();
        table.addCell("Group Below Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            // Row 0 of the homophily array holds the group below each breakpoint and row 1 the
            // group above; column ind is the ind-th breakpoint.
            table.addCell(DF.format(bpa.getHomophily()[0][ind]));
        }
        table.nextRow();
        table.addCell("Group Above Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            table.addCell(DF.format(bpa.getHomophily()[1][ind]));
        }
        
        return table;
    }
    
    /* (non-Javadoc)
     * @see edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset#getNetworkSizes()
     */
    public INetworkSizesResultset getNetworkSizes() {
        if (networkSizesResultset == null) {
            // The network-sizes view shares this result set's analysis, so its tables use the same
            // breakpoint columns.
            networkSizesResultset = new BreakpointNetworkSizesResultsetImpl(bpa);
        }
        return networkSizesResultset;
    }
    
    /* (non-Javadoc)
     * @see edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset#getPopulationProportions()
     */
    public ResultsTable getPopulationProportions() {
        DynaResultsTable table = new DynaResultsTable("Population Proportions (Linear Least Squares and Data Smoothed)");
        int ind = 0;
        
        table.addHeader("");
        // These are the same breakpoint headers as in getHomophily, so both tables line up column
        // for column; with numAnalyses 0 each row holds only its label.
        for (int d = 0; d < bpa.numAnalyses; d++) {
            table.addHeader(Double.toString(bpa.lowerBound + d * bpa.increment));
        }
        table.nextRow();
        table.addCell("Group Below Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            // getPProp rows follow the same below/above order as the homophily array.
            table.addCell(DF.format(bpa.getPProp()[0][ind]));
        }
        table.nextRow();
        table.addCell("Group Above Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            table.addCell(DF.format(bpa.getPProp()[1][ind]));
        }
        
        return table;
    }
}
