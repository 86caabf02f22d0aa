/*
 * Read-only view of the recruitment tables of an analysis, each returned as a ResultsTable.
 * Example.java prints the one from getRecruitmentCount.
 */
package edu.nornedor.rdsat.api.output;

/**
 * Tables of the recruitment between groups.
 */
public interface IRecruitmentResultset {

	ResultsTable getDataSmoothedRecruitments();

	ResultsTable getDataSmoothedTransitionProbabilites();

	ResultsTable getDemographicallyAdjustedRecruitmentMatrix();

	ResultsTable getInitialRecruits();

	ResultsTable getRecruitmentCount();

	ResultsTable getSamplePopulationSizes();

	ResultsTable getTransitionProbabilities();
}
