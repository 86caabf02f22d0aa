package edu.nornedor.rdsat.api.output;

/**
 * Tables of the average network size of each group.
 */
public interface INetworkSizesResultset {

	ResultsTable getAdjustedAverageNetSizes();

	ResultsTable getUnadjustedAverageNetSizes();
}
