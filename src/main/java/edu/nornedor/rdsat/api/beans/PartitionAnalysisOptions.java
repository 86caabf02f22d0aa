/*
 * Mutable option bean passed to IRDSLib.partitionAnalysis and breakpointAnalysis. A fresh instance
 * already carries defaults: 1000 bootstrap resamples, alpha 0.025, data smoothing, and
 * dual-component network size estimation with a mean cell size of 12. Each boolean option starts
 * false, and the outlier percentage and wave cutoff start at zero. The DualComponent is held by
 * reference, so changing the object returned by getDualComponent changes these options.
 */
package edu.nornedor.rdsat.api.beans;

import edu.nornedor.rdsat.api.AlgorithmType;
import edu.nornedor.rdsat.api.AverageNetworkSizeEstimation;
import edu.nornedor.rdsat.api.DualComponent;

import java.io.Serializable;

/**
 * The options of a partition or breakpoint analysis.
 */
public class PartitionAnalysisOptions implements Serializable {
	private int numberOfReSamplesForBootstrap = 1000;
	private double confidenceInterval = 0.025;
	private boolean pullInOutliers;
	private double pctPullInOutliers;
	private boolean excludeWaves;
	private int excludeWavesLessThan;
	private boolean treatExcludedGroupsAsSingle;
	private boolean debugMode;
	/**
	 * The enum comments say their order gives the RdsOptions codes, so reordering the
	 * AlgorithmType or AverageNetworkSizeEstimation constants changes the code each default stands
	 * for.
	 */
	private AlgorithmType algoType = AlgorithmType.DATA_SMOOTHING;
	/**
	 * This object is created here and filled in by the constructor, so getDualComponent returns
	 * null only after setDualComponent(null).
	 */
	private DualComponent dualComponent = new DualComponent();
	private AverageNetworkSizeEstimation aveNetSizeEstimation = AverageNetworkSizeEstimation.DUAL_COMPONENT;

	public PartitionAnalysisOptions() {
		// The value is a String, so the default mean cell size is stored as the text 12.
		dualComponent.setType(DualComponent.Type.MEAN_CELL_SIZE);
		dualComponent.setValue("12");
	}

	public int getNumberOfReSamplesForBootstrap() {
		return numberOfReSamplesForBootstrap;
	}

	/**
	 * There is no range check, so a zero or negative count is stored as given.
	 */
	public void setNumberOfReSamplesForBootstrap(int numberOfReSamplesForBootstrap) {
		this.numberOfReSamplesForBootstrap = numberOfReSamplesForBootstrap;
	}

	/**
	 * Returns the alpha of the confidence intervals.
	 */
	public double getConfidenceInterval() {
		return confidenceInterval;
	}

	public void setConfidenceInterval(double confidenceInterval) {
		this.confidenceInterval = confidenceInterval;
	}

	public boolean isPullInOutliers() {
		return pullInOutliers;
	}

	public void setPullInOutliers(boolean pullInOutliers) {
		this.pullInOutliers = pullInOutliers;
	}

	public double getPctPullInOutliers() {
		return pctPullInOutliers;
	}

	public void setPctPullInOutliers(double pctPullInOutliers) {
		this.pctPullInOutliers = pctPullInOutliers;
	}

	public boolean isExcludeWaves() {
		return excludeWaves;
	}

	public void setExcludeWaves(boolean excludeWaves) {
		this.excludeWaves = excludeWaves;
	}

	public int getExcludeWavesLessThan() {
		return excludeWavesLessThan;
	}

	public void setExcludeWavesLessThan(int excludeWavesLessThan) {
		this.excludeWavesLessThan = excludeWavesLessThan;
	}

	public boolean isTreatExcludedGroupsAsSingle() {
		return treatExcludedGroupsAsSingle;
	}

	public void setTreatExcludedGroupsAsSingle(boolean treatExcludedGroupsAsSingle) {
		this.treatExcludedGroupsAsSingle = treatExcludedGroupsAsSingle;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public AlgorithmType getAlgoType() {
		return algoType;
	}

	public void setAlgoType(AlgorithmType algoType) {
		this.algoType = algoType;
	}

	public DualComponent getDualComponent() {
		return dualComponent;
	}

	public void setDualComponent(DualComponent dualComponent) {
		this.dualComponent = dualComponent;
	}

	public AverageNetworkSizeEstimation getAveNetSizeEstimation() {
		return aveNetSizeEstimation;
	}

	public void setAveNetSizeEstimation(AverageNetworkSizeEstimation aveNetSizeEstimation) {
		this.aveNetSizeEstimation = aveNetSizeEstimation;
	}
}
