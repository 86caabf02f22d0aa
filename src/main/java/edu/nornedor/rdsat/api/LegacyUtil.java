/*
 * Copies partition-analysis settings between the application's options bean and the RdsOptions
 * object, in both directions. Enums travel as ordinals, so the order of AlgorithmType and
 * AverageNetworkSizeEstimation must match the integer codes RdsOptions holds.
 */
package edu.nornedor.rdsat.api;

import edu.nornedor.rdsat.api.beans.PartitionAnalysisOptions;

import rds.RdsOptions;

public class LegacyUtil {

	public static void store(PartitionAnalysisOptions opts, RdsOptions into) {
		into.numResamples = opts.getNumberOfReSamplesForBootstrap();
		into.alpha = opts.getConfidenceInterval();
		
		into.cutOutliers = opts.isPullInOutliers();
		// The int cast drops any fraction, so a value of 7.9 becomes 7 and does not survive a
		// round trip.
		into.percent = (int)opts.getPctPullInOutliers();
		
		into.excludeWaves = opts.isExcludeWaves();
		into.excludeWavesLessThan = opts.getExcludeWavesLessThan();
		into.treatExcludedGroupsAsSingleGroup = opts.isTreatExcludedGroupsAsSingle();
		
		// Debug mode is always off, in both directions.
		into.debugMode = false;
		into.algorithmType =  opts.getAlgoType().ordinal();

		DualComponent dc = opts.getDualComponent();
		if (dc.getType() == DualComponent.Type.MEAN_CELL_SIZE) {
			into.useMeanCellSize = true;
			try {
				// A value that is null or not a whole number, such as "12.5", falls back to a mean
				// cell size of 12.
				into.meanCellSize = Integer.parseInt(dc.getValue().trim());
			}
			catch (Exception ex) {
				into.meanCellSize = 12;
			}
		}
		else {
			into.useMeanCellSize = false;
			// The custom partition text is passed through unchanged, and meanCellSize keeps
			// whatever it held before.
			into.customPartition = dc.getValue();
		}
		into.adjustmentOption = opts.getAveNetSizeEstimation().ordinal();
	}
	
	public static void store(RdsOptions rdsOpts, PartitionAnalysisOptions into) {
		into.setNumberOfReSamplesForBootstrap(rdsOpts.numResamples);
		into.setConfidenceInterval(rdsOpts.alpha);
		
		into.setPullInOutliers(rdsOpts.cutOutliers);
		into.setPctPullInOutliers(rdsOpts.percent);
		
		into.setExcludeWaves(rdsOpts.excludeWaves);
		into.setExcludeWavesLessThan(rdsOpts.excludeWavesLessThan);
		into.setTreatExcludedGroupsAsSingle(rdsOpts.treatExcludedGroupsAsSingleGroup);
		
		into.setDebugMode(false);
		// Indexing values() throws if the stored code is outside the enum's range.
		into.setAlgoType(AlgorithmType.values()[rdsOpts.algorithmType]);
		// Changes the bean's existing DualComponent in place instead of replacing it.
		DualComponent dc = into.getDualComponent();
		if (rdsOpts.useMeanCellSize) {
			dc.setType(DualComponent.Type.MEAN_CELL_SIZE);
			dc.setValue(Integer.toString(rdsOpts.meanCellSize));
		}
		else {
			dc.setType(DualComponent.Type.CUSTOM_PARTITION);
			dc.setValue(rdsOpts.customPartition);
		}

		into.setAveNetSizeEstimation(AverageNetworkSizeEstimation.values()[rdsOpts.adjustmentOption]);
	}
}
