package edu.nornedor.rdsat.api;

/**
 * How the transition probabilities are estimated. The order gives the codes of RdsOptions.
 */
public enum AlgorithmType {
	DATA_SMOOTHING,
	LINEAR_LEAST_SQUARES
}
