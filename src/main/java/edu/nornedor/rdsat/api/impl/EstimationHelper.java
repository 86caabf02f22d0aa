/*
 * Holds the estimates, confidence intervals and group labels of one partition analysis and lays
 * them out as labelled tables. The constructor reads the estimated population proportions,
 * computes the confidence intervals at the options' alpha, builds the group labels and an ordered
 * index mapping, and counts the groups. makeMatrix then writes any numeric or string matrix into a
 * DynaResultsTable, optionally reordering rows or columns through that mapping and adding a total
 * column. makeXator joins group labels for a list of group indices.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;

import java.math.BigDecimal;
import rds.ActivationException;

import rds.OutputFormatter;
import rds.OutputFormatterHelper;
import rds.RdsError;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;

/**
 * Generates a matrix of numbers with correct labels, for the estimations 
 * of the results.
 */
public class EstimationHelper {
    /**
     * These are the ordering modes for makeMatrix: ORDER_ROWS reorders only rows through mapping,
     * ORDER_COLUMNS only columns, ORDER_BOTH both, and ORDER_NONE keeps the matrix order.
     */
    public static final int
    ORDER_NONE = 0,
    ORDER_ROWS = 1,
    ORDER_COLUMNS = 2,
    ORDER_BOTH = 3;
    
    final RdsPartitionAnalysis rdspa;
    final RdsOptions rdsOpts;
    final RdsError rdsE;
    final double[] est;
    final String[] labelsD2;
    final double[][] confint;
    final int numg;
    final String[] labels;
    /**
     * mapping[i] is the matrix index of the group shown at position i; it is applied to row and
     * column indices alike, so any reordered dimension must be no longer than mapping.
     */
    final int[] mapping;
    
    public EstimationHelper(RdsPartitionAnalysis rdspa, RdsError rdsE, RdsOptions rdsOpts) {
        this.rdspa = rdspa;
        this.rdsOpts = rdsOpts;
        this.rdsE = rdsE;
        
        this.est = this.rdspa.getEstPopProp();
        this.labelsD2 = OutputFormatter.makeLabels(this.rdspa, true);
        OutputFormatter.createOrderedMapping(OutputFormatter.makeLabels(this.rdspa, false));
            try {
				// A failure in the confidence interval computation surfaces as an unchecked
				// RdsatRuntimeException with the bootstrap-limit message, so constructing any
				// subclass can throw it.
				this.confint = rdsE.confidenceInterval(rdsOpts.alpha);
			} catch (ActivationException e) {
				throw new RdsatRuntimeException(Messages.BOOTSTRAP_LIMIT_EXCEEDED, e);
			} //do confint
        
        this.labels = OutputFormatter.makeLabels(this.rdspa, true);
        this.mapping = OutputFormatter.createOrderedMapping(OutputFormatter.makeLabels(this.rdspa, false));
        this.numg = rdspa.getNumberOfGroups();
    }
    
    /**
     * The numbers are turned into strings first, then written into a fresh table whose label is
     * set from caption.
     */
    protected DynaResultsTable makeMatrix(double[][] mat, String caption, 
            String[] labelsd1, String[] labelsd2, int ordering, boolean[] withTotals)
    {
        DynaResultsTable table = new DynaResultsTable();
        
        this.makeMatrix(table,
                OutputFormatterHelper.toStringMatrix(mat),
                caption, labelsd1, labelsd2, ordering, withTotals);
        
        return table;
    }
    
    protected void makeMatrix(DynaResultsTable table, String[][] mat, String caption, 
            String[] labelsd1, String[] labelsd2, int ordering, boolean[] withTotals)
    {
        table.setLabel(caption);
        /**
         * Pre-conditions
         */
        if (labelsd2.length != mat[0].length) {
            // mat must have at least one row, since mat[0] is read before either dimension check
            // can report a mismatch.
            throw new IllegalArgumentException("Error: Labels are not of correct dimension");
        }
        if (labelsd1.length != mat.length) {
            throw new IllegalArgumentException("Error: Labels are not of correct dimension");
        }
        /**
         * Hard coded label for homogeneity
         */
        table.addHeader("");
        
        /**
         * Row headers (depth 2 labels)
         */
        for (int index=0; index<labelsd2.length; index++) {
            if (ordering == ORDER_BOTH || ordering == ORDER_COLUMNS) {
                // Headers are reordered the same way as the data columns, so each header stays
                // above its column.
                table.addHeader(labelsd2[this.mapping[index]]);
            } else {
            table.addHeader(labelsd2[index]);
            }
        }
        if (withTotals != null) {
            table.addHeader("Total");
        }
        
        
        /**
         * Add each row, 1st cell is the depth 1 label, others contain data...
         */
        for (int index=0; index<labelsd1.length; index++) {
            table.nextRow();
            if (ordering == ORDER_BOTH || ordering == ORDER_ROWS) {
                // Row labels follow the same mapping as the row data written after them.
                table.addCell(labelsd1[this.mapping[index]]);
            } else {
                table.addCell(labelsd1[index]);
            }
            double total = 0;
            for (int ind2=0; ind2<labelsd2.length; ind2++) {
                switch(ordering) {
                case ORDER_NONE:
                    table.addCell(mat[index][ind2]);  //NO ORDERING
                    // withTotals is indexed by output row position, not by the matrix row that the
                    // mapping picks.
                    if (withTotals != null && withTotals[index]) {
                        // Totals are summed from the cell strings, so each counted cell must parse
                        // as a double; a non-numeric cell throws NumberFormatException.
                        total += Double.parseDouble(mat[index][ind2]);
                    }
                    break;
                case ORDER_ROWS:
                    table.addCell(mat[this.mapping[index]][ind2]);
                    if (withTotals != null && withTotals[index]) {
                        total += Double.parseDouble(mat[this.mapping[index]][ind2]);
                    }
                    break;
                case ORDER_COLUMNS:
                    table.addCell(mat[index][this.mapping[ind2]]);
                    if (withTotals != null && withTotals[index]) {
                        total += Double.parseDouble(mat[index][this.mapping[ind2]]);
                    }
                    break;
                case ORDER_BOTH:
                    table.addCell(mat[this.mapping[index]][this.mapping[ind2]]);
                    if (withTotals != null && withTotals[index]) {
                        total += Double.parseDouble(mat[this.mapping[index]][this.mapping[ind2]]);
                    }
                    break;
                default:
                    // An unknown ordering writes this marker in every data cell and adds nothing
                    // to the total.
                    table.addCell("ERROR IN ORDERING!!");
                    break;
                }  
            }
            if (withTotals != null) {
                if (withTotals[index]) {
                    // The total is rounded to two decimals, half to even, before formatting; cells
                    // 0.456 and 0.3 sum to 0.756, which rounds to 0.76.
                    table.addCell(
                            OutputFormatterHelper.format(new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue())
                    );
                } else {
                    // Rows without a total get an empty cell, so every row keeps the same width as
                    // the header.
                    table.addCell("");
                }
            }
        }
    }
    
    protected String makeXator(int[] gs) {
        StringBuilder out = new StringBuilder();
        for (int i=0; i<gs.length; i++) {
            // Indices in gs are looked up in labels directly, with no mapping; gs {2, 0} gives
            // labels[2] + ", " + labels[0], and an empty gs gives an empty string.
            out.append(labels[gs[i]]); 
            if (i != gs.length-1) {
                out.append(", ");
            }
        }

        return out.toString().intern();
    }
}
