/*
 * Checks LegacyUtil.store in both directions between PartitionAnalysisOptions and RdsOptions. Each
 * side is flattened by an of helper into a space-separated string of its fields, so the field
 * order in these helpers has to match the expected strings.
 */
package edu.nornedor.rdsat.api;

import static org.junit.Assert.*;

import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;

import org.junit.Test;

import rds.RdsOptions;

public class LegacyUtilTest {

	/**
	 * Field order: resamples, alpha, outlier cut, percent, wave exclusion and its threshold,
	 * single-group flag, debug, algorithm, adjustment, mean-cell flag, mean cell size, custom
	 * partition.
	 */
	static String of(RdsOptions r) {
		return r.numResamples + " " + r.alpha + " " + r.cutOutliers + " " + r.percent + " " + r.excludeWaves + " "
				+ r.excludeWavesLessThan + " " + r.treatExcludedGroupsAsSingleGroup + " " + r.debugMode + " "
				+ r.algorithmType + " " + r.adjustmentOption + " " + r.useMeanCellSize + " " + r.meanCellSize + " "
				+ r.customPartition;
	}

	static String of(PartitionAnalysisOptions o) {
		return o.getNumberOfReSamplesForBootstrap() + " " + o.getConfidenceInterval() + " " + o.isPullInOutliers()
				+ " " + o.getPctPullInOutliers() + " " + o.isExcludeWaves() + " " + o.getExcludeWavesLessThan() + " "
				+ o.isTreatExcludedGroupsAsSingle() + " " + o.isDebugMode() + " " + o.getAlgoType() + " "
				+ o.getAveNetSizeEstimation() + " " + o.getDualComponent().getType() + " "
				+ o.getDualComponent().getValue();
	}

	@Test
	public void optionsCopyBothWays() {
		PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
		opts.setNumberOfReSamplesForBootstrap(250);
		opts.setConfidenceInterval(0.05);
		opts.setPullInOutliers(true);
		opts.setPctPullInOutliers(12.7);
		opts.setExcludeWaves(true);
		opts.setExcludeWavesLessThan(3);
		opts.setTreatExcludedGroupsAsSingle(true);
		opts.setDebugMode(true);
		opts.setAlgoType(AlgorithmType.LINEAR_LEAST_SQUARES);
		opts.setAveNetSizeEstimation(AverageNetworkSizeEstimation.MULTIPLICITY);
		opts.getDualComponent().setValue(" 8 ");

		RdsOptions rds = new RdsOptions();
		rds.debugMode = true;
		LegacyUtil.store(opts, rds);
		// The percent 12.7 is stored as the whole number 12, the dual value " 8 " becomes mean
		// cell size 8 with the mean-cell flag true, and both enums arrive as 1.
		assertEquals("250 0.05 true 12 true 3 true false 1 1 true 8 null", of(rds));

		PartitionAnalysisOptions back = new PartitionAnalysisOptions();
		back.setDebugMode(true);
		LegacyUtil.store(rds, back);
		// On the way back, codes 1 and 1 turn into LINEAR_LEAST_SQUARES and MULTIPLICITY, and the
		// mean-cell flag selects MEAN_CELL_SIZE.
		assertEquals("250 0.05 true 12.0 true 3 true false LINEAR_LEAST_SQUARES MULTIPLICITY MEAN_CELL_SIZE 8",
				of(back));
	}

	@Test
	public void dualComponentBranches() {
		PartitionAnalysisOptions opts = new PartitionAnalysisOptions();
		RdsOptions rds = new RdsOptions();
		opts.getDualComponent().setValue("eight"); // unparsable: 12
		LegacyUtil.store(opts, rds);
		// Apart from the fallback size of 12, the string shows the defaults: 1000 resamples, alpha
		// 0.025, and code 0 for both enums.
		assertEquals("1000 0.025 false 0 false 0 false false 0 0 true 12 null", of(rds));

		opts.getDualComponent().setType(DualComponent.Type.CUSTOM_PARTITION);
		opts.getDualComponent().setValue("0-5/6-20");
		rds.meanCellSize = 7;
		LegacyUtil.store(opts, rds);
		// With CUSTOM_PARTITION the mean-cell flag turns false, meanCellSize keeps the 7 set just
		// before, and the value text goes into customPartition.
		assertEquals("1000 0.025 false 0 false 0 false false 0 0 false 7 0-5/6-20", of(rds));

		PartitionAnalysisOptions back = new PartitionAnalysisOptions();
		LegacyUtil.store(rds, back);
		// Codes 0 and 0 map back to DATA_SMOOTHING and DUAL_COMPONENT.
		assertEquals("1000 0.025 false 0.0 false 0 false false DATA_SMOOTHING DUAL_COMPONENT CUSTOM_PARTITION 0-5/6-20",
				of(back));
	}
}
