package rds;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Options of one partition or breakpoint analysis. The per-variable arrays (dataToInclude,
 * analysisType, breakPoint, userDefinedPartition, continuous) are parallel: index j describes
 * variable j.
 */
public class RdsOptions implements Serializable, Cloneable {

    public RdsDataFile rdsDataFile;
    public String[] dataToInclude;
    /**
     * "complete", "breakpoint", "continous" or "custom" for each variable.
     */
    public String[] analysisType;
    public double[] breakPoint;
    public String[] userDefinedPartition;
    /**
     * The mean cell size of each continuous variable, as text.
     */
    public String[] continuous;
    public boolean isBreakpoint;
    public double lb;
    public double ub;
    public double step;
    public int numResamples;
    public double alpha;
    public boolean cutOutliers;
    public int percent;
    public boolean excludeWaves;
    public int excludeWavesLessThan;
    public boolean treatExcludedGroupsAsSingleGroup;
    public boolean debugMode;
    /**
     * Ordinal of edu.nornedor.rdsat.api.AlgorithmType: 0 data smoothing, 1 linear least squares.
     */
    public int algorithmType;
    public boolean useMeanCellSize;
    public int meanCellSize;
    public String customPartition;
    /**
     * Ordinal of edu.nornedor.rdsat.api.AverageNetworkSizeEstimation: 0 dual component, 1
     * multiplicity.
     */
    public int adjustmentOption;
    private Map<String, Set<String>> validAttributeLevels;

    public void setValidAttributeLevels(Map<String, Set<String>> validAttributeLevels) {
        this.validAttributeLevels = validAttributeLevels;
    }

    public Map<String, Set<String>> getValidAttributeLevels() {
        return this.validAttributeLevels;
    }

    /**
     * A shallow copy: arrays and the data file are shared with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(ex);
        }
    }
}
