package rds;

import java.util.Arrays;

/**
 * Ratio of the estimated proportions of the numerator groups to those of the denominator groups,
 * with bounds from the bootstrap resamples; a resample without the denominator groups has no ratio
 * and is left out of the bounds.
 */
public class RdsRatioAnalysis {

    private final int[] numerator;
    private final int[] denominator;
    private final double prevalence;
    private final double lowerBound;
    private final double upperBound;

    /**
     * @param numerator internal group numbers of the numerator
     * @param denominator internal group numbers of the denominator
     */
    public RdsRatioAnalysis(RdsError rdsE, int[] numerator, int[] denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.prevalence = ratio(rdsE.rdspa.getEstPopProp(), numerator, denominator);

        int resamples = (rdsE.trials.length == 0) ? 0 : rdsE.trials[0].length;
        double[] ratios = new double[resamples];
        double[] proportions = new double[rdsE.trials.length];
        for (int r = 0; r < resamples; r++) {
            for (int x = 0; x < proportions.length; x++) {
                proportions[x] = rdsE.trials[x][r];
            }
            ratios[r] = ratio(proportions, numerator, denominator);
        }
        double[] bounds = RdsError.quantiles(Arrays.stream(ratios).filter(Double::isFinite).toArray(), rdsE.rdspa.getOpt().alpha);
        this.lowerBound = bounds[0];
        this.upperBound = bounds[1];
    }

    private static double ratio(double[] proportions, int[] numerator, int[] denominator) {
        double top = 0;
        double bottom = 0;
        for (int x : numerator) {
            top += proportions[x];
        }
        for (int x : denominator) {
            bottom += proportions[x];
        }
        return top / bottom;
    }

    public double getPrevalence() {
        return this.prevalence;
    }

    public double getLowerBound() {
        return this.lowerBound;
    }

    public double getUpperBound() {
        return this.upperBound;
    }

    public int[] getNumeratorGroups() {
        return this.numerator;
    }

    public int[] getDenominatorGroups() {
        return this.denominator;
    }
}
