/*
 * Shows the average network sizes of a breakpoint analysis as two tables, one from the adjusted
 * sizes and one from the unadjusted ones. Both share the layout of the other breakpoint tables: a
 * blank corner header, one header per breakpoint value, then a below-breakpoint row and an
 * above-breakpoint row with one cell per analysis. Cells are formatted to one to three decimals,
 * and each call builds a fresh table.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.INetworkSizesResultset;
import edu.nornedor.rdsat.api.output.ResultsTable;

import java.text.DecimalFormat;

import rds.BreakPointAnalysis;

public class BreakpointNetworkSizesResultsetImpl implements
        INetworkSizesResultset {
    final BreakPointAnalysis bpa;
    final DecimalFormat DF = new DecimalFormat("0.0##");
    
    public BreakpointNetworkSizesResultsetImpl(BreakPointAnalysis bpa) {
        this.bpa = bpa;
    }
    
    public ResultsTable getAdjustedAverageNetSizes(){
        DynaResultsTable table = new DynaResultsTable("Adjusted Average Net Sizes");
        int ind = 0;

        table.addHeader("");
        for (int d = 0; d < bpa.numAnalyses; d++) {
            // The header is lowerBound + d * increment, so lowerBound 3 and increment 1 give the
            // headers 3.0, 4.0 and 5.0 when numAnalyses is 3.
            table.addHeader(Double.toString(bpa.lowerBound + d * bpa.increment));
        }
        table.nextRow();
        table.addCell("Group Below Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            // Row 0 of getANSizes is the group below the breakpoint and row 1 the group above; the
            // header count and the cell count both come from numAnalyses.
            table.addCell(DF.format(bpa.getANSizes()[0][ind]));
        }
        table.nextRow();
        table.addCell("Group Above Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            table.addCell(DF.format(bpa.getANSizes()[1][ind]));
        }
        
        return table;
    }
    
    /* (non-Javadoc)
     * @see edu.nornedor.rdsat.api.output.INetworkSizesResultset#getUnadjustedAverageNetSizes()
     */
    public ResultsTable getUnadjustedAverageNetSizes(){
        DynaResultsTable table = new DynaResultsTable("Unadjusted Average Net Sizes");
        int ind = 0;

        table.addHeader("");
        for (int d = 0; d < bpa.numAnalyses; d++) {
            table.addHeader(Double.toString(bpa.lowerBound + d * bpa.increment));
        }
        table.nextRow();
        table.addCell("Group Below Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            // These are the unadjusted sizes, in the same row order and column count as the
            // adjusted table.
            table.addCell(DF.format(bpa.getUnANSizes()[0][ind]));
        }
        table.nextRow();
        table.addCell("Group Above Breakpoint");
        for (ind = 0; ind < bpa.numAnalyses; ind++) {
            table.addCell(DF.format(bpa.getUnANSizes()[1][ind]));
        }
        
        return table;
    }

}
