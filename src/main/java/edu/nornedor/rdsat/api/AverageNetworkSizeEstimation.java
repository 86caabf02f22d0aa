package edu.nornedor.rdsat.api;

/**
 * How average network sizes are estimated. The order gives the codes of RdsOptions.
 */
public enum AverageNetworkSizeEstimation {
	DUAL_COMPONENT,
	MULTIPLICITY
}
