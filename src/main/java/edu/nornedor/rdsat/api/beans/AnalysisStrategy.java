package edu.nornedor.rdsat.api.beans;

import java.io.Serializable;

/**
 * How sites with missing estimates are treated when estimates are aggregated.
 */
public class AnalysisStrategy implements Serializable {

	public enum Strategy {
		EXCLUDE_MISSING,
		INCLUDE_MISSING
	}

	private Strategy strategy;

	public Strategy getStrategy() {
		return strategy;
	}

	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}
}
