package edu.nornedor.rdsat.api.output;

/**
 * The results of a breakpoint analysis, one column per breakpoint tried.
 */
public interface IBreakpointAnalysisResultset {

	IExport getExport();

	ResultsTable getHomophily();

	INetworkSizesResultset getNetworkSizes();

	ResultsTable getPopulationProportions();
}
