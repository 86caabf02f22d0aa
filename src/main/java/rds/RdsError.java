package rds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Bootstrap of the population estimates (Salganik and Heckathorn 2004). Each resample is a chain of
 * recruitments as long as the grouped sample: the next recruit's group is drawn from the
 * transition probabilities of the previous one's group, and a respondent of that group with a
 * network size is drawn to give the degree. The resample's proportions are estimated as in the
 * analysis itself.
 */
public class RdsError implements Serializable {

    /**
     * Resamples drawn again, past this many times the number asked for, make the bootstrap fail.
     */
    static final int REDRAW_LIMIT_FACTOR = 10;

    final RdsPartitionAnalysis rdspa;
    private final int numResamples;
    private int redraws;
    /**
     * [group][resample] estimated proportions of the resamples.
     */
    public double[][] trials;

    public RdsError(RdsPartitionAnalysis rdspa, int numResamples) {
        this.rdspa = rdspa;
        this.numResamples = numResamples;
        int ng = rdspa.getNumberOfGroups();
        int[] groups = rdspa.getGroupMembershipArray();
        double[][] transitions = rdspa.getTransitionProbabilities();
        List<Integer> grouped = new ArrayList<Integer>();
        List<List<Integer>> members = new ArrayList<List<Integer>>();
        for (int x = 0; x < ng; x++) {
            members.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1) {
                grouped.add(i);
                members.get(groups[i]).add(i);
            }
        }
        // the degrees are drawn among the respondents whose degrees enter the point estimate; a
        // group where no one has a network size keeps all its members
        List<Integer> drawable = new ArrayList<Integer>();
        for (List<Integer> group : members) {
            if (!group.stream().allMatch(i -> Double.isNaN(rdspa.degrees[i]))) {
                group.removeIf(i -> Double.isNaN(rdspa.degrees[i]));
            }
            drawable.addAll(group);
        }

        Random random = new Random();
        int length = grouped.size();
        this.trials = new double[ng][numResamples];
        for (double[] row : this.trials) {
            Arrays.fill(row, Double.NaN);
        }
        int resample = 0;
        while (resample < numResamples && this.redraws <= REDRAW_LIMIT_FACTOR * numResamples) {
            double[][] recMat = new double[ng][ng];
            int[] chainGroups = new int[length];
            double[] chainDegrees = new double[length];
            int member = drawable.get(random.nextInt(drawable.size()));
            for (int step = 0; step < length; step++) {
                if (step > 0) {
                    int next = draw(transitions[chainGroups[step - 1]], random);
                    recMat[chainGroups[step - 1]][next]++;
                    member = members.get(next).get(random.nextInt(members.get(next).size()));
                }
                chainGroups[step] = groups[member];
                chainDegrees[step] = rdspa.degrees[member];
            }
            if (RdsPartitionAnalysis.hasEmptyRow(recMat)) {
                this.redraws++;
                continue;
            }
            double[] sizes = RdsPartitionAnalysis.multiplicitySizes(chainGroups, chainDegrees, ng);
            double[] proportions = RdsPartitionAnalysis.estimateProportions(recMat, sizes, rdspa.getOpt().algorithmType);
            for (int x = 0; x < ng; x++) {
                this.trials[x][resample] = proportions[x];
            }
            resample++;
        }
    }

    /**
     * Per group {lower, upper}: the alpha and 1 - alpha quantiles (nearest rank) of its resamples,
     * an interval of level 1 - 2 alpha.
     *
     * @throws ActivationException when too many resamples had to be drawn again
     */
    public double[][] confidenceInterval(double alpha) throws ActivationException {
        if (this.redraws > REDRAW_LIMIT_FACTOR * this.numResamples) {
            throw new ActivationException("Bootstrap drew " + this.redraws + " resamples again for " + this.numResamples + " resamples.");
        }
        double[][] interval = new double[this.trials.length][];
        for (int x = 0; x < this.trials.length; x++) {
            interval[x] = quantiles(this.trials[x], alpha);
        }
        return interval;
    }

    /**
     * {alpha quantile, 1 - alpha quantile} of the values, by nearest rank.
     */
    static double[] quantiles(double[] values, double alpha) {
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        return new double[]{RdsPartitionAnalysis.percentile(sorted, alpha), RdsPartitionAnalysis.percentile(sorted, 1 - alpha)};
    }

    /**
     * Draws an index with the probabilities of the row.
     */
    private static int draw(double[] probabilities, Random random) {
        double u = random.nextDouble();
        int last = 0;
        for (int y = 0; y < probabilities.length; y++) {
            if (probabilities[y] > 0) {
                last = y;
                u -= probabilities[y];
                if (u < 0) {
                    return y;
                }
            }
        }
        return last;
    }
}
