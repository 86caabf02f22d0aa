package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.output.IBreakpointAnalysisResultset;

/**
 * A breakpoint analysis of one attribute of a dataset over a range of breakpoints.
 */
public interface IBreakpointAnalysis {

	IBreakpointAnalysisResultset performAnalysis(String attribute, float lowerBound, float upperBound, float step)
			throws InvalidArgumentsException, AnalysisErrorException;

	IRDSDataset getRDSDataset();
}
