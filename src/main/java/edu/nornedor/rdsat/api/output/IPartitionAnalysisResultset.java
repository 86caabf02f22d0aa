/*
 * Gives the tables of one finished partition analysis. It also runs further estimates on demand
 * from the same results, such as the number of waves to convergence and prevalence ratios.
 */
package edu.nornedor.rdsat.api.output;

import edu.nornedor.rdsat.api.ImputeFailedException;
import edu.nornedor.rdsat.api.InvalidArgumentsException;
import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;

/**
 * The results of a partition analysis. Groups are given by their display position.
 */
public interface IPartitionAnalysisResultset {

	PartitionAnalysisOptions getOptions();

	ResultsTable getAffiliationMatrix();

	IEstimationResultset getEstimationResultset();

	ResultsTable getKeyOfGroupAndTraitCorrespondence();

	ResultsTable getNetworkSizeInformation();

	IRecruitmentResultset getRecruitmentResultset();

	ResultsTable estimateNumberOfWavesRequired(int groupWithInitialRecruit, float convergenceRadius);

	ResultsTable estimateNumberOfWavesRequiredUsingSampleSeedComposition(float convergenceRadius);

	ResultsTable estimateNumberOfWavesRequired(double[] seedComposition, float convergenceRadius);

	ResultsTable calculateMeanWavesForHomogenousSeeds(float convergenceRadius);

	/**
	 * InvalidArgumentsException is a checked RdsatException, and its getMsg returns the Messages
	 * constant behind the text.
	 */
	IPrevalence estimatePrevalence(int[] numerator, int[] denominator) throws InvalidArgumentsException;

	IPartitionAnalysisExport getExport();

	ResultsTable getHomophily();

	INetworkSizesResultset getNetworkSizes();

	/**
	 * Both imputations can throw ImputeFailedException, whose getMsg returns the Messages constant
	 * that tells which failure occurred.
	 */
	void imputeMissingData(String attribute) throws InvalidArgumentsException, ImputeFailedException;

	void imputeDegreeData() throws InvalidArgumentsException, ImputeFailedException;
}
