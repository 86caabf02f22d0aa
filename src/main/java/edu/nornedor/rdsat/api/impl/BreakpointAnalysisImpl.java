/*
 * Runs a breakpoint analysis on one attribute of an RDS dataset. performAnalysis turns the stored
 * partition options into a fresh RdsOptions and narrows them to a single breakpoint analysis of
 * the chosen attribute. It then hands them with the range to doAnalysis, which builds the
 * BreakPointAnalysis and wraps it in a result set. Illegal-argument and null-pointer failures from
 * that construction come back as AnalysisErrorException.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.AnalysisErrorException;
import edu.nornedor.rdsat.api.IBreakpointAnalysis;
import edu.nornedor.rdsat.api.IRDSDataset;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.LegacyUtil;
import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;
import edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset;

import java.util.logging.Logger;

import rds.BreakPointAnalysis;
import rds.RdsDataFile;
import rds.RdsOptions;

/**
 * Runs a breakpoint analysis of one attribute of a Dataset
 * and gives the results as an {@link IBreakpointAnalysisResultset}.
 */
public class BreakpointAnalysisImpl implements IBreakpointAnalysis {
    /**
     * The dataset, the options and the dataset's data file are fixed at construction and reused by
     * every call to performAnalysis.
     */
    final RDSDataFileDataset dataset;
    final PartitionAnalysisOptions opts;
    final RdsDataFile rdsDF;

    public BreakpointAnalysisImpl(RDSDataFileDataset dataset, PartitionAnalysisOptions opts){
        this.dataset = dataset;
        this.opts = opts;
        this.rdsDF = dataset.rdsFile;
    }

    /**
     * Performs the analysis.
     */
    @Override
    public IBreakpointAnalysisResultset performAnalysis(String attribute, float lowerBound, float upperBound, float step) throws InvalidArgumentsException, AnalysisErrorException {
        // A new RdsOptions is made on each call, so settings written below for one attribute are
        // not kept for the next call.
        RdsOptions rdsOpts = new RdsOptions();
        LegacyUtil.store(opts, rdsOpts);

        if(rdsOpts.debugMode){
            Logger log = Logger.getLogger("UserConsole");
            log.warning("Running analysis in DEBUGGING mode.");
        }
        
        rdsOpts.rdsDataFile = dataset.getRdsFile();

        // Only the named attribute is analysed, and the one-element arrays set here and below all
        // match that single entry.
        rdsOpts.dataToInclude = new String[] {attribute};

        rdsOpts.analysisType = new String[] {"breakpoint"};
        rdsOpts.userDefinedPartition = new String[] {""};
        rdsOpts.continuous = new String[] {""};
        rdsOpts.isBreakpoint = true;
        // The breakpoint starts at lowerBound; the full range and the step go to
        // BreakPointAnalysis separately in doAnalysis.
        rdsOpts.breakPoint = new double[] {lowerBound};

        return doAnalysis(rdsOpts, attribute, lowerBound, upperBound, step);
    }

    public IRDSDataset getRDSDataset() {
        return dataset;
    }

    /**
     * Assumes RdsOptions has been set up correctly.
     */
    private BreakpointAnalysisResultsetImpl doAnalysis(RdsOptions rdsOpts, String attribute, float lowerBound, float upperBound, float step) throws AnalysisErrorException {
        try {
            BreakPointAnalysis ba = new BreakPointAnalysis(rdsOpts, lowerBound, upperBound, step);
            return new BreakpointAnalysisResultsetImpl(ba, rdsDF, rdsOpts);
        } catch (IllegalArgumentException iae) {
        	// Each failure is printed, then rethrown as AnalysisErrorException with the cause
        	// kept; a NullPointerException is reported as a breakpoint out of range.
        	iae.printStackTrace();
            throw new AnalysisErrorException(Messages.ERROR_ANALYZING_BREAKPOINT, iae);
        } catch (NullPointerException npe){
        	npe.printStackTrace();
            throw new AnalysisErrorException(Messages.BREAKPOINT_OUT_OF_RANGE, npe);
        }
    }
}
