/*
 * Builds a partition analysis of a respondent-driven sample from RdsOptions and its RdsDataFile,
 * all within the constructor. It assigns each respondent a group (makeGroups) and a degree group
 * (makeDegrees), counts recruitments between groups into a matrix, and turns that into transition
 * probabilities and their equilibrium. It then derives per-group network sizes and runs both the
 * least-squares and the data-smoothing estimators, and computes weights and homophily from the
 * chosen one. The static helpers take plain arrays, so RdsError can rerun estimateProportions and
 * multiplicitySizes on resampled chains. Results stay in fields, and the getters hand out the
 * internal arrays.
 */
package rds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Partition analysis of an RDS sample: groups the respondents by the traits in the options and
 * estimates recruitment patterns, network sizes, population proportions, weights and homophily.
 * All work happens in the constructor. Values that cannot be computed, for example from a sparse
 * recruitment matrix, are NaN.
 */
public class RdsPartitionAnalysis implements Serializable {

    /**
     * Compared with opt.algorithmType. DUAL_COMPONENT shares the value 0 but is compared with
     * opt.adjustmentOption, so the two constants are not interchangeable.
     */
    static final int DATA_SMOOTHING = 0;
    static final int DUAL_COMPONENT = 0;

    /**
     * The options object is held, not copied, and degreeRecMat reads its data file through it.
     */
    RdsOptions opt;

    /**
     * Set when, with more than one group, a group recruits only its own members.
     */
    public boolean aGroupExclusivelyRecruitsOwn;
    /**
     * Indices of groups whose counted recruitments all stay inside the group, in ascending order.
     */
    public List<Integer> groupsExclusivelyRecruitOwn = new ArrayList<Integer>();

    /**
     * One BoundArray per included variable, in dataToInclude order; their sizes are the radixes of
     * the group number.
     */
    private BoundArray[] dataBounds;
    private int numberOfGroups;
    /**
     * Group number of each respondent, indexed like the data rows, or -1 when any variable's
     * coordinate is -1.
     */
    private int[] groupMembership;
    /**
     * Degree group of each respondent, or -1 when the degree is NaN or no degree Bound accepts it.
     */
    private int[] groupMembershipForDegree;
    /**
     * Degree of each respondent after any outlier pull-in, or NaN where it is missing or not
     * positive.
     */
    double[] degrees;
    /**
     * Receives the smallest and largest degree after any clamping; left untouched when no
     * respondent has a valid degree.
     */
    private CutOutlierObject cutOutlierObject = new CutOutlierObject();
    /**
     * Stays null unless makeDegrees raised the mean cell size.
     */
    private String adjustedDegreeMeanCellSize;

    private int[] samplePopulationSizes;
    private double[] samplePopulationProportions;
    private int[] initialRecruits;
    private double[] distributionOfRecruits;
    /**
     * Recruitment counts: the row is the recruiter's group and the column the recruit's group; a
     * recruitment with an ungrouped side is not counted.
     */
    private double[][] recMat;
    private boolean validRecMat;
    private double[][] transitionProbabilities;
    /**
     * All NaN when some group recruited nobody or the linear system is singular.
     */
    private double[] equil;
    private double[] recruitmentProportions;

    private double[] unadjustedAvgNetSizes;
    private double[] avgNetSizes;
    private double[] dualAvgNetSizes;
    private double[] recruitmentComponentForDegree;

    private double[] llsPopProp;
    private double[][] demoAdjRecruitCounts;
    private double[][] dSmoothedGroupCount;
    private double[][] dSmoothedTransProb;
    private double[] dSmoothedPopProp;
    /**
     * The same array as dSmoothedPopProp or llsPopProp, chosen by opt.algorithmType.
     */
    private double[] estPopProp;

    private double[] populationWeights;
    private double[] recruitmentComponent;
    private double[] degreeComponent;
    private double[] homophily;
    private double[][] affiliationMatrix;
    private double[] affiliationHomophily;
    private double[] degreeHomophily;

    public RdsPartitionAnalysis(RdsOptions opt) {
        this.opt = opt;
        RdsDataFile rdsFile = opt.rdsDataFile;
        String[][] data = rdsFile.getMainRdsDataStringForm();
        // recBy[i] is the row index of respondent i's recruiter, or -1 for a seed; it is indexed
        // like data.
        int[] recBy = rdsFile.getRecByRecArr();

        // Both partitions must exist before the counting below and before makeNetworkSizes, which
        // reads groupMembership, degrees and recruitmentComponentForDegree together.
        this.makeGroups(rdsFile, data);
        this.makeDegrees(rdsFile, data);
        int ng = this.numberOfGroups;

        this.samplePopulationSizes = new int[ng];
        this.initialRecruits = new int[ng];
        this.distributionOfRecruits = new double[ng];
        this.recMat = new double[ng][ng];
        // Counts every respondent with a recruiter, grouped or not, so distributionOfRecruits is a
        // share of all recruits and need not sum to 1 when some recruits are ungrouped.
        int recruited = 0;
        for (int i = 0; i < data.length; i++) {
            int g = this.groupMembership[i];
            if (recBy[i] != -1) {
                recruited++;
            }
            if (g == -1) {
                continue;
            }
            this.samplePopulationSizes[g]++;
            if (recBy[i] == -1) {
                this.initialRecruits[g]++;
            } else {
                this.distributionOfRecruits[g]++;
                // A grouped recruit whose recruiter is ungrouped still counts as a recruit of g
                // but adds nothing to recMat.
                int recruiterGroup = this.groupMembership[recBy[i]];
                if (recruiterGroup != -1) {
                    this.recMat[recruiterGroup][g]++;
                }
            }
        }
        this.samplePopulationProportions = normalize(toDouble(this.samplePopulationSizes));
        for (int x = 0; x < ng; x++) {
            // With no recruited respondents every entry is 0 / 0 = NaN.
            this.distributionOfRecruits[x] /= recruited;
        }

        // The ng > 0 test is needed because hasEmptyRow is false for a matrix with no rows. Zero
        // groups arise when a variable gets no Bounds at all.
        this.validRecMat = ng > 0 && !hasEmptyRow(this.recMat);
        for (int x = 0; x < ng; x++) {
            double rowSum = sum(this.recMat[x]);
            // The diagonal equals the row sum only when every recruitment from x went to x. A
            // single group is never flagged, since it can recruit only itself.
            if (ng > 1 && rowSum > 0 && this.recMat[x][x] == rowSum) {
                this.groupsExclusivelyRecruitOwn.add(x);
            }
        }
        this.aGroupExclusivelyRecruitsOwn = !this.groupsExclusivelyRecruitOwn.isEmpty();

        this.transitionProbabilities = transitions(this.recMat);
        this.equil = equilibrium(this.transitionProbabilities);
        // The share of all counted recruitments that went to each group, taken from the column
        // sums.
        this.recruitmentProportions = normalize(columnSums(this.recMat));

        this.makeNetworkSizes();
        // Dual-component or multiplicity sizes, chosen by opt.adjustmentOption; both estimators
        // below use the same sizes.
        double[] sizes = this.adjustedSizes();

        // Both estimators are computed and stored so the getters can report each; only estPopProp
        // feeds the weights and homophily.
        this.llsPopProp = leastSquares(this.transitionProbabilities, sizes);
        this.demoAdjRecruitCounts = demographicallyAdjusted(this.transitionProbabilities, this.equil, this.recMat);
        this.dSmoothedGroupCount = smoothed(this.demoAdjRecruitCounts);
        this.dSmoothedTransProb = transitions(this.dSmoothedGroupCount);
        this.dSmoothedPopProp = smoothedProportions(this.dSmoothedGroupCount, sizes);
        this.estPopProp = (opt.algorithmType == DATA_SMOOTHING) ? this.dSmoothedPopProp : this.llsPopProp;

        this.makeWeightsAndHomophily(sizes);
    }

    /**
     * Estimated population proportions from a recruitment matrix and the groups' mean network
     * sizes, by data smoothing (algorithmType 0) or linear least squares. The bootstrap calls this
     * for each resample.
     */
    static double[] estimateProportions(double[][] recMat, double[] sizes, int algorithmType) {
        // Repeats the constructor's chain from transitions onward without storing the intermediate
        // matrices.
        double[][] transitions = transitions(recMat);
        if (algorithmType == DATA_SMOOTHING) {
            double[][] adjusted = demographicallyAdjusted(transitions, equilibrium(transitions), recMat);
            return smoothedProportions(smoothed(adjusted), sizes);
        }
        return leastSquares(transitions, sizes);
    }

    // ---------------------------------------------------------------- groups

    private void makeGroups(RdsDataFile rdsFile, String[][] data) {
        // Each variable gets a list of Bounds and each respondent a coordinate per variable; the
        // coordinates are then combined into one group number.
        int nv = this.opt.dataToInclude.length;
        String missing = rdsFile.getMissingDataString();
        this.dataBounds = new BoundArray[nv];
        int[][] coords = new int[nv][];
        // Starts at 1 and is multiplied by each variable's Bound count. With no variables every
        // respondent is in group 0; a variable with no Bounds leaves zero groups.
        this.numberOfGroups = 1;
        for (int j = 0; j < nv; j++) {
            String variable = this.opt.dataToInclude[j];
            String[] values = columnValues(rdsFile, data, variable, missing);
            Bound[] bounds;
            String type = this.opt.analysisType[j];
            if ("breakpoint".equals(type)) {
                // The text of a double (25 becomes "25.0") is both the upper side of the first
                // interval and the lower side of the second. Bound.belong decides which side holds
                // the break point itself.
                String b = String.valueOf(this.opt.breakPoint[j]);
                bounds = new Bound[]{interval(null, b), interval(b, null)};
            } else if ("continous".equals(type)) {
                // Parsed on each use; a non-numeric entry throws NumberFormatException.
                double meanCellSize = Double.parseDouble(this.opt.continuous[j]);
                bounds = divide(numericValues(values), meanCellSize);
                // divide returns null when two runs cannot be formed, for example with fewer than
                // 2 * meanCellSize numeric values.
                if (bounds == null) {
                    throw new CannotDivideContinuousVariable(variable, meanCellSize);
                }
            } else if ("custom".equals(type)) {
                bounds = customBounds(this.opt.userDefinedPartition[j]);
            } else {
                bounds = completeBounds(variable, values);
            }
            BoundArray boundArray = new BoundArray(bounds.length);
            coords[j] = new int[values.length];
            for (int c = 0; c < bounds.length; c++) {
                boundArray.setBound(c, bounds[c]);
            }
            for (int i = 0; i < values.length; i++) {
                // Missing values get -1, and so does a value that findBound matches to no Bound.
                coords[j][i] = (values[i] == null) ? -1 : findBound(bounds, values[i]);
            }
            this.dataBounds[j] = boundArray;
            this.numberOfGroups *= bounds.length;
        }

        this.groupMembership = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            int g = 0;
            // Mixed-radix encoding with variable 0 most significant. With Bound counts 2 and 3,
            // coordinates (1, 2) give (0 * 2 + 1) * 3 + 2 = 5. A -1 coordinate makes the group -1
            // and ends the loop.
            for (int j = 0; j < nv && g != -1; j++) {
                g = (coords[j][i] == -1) ? -1 : g * this.dataBounds[j].size + coords[j][i];
            }
            this.groupMembership[i] = g;
        }
    }

    /**
     * The values of the named attribute column, null where missing or where no column matches.
     */
    private static String[] columnValues(RdsDataFile rdsFile, String[][] data, String variable, String missing) {
        // The scan runs downward and overwrites, so the leftmost matching column wins. Columns
        // before 3 + the coupon count are never matched, whatever their names.
        String[] names = rdsFile.getColumnNames();
        int column = -1;
        for (int c = names.length - 1; c >= 3 + rdsFile.getNumberOfCoupons(); c--) {
            if (names[c].equalsIgnoreCase(variable)) {
                column = c;
            }
        }
        String[] values = new String[data.length];
        // When column is -1 the loop never runs, every value stays null, and every respondent is
        // missing on this variable.
        for (int i = 0; i < data.length && column != -1; i++) {
            String cell = data[i][column];
            // The missing marker is compared without case.
            values[i] = (cell == null || cell.equalsIgnoreCase(missing)) ? null : cell;
        }
        return values;
    }

    /**
     * One categorical Bound per level: the valid levels set for the variable, else every distinct
     * value. Values outside the levels form one more Bound when excluded groups are treated as a
     * single group.
     */
    private Bound[] completeBounds(String variable, String[] values) {
        // Keys are matched without case; if several match, the last one iterated wins.
        Set<String> validLevels = null;
        Map<String, Set<String>> levelsByVariable = this.opt.getValidAttributeLevels();
        if (levelsByVariable != null) {
            for (Map.Entry<String, Set<String>> entry : levelsByVariable.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(variable)) {
                    validLevels = entry.getValue();
                }
            }
        }
        Map<String, String> levels = new LinkedHashMap<String, String>();
        Map<String, String> excluded = new LinkedHashMap<String, String>();
        if (validLevels != null) {
            for (String level : validLevels) {
                // Keyed by lower case so that spellings differing only in case share one level;
                // the valid level's own spelling is kept.
                levels.put(level.toLowerCase(), level);
            }
        }
        for (String value : values) {
            if (value == null) {
                continue;
            }
            if (validLevels == null) {
                // putIfAbsent keeps the first spelling seen, in row order.
                levels.putIfAbsent(value.toLowerCase(), value);
            } else if (!levels.containsKey(value.toLowerCase())) {
                excluded.putIfAbsent(value.toLowerCase(), value);
            }
        }
        String[] sorted = levels.values().toArray(new String[0]);
        Arrays.sort(sorted, new RDSGroupComparator());
        // Requires both the option and at least one value outside the valid levels; otherwise no
        // Bound is added for such values.
        boolean extraGroup = this.opt.treatExcludedGroupsAsSingleGroup && !excluded.isEmpty();
        Bound[] bounds = new Bound[sorted.length + (extraGroup ? 1 : 0)];
        for (int c = 0; c < sorted.length; c++) {
            bounds[c] = new Bound();
            bounds[c].setBound(sorted[c]);
        }
        if (extraGroup) {
            bounds[sorted.length] = new Bound();
            // One Bound lists every excluded value, so all of them share the last coordinate.
            bounds[sorted.length].setBound(excluded.values().toArray(new String[0]));
        }
        return bounds;
    }

    /**
     * Bounds of a user-defined partition such as "-inf-18/19-30/31-inf" or "1,2/3": a part lo-hi
     * is an interval (lo a number or -inf, hi a number or inf), any other part lists categories.
     */
    static Bound[] customBounds(String partition) {
        List<String> parts = new ArrayList<String>();
        // Empty and blank parts are dropped, so "1-5//6-9" gives two parts.
        for (String part : partition.split("/")) {
            if (part.trim().length() > 0) {
                parts.add(part.trim());
            }
        }
        String[] sorted = parts.toArray(new String[0]);
        // Sorting comes before parsing, so Bound order, and with it coordinate and group order,
        // follows RDSGroupComparator rather than the text order.
        Arrays.sort(sorted, new RDSGroupComparator());
        Bound[] bounds = new Bound[sorted.length];
        for (int c = 0; c < sorted.length; c++) {
            String part = sorted[c];
            // Searching from index 1 skips a leading minus sign. In "-5--1" the separator is at
            // index 2, giving lo "-5" and hi "-1"; in "-inf-18" it is at index 4.
            int dash = part.indexOf('-', 1);
            String lo = (dash == -1) ? null : part.substring(0, dash).trim();
            String hi = (dash == -1) ? null : part.substring(dash + 1).trim();
            // A part is an interval only if both sides parse as numbers or are the infinity words.
            // "a-b" fails and becomes the single category "a-b"; "1,2" has no dash and lists two
            // categories.
            if (dash != -1 && (isNumber(lo) || "-inf".equalsIgnoreCase(lo)) && (isNumber(hi) || "inf".equalsIgnoreCase(hi))) {
                bounds[c] = interval("-inf".equalsIgnoreCase(lo) ? null : lo, "inf".equalsIgnoreCase(hi) ? null : hi);
            } else {
                String[] categories = part.split(",");
                for (int k = 0; k < categories.length; k++) {
                    categories[k] = categories[k].trim();
                }
                bounds[c] = new Bound();
                bounds[c].setBound(categories);
            }
        }
        return bounds;
    }

    /**
     * An interval Bound; a null side is open.
     */
    private static Bound interval(String lower, String upper) {
        Bound bound = new Bound();
        // Both text sides are always set, with the infinity words for open sides; the boolean
        // setter is called only for a null side.
        bound.setLowerBound(lower == null ? "-Infinity" : lower);
        bound.setUpperBound(upper == null ? "Infinity" : upper);
        if (lower == null) {
            bound.setLowerBound(true);
        }
        if (upper == null) {
            bound.setUpperBound(true);
        }
        return bound;
    }

    /**
     * Cuts the sorted values into floor(n / meanCellSize) runs of near-equal size without
     * splitting equal values. Each run is an interval from its first to its last value, open
     * below for the first run and above for the last. Returns null when fewer than two runs are
     * possible.
     */
    static Bound[] divide(List<String> values, double meanCellSize) {
        int n = values.size();
        String[] texts = values.toArray(new String[0]);
        // Sorted numerically while keeping the original texts, which become the interval ends.
        // Every value must parse as a double.
        Arrays.sort(texts, (a, b) -> Double.compare(Double.parseDouble(a), Double.parseDouble(b)));
        double[] sorted = new double[n];
        for (int i = 0; i < n; i++) {
            sorted[i] = Double.parseDouble(texts[i]);
        }
        // The run count: 10 values with mean cell size 3 give floor(3.33) = 3 runs. A cell size of
        // 0 gives Infinity, capped at n; a negative one gives no runs.
        int k = (int) Math.min(n, Math.floor(n / meanCellSize));
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        for (int r = 1; r < k; r++) {
            // An evenly spaced target. For n = 10 and k = 3 the targets are round(3.33) = 3 and
            // round(6.67) = 7.
            int cut = (int) Math.round((double) r * n / k);
            // Moves the cut past ties so equal values stay in one run. With sorted values
            // 1,2,3,3,4,5,6,7,8,9 the cut at 3 moves to 4.
            while (cut > 0 && cut < n && sorted[cut] == sorted[cut - 1]) {
                cut++;
            }
            // Drops a cut that ran off the end or did not advance past the previous start, so no
            // run is empty and there may be fewer than k runs.
            if (cut < n && cut > starts.get(starts.size() - 1)) {
                starts.add(cut);
            }
        }
        // Fewer than two runs happen with no values, with k below 2, or with all values equal.
        if (starts.size() < 2) {
            return null;
        }
        Bound[] bounds = new Bound[starts.size()];
        for (int r = 0; r < bounds.length; r++) {
            int last = (r + 1 < bounds.length) ? starts.get(r + 1) - 1 : n - 1;
            // Continuing the example, the runs are open below up to "3", "4" to "6", and "7" open
            // above, each end taken from the original text.
            bounds[r] = interval(r == 0 ? null : texts[starts.get(r)], r + 1 == bounds.length ? null : texts[last]);
        }
        return bounds;
    }

    private static List<String> numericValues(String[] values) {
        List<String> numeric = new ArrayList<String>();
        for (String value : values) {
            // The null check must come first, because Double.parseDouble throws
            // NullPointerException on null rather than NumberFormatException.
            if (value != null && isNumber(value)) {
                numeric.add(value);
            }
        }
        return numeric;
    }

    /**
     * Accepts anything Double.parseDouble does, including "NaN", "Infinity" and exponents such as
     * "1e3".
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Index of the first Bound that accepts the value, or -1.
     */
    private static int findBound(Bound[] bounds, String value) {
        for (int c = 0; c < bounds.length; c++) {
            // The first accepting Bound wins, so when Bounds overlap, the order set by sorting
            // decides.
            if (bounds[c].belong(value)) {
                return c;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- degrees

    /**
     * Reads the degrees, pulls in outliers when asked, and partitions the respondents with a
     * degree into degree groups, raising the mean cell size while a degree group recruits nobody.
     */
    private void makeDegrees(RdsDataFile rdsFile, String[][] data) {
        String missing = rdsFile.getMissingDataString();
        this.degrees = new double[data.length];
        List<Double> valid = new ArrayList<Double>();
        for (int i = 0; i < data.length; i++) {
            this.degrees[i] = Double.NaN;
            // Column 1 of each row is read as the degree.
            String cell = data[i][1];
            // Missing, non-numeric and non-positive cells stay NaN; "NaN" parses but fails the > 0
            // test.
            if (cell != null && !cell.equalsIgnoreCase(missing) && isNumber(cell) && Double.parseDouble(cell) > 0) {
                this.degrees[i] = Double.parseDouble(cell);
                valid.add(this.degrees[i]);
            }
        }
        double[] sortedDegrees = new double[valid.size()];
        for (int i = 0; i < sortedDegrees.length; i++) {
            sortedDegrees[i] = valid.get(i);
        }
        Arrays.sort(sortedDegrees);
        if (sortedDegrees.length > 0) {
            double low = sortedDegrees[0];
            double high = sortedDegrees[sortedDegrees.length - 1];
            if (this.opt.cutOutliers) {
                // Nearest-rank cut points. With 20 degrees and percent 5, the lower cut is rank
                // ceil(1.0) = 1 and the upper is rank ceil(19.0) = 19, so only the largest value
                // is pulled down.
                low = percentile(sortedDegrees, this.opt.percent / 100.0);
                high = percentile(sortedDegrees, (100 - this.opt.percent) / 100.0);
                for (int i = 0; i < data.length; i++) {
                    // Math.max and Math.min return NaN for a NaN degree, so missing degrees stay
                    // missing.
                    this.degrees[i] = Math.min(high, Math.max(low, this.degrees[i]));
                }
            }
            // Taking the minimum covers percent above 50, where the lower cut point exceeds the
            // upper.
            this.cutOutlierObject.minSize = Math.min(low, high);
            this.cutOutlierObject.maxSize = high;
        }

        List<String> degreeTexts = new ArrayList<String>();
        for (double degree : this.degrees) {
            if (!Double.isNaN(degree)) {
                degreeTexts.add(String.valueOf(degree));
            }
        }
        int meanCellSize = this.opt.meanCellSize;
        Bound[] bounds;
        while (true) {
            // divide works on the text of each double, such as "12.0". A custom partition is used
            // as given and never retried.
            bounds = this.opt.useMeanCellSize ? divide(degreeTexts, meanCellSize) : customBounds(this.opt.customPartition);
            if (bounds == null) {
                // When no partition is possible, one open interval puts every respondent with a
                // degree into degree group 0.
                bounds = new Bound[]{interval(null, null)};
            }
            this.groupMembershipForDegree = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                this.groupMembershipForDegree[i] = Double.isNaN(this.degrees[i]) ? -1 : findBound(bounds, String.valueOf(this.degrees[i]));
            }
            // Raising the cell size lowers the run count until divide returns null and one Bound
            // remains, so the loop ends. It stops sooner once every degree group recruited
            // someone.
            if (!this.opt.useMeanCellSize || bounds.length < 2 || !hasEmptyRow(degreeRecMat(bounds.length))) {
                break;
            }
            meanCellSize++;
        }
        // Recorded only when the cell size differs from the one asked for.
        if (this.opt.useMeanCellSize && meanCellSize != this.opt.meanCellSize) {
            this.adjustedDegreeMeanCellSize = Integer.toString(meanCellSize);
        }
        int nd = bounds.length;
        double[] sizes = new double[nd];
        for (int k : this.groupMembershipForDegree) {
            if (k != -1) {
                sizes[k]++;
            }
        }
        double[] shares = normalize(sizes);
        // NaN when a degree group recruited nobody, which can remain with a custom partition.
        double[] degreeEquil = equilibrium(transitions(degreeRecMat(nd)));
        this.recruitmentComponentForDegree = new double[nd];
        for (int k = 0; k < nd; k++) {
            // Equilibrium share over sample share: a degree group reached twice as often at
            // equilibrium as it appears in the sample gets 2. A degree group with no members has
            // share 0 and gives a non-finite value.
            this.recruitmentComponentForDegree[k] = degreeEquil[k] / shares[k];
        }
    }

    private double[][] degreeRecMat(int nd) {
        int[] recBy = this.opt.rdsDataFile.getRecByRecArr();
        double[][] mat = new double[nd][nd];
        // Counts a recruitment only when recruiter and recruit both have a degree group; rows are
        // the recruiter's degree group.
        for (int i = 0; i < recBy.length; i++) {
            int k = this.groupMembershipForDegree[i];
            if (k != -1 && recBy[i] != -1 && this.groupMembershipForDegree[recBy[i]] != -1) {
                mat[this.groupMembershipForDegree[recBy[i]]][k]++;
            }
        }
        return mat;
    }

    static boolean hasEmptyRow(double[][] mat) {
        for (double[] row : mat) {
            // Used on count and probability matrices alike; a zero row means that group recruited
            // nobody.
            if (sum(row) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nearest-rank percentile of sorted values, q in [0, 1].
     */
    static double percentile(double[] sorted, double q) {
        if (sorted.length == 0) {
            return Double.NaN;
        }
        // Rank ceil(q * n), clamped to 1..n. For n = 10 and q = 0.25 the rank is 3, the third
        // smallest; q = 0 gives the smallest.
        int rank = (int) Math.ceil(q * sorted.length);
        return sorted[Math.min(sorted.length, Math.max(1, rank)) - 1];
    }

    private void makeNetworkSizes() {
        int ng = this.numberOfGroups;
        double[] count = new double[ng];
        double[] total = new double[ng];
        double[] dualNumerator = new double[ng];
        double[] dualDenominator = new double[ng];
        for (int i = 0; i < this.degrees.length; i++) {
            int g = this.groupMembership[i];
            // Ungrouped respondents and missing degrees count toward no size; a group with no
            // respondents left gets 0 / 0 = NaN below.
            if (g == -1 || Double.isNaN(this.degrees[i])) {
                continue;
            }
            count[g]++;
            total[g] += this.degrees[i];
            int k = this.groupMembershipForDegree[i];
            if (k != -1) {
                // A weighted harmonic mean, each respondent weighted by its degree group's
                // recruitment component. Degrees 2 and 4 with weights 1 and 3 give (1 + 3) / (1/2
                // + 3/4) = 3.2. Respondents without a degree group count in the plain mean but not
                // here.
                dualNumerator[g] += this.recruitmentComponentForDegree[k];
                dualDenominator[g] += this.recruitmentComponentForDegree[k] / this.degrees[i];
            }
        }
        this.unadjustedAvgNetSizes = new double[ng];
        this.avgNetSizes = multiplicitySizes(this.groupMembership, this.degrees, ng);
        this.dualAvgNetSizes = new double[ng];
        for (int x = 0; x < ng; x++) {
            // The plain arithmetic mean of the group's degrees.
            this.unadjustedAvgNetSizes[x] = total[x] / count[x];
            this.dualAvgNetSizes[x] = dualNumerator[x] / dualDenominator[x];
        }
    }

    /**
     * The network sizes the estimators use: dual component or multiplicity.
     */
    private double[] adjustedSizes() {
        // Returns the stored array itself, not a copy.
        return (this.opt.adjustmentOption == DUAL_COMPONENT) ? this.dualAvgNetSizes : this.avgNetSizes;
    }

    /**
     * Mean network size of each group by multiplicity: count / sum of 1/d over the valid degrees.
     */
    static double[] multiplicitySizes(int[] groups, double[] degrees, int ng) {
        double[] count = new double[ng];
        double[] inverse = new double[ng];
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != -1 && !Double.isNaN(degrees[i])) {
                count[groups[i]]++;
                inverse[groups[i]] += 1 / degrees[i];
            }
        }
        for (int x = 0; x < ng; x++) {
            // A harmonic mean: degrees 2 and 4 give 2 / (0.5 + 0.25) = 2.67, against an arithmetic
            // mean of 3. A group with no valid degree gives 0 / 0 = NaN.
            count[x] /= inverse[x];
        }
        return count;
    }

    // ---------------------------------------------------------------- estimators

    private void makeWeightsAndHomophily(double[] sizes) {
        int ng = this.numberOfGroups;
        double[] p = this.estPopProp;
        double[][] s = this.transitionProbabilities;
        this.populationWeights = new double[ng];
        this.recruitmentComponent = new double[ng];
        this.degreeComponent = new double[ng];
        this.homophily = new double[ng];
        this.affiliationMatrix = new double[ng][ng];
        this.affiliationHomophily = new double[ng];
        this.degreeHomophily = new double[ng];
        double degreeTotal = 0;
        for (int z = 0; z < ng; z++) {
            // The sum of P_z D_z over the groups, the denominator of each group's share of all
            // ties.
            degreeTotal += p[z] * sizes[z];
        }
        for (int x = 0; x < ng; x++) {
            // The weight P / sample share equals recruitmentComponent times degreeComponent, since
            // (E / s)(P / E) = P / s.
            this.populationWeights[x] = p[x] / this.samplePopulationProportions[x];
            this.recruitmentComponent[x] = this.equil[x] / this.samplePopulationProportions[x];
            this.degreeComponent[x] = p[x] / this.equil[x];
            this.homophily[x] = piecewise(p[x], s[x][x]);
            double affiliationTotal = 0;
            for (int z = 0; z < ng; z++) {
                // Row x of S is divided column by column by the network sizes and then
                // renormalised, so each affiliation row sums to 1.
                affiliationTotal += s[x][z] / sizes[z];
            }
            for (int y = 0; y < ng; y++) {
                this.affiliationMatrix[x][y] = (s[x][y] / sizes[y]) / affiliationTotal;
            }
            this.affiliationHomophily[x] = piecewise(p[x], this.affiliationMatrix[x][x]);
            // Group x's share of all ties, P_x D_x / sum P_z D_z, is compared with P_x on the
            // piecewise scale.
            this.degreeHomophily[x] = piecewise(p[x], p[x] * sizes[x] / degreeTotal);
        }
    }

    /**
     * Homophily on the scale of OutputFormatter.calcHa: (p - e) / (p - 1) when e >= p, else e / p
     * - 1.
     */
    static double piecewise(double p, double e) {
        // With p = 0.2: e = 0.5 gives -0.3 / -0.8 = 0.375, e = 0.1 gives -0.5, e = p gives 0, e =
        // 1 gives 1, and e = 0 gives -1. With p = 1 and e = 1 the result is 0 / 0 = NaN.
        return (e >= p) ? (p - e) / (p - 1) : e / p - 1;
    }

    /**
     * Rows normalised to sum 1; a row that sums to 0 stays 0.
     */
    static double[][] transitions(double[][] counts) {
        double[][] out = new double[counts.length][];
        for (int x = 0; x < counts.length; x++) {
            double rowSum = sum(counts[x]);
            out[x] = new double[counts[x].length];
            // The row [2, 6] becomes [0.25, 0.75]. A zero row skips the loop and stays all 0,
            // which hasEmptyRow later detects.
            for (int y = 0; y < counts[x].length && rowSum > 0; y++) {
                out[x][y] = counts[x][y] / rowSum;
            }
        }
        return out;
    }

    /**
     * The equilibrium E of the transition matrix: E S = E, sum E = 1. NaN when a row is empty or
     * the equilibrium is not unique.
     */
    static double[] equilibrium(double[][] s) {
        int n = s.length;
        // A row with no outgoing probability cannot take part in E S = E.
        if (hasEmptyRow(s)) {
            return nan(n);
        }
        double[][] a = new double[n][n];
        double[] b = new double[n];
        for (int x = 0; x < n; x++) {
            for (int y = 0; y < n; y++) {
                // Transposes S - I, so that row y of a is the equation sum_x E_x S[x][y] - E_y =
                // 0.
                a[y][x] = s[x][y] - (x == y ? 1 : 0);
            }
        }
        if (n > 0) {
            // Each row of S sums to 1, so the n balance equations are dependent and the last is
            // replaced by sum E = 1. For S = [[0.5, 0.5], [0.25, 0.75]] this leaves -0.5 E0 + 0.25
            // E1 = 0 and E0 + E1 = 1, so E = (1/3, 2/3).
            Arrays.fill(a[n - 1], 1);
            b[n - 1] = 1;
        }
        return solve(a, b);
    }

    /**
     * Least squares solution of P_x D_x S[x][y] = P_y D_y S[y][x] for every pair x < y, with
     * sum P = 1 held exactly (through a Lagrange multiplier).
     */
    static double[] leastSquares(double[][] s, double[] sizes) {
        int n = s.length;
        // Bordered normal equations: the top-left n by n block is 2 A^T A, the last row and column
        // hold the constraint, and the extra unknown is the Lagrange multiplier.
        double[][] kkt = new double[n + 1][n + 1];
        double[] rhs = new double[n + 1];
        for (int x = 0; x < n; x++) {
            for (int y = x + 1; y < n; y++) {
                double[] row = new double[n];
                // The residual row for the pair (x, y) is D_x S[x][y] P_x - D_y S[y][x] P_y.
                row[x] = sizes[x] * s[x][y];
                row[y] = -sizes[y] * s[y][x];
                for (int u = 0; u < n; u++) {
                    for (int v = 0; v < n; v++) {
                        // Adds the outer product of the row, building 2 A^T A one pair at a time.
                        kkt[u][v] += 2 * row[u] * row[v];
                    }
                }
            }
            // The constraint column and row for sum P = 1 pair with rhs[n] = 1; every other
            // right-hand entry stays 0. With one group the system gives P = 1.
            kkt[x][n] = 1;
            kkt[n][x] = 1;
        }
        rhs[n] = 1;
        // Drops the multiplier. With two groups P0 = D1 S10 / (D0 S01 + D1 S10); for D = (10, 20),
        // S01 = 0.4 and S10 = 0.2 that is 4 / 8 = 0.5.
        return Arrays.copyOf(solve(kkt, rhs), n);
    }

    /**
     * DA[x][y] = E_x S[x][y] N, with N the number of recruitments.
     */
    static double[][] demographicallyAdjusted(double[][] s, double[] equil, double[][] recMat) {
        double total = 0;
        for (double[] row : recMat) {
            total += sum(row);
        }
        double[][] out = new double[s.length][s.length];
        for (int x = 0; x < s.length; x++) {
            for (int y = 0; y < s.length; y++) {
                // When row x of S is non-empty, row x of the result sums to E_x N.
                out[x][y] = equil[x] * s[x][y] * total;
            }
        }
        return out;
    }

    /**
     * Averages each off-diagonal pair of cells, so that recruitment between two groups is equal
     * both ways.
     */
    static double[][] smoothed(double[][] adjusted) {
        double[][] out = new double[adjusted.length][adjusted.length];
        for (int x = 0; x < adjusted.length; x++) {
            for (int y = 0; y < adjusted.length; y++) {
                // The diagonal is kept and each off-diagonal pair becomes its mean, so the result
                // is symmetric.
                out[x][y] = (x == y) ? adjusted[x][x] : (adjusted[x][y] + adjusted[y][x]) / 2;
            }
        }
        return out;
    }

    /**
     * P_x proportional to the smoothed recruitments of group x divided by its network size.
     */
    static double[] smoothedProportions(double[][] smoothed, double[] sizes) {
        double[] out = new double[smoothed.length];
        for (int x = 0; x < smoothed.length; x++) {
            // Row sums over network size, then normalised: row sums 6 and 4 with sizes 2 and 4
            // give 3 and 1, so P = (0.75, 0.25).
            out[x] = sum(smoothed[x]) / sizes[x];
        }
        return normalize(out);
    }

    /**
     * Gaussian elimination with partial pivoting; NaN when the system is singular.
     */
    private static double[] solve(double[][] a, double[] b) {
        int n = b.length;
        double[][] m = new double[n][];
        for (int r = 0; r < n; r++) {
            // Works on an augmented copy, leaving a and b unchanged.
            m[r] = Arrays.copyOf(a[r], n + 1);
            m[r][n] = b[r];
        }
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(m[r][c]) > Math.abs(m[pivot][c])) {
                    pivot = r;
                }
            }
            // Written as a negated comparison so that a NaN pivot also returns NaN, like a
            // near-zero one.
            if (!(Math.abs(m[pivot][c]) > 1e-12)) {
                return nan(n);
            }
            double[] tmp = m[c];
            m[c] = m[pivot];
            m[pivot] = tmp;
            // Column c is eliminated from every other row, above and below, so the matrix ends up
            // diagonal (Gauss-Jordan).
            for (int r = 0; r < n; r++) {
                if (r != c) {
                    double f = m[r][c] / m[c][c];
                    for (int k = c; k <= n; k++) {
                        m[r][k] -= f * m[c][k];
                    }
                }
            }
        }
        double[] x = new double[n];
        for (int r = 0; r < n; r++) {
            // Only the diagonal remains, so each unknown is its right-hand side over its pivot.
            x[r] = m[r][n] / m[r][r];
        }
        return x;
    }

    private static double[] nan(int n) {
        double[] out = new double[n];
        Arrays.fill(out, Double.NaN);
        return out;
    }

    private static double sum(double[] values) {
        double total = 0;
        for (double value : values) {
            total += value;
        }
        return total;
    }

    private static double[] normalize(double[] values) {
        // A total of 0 gives 0 / 0 = NaN in every entry.
        double total = sum(values);
        double[] out = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] / total;
        }
        return out;
    }

    private static double[] columnSums(double[][] mat) {
        // Sized by the row count, so the matrix must be square.
        double[] out = new double[mat.length];
        for (double[] row : mat) {
            for (int y = 0; y < row.length; y++) {
                out[y] += row[y];
            }
        }
        return out;
    }

    private static double[] toDouble(int[] values) {
        double[] out = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i];
        }
        return out;
    }

    // ---------------------------------------------------------------- getters

    public RdsOptions getOpt() {
        return this.opt;
    }

    public RdsDataFile getRdsDataFile() {
        return this.opt.rdsDataFile;
    }

    public BoundArray[] getDataBounds() {
        return this.dataBounds;
    }

    public int getNumberOfGroups() {
        return this.numberOfGroups;
    }

    public int getNumDataPoints() {
        // Counts the variables of the partition, that is the length of dataBounds.
        return this.dataBounds.length;
    }

    /**
     * The Bound index of each variable for a group, variable 0 first.
     */
    public int[] reverseCoord(int group) {
        // Reverses the encoding in makeGroups, peeling off the last variable first. With Bound
        // counts 2 and 3, group 5 gives 5 % 3 = 2, then 1 % 2 = 1, so (1, 2).
        int[] coord = new int[this.dataBounds.length];
        for (int j = coord.length - 1; j >= 0; j--) {
            coord[j] = group % this.dataBounds[j].size;
            group /= this.dataBounds[j].size;
        }
        return coord;
    }

    public int[] getGroupMembershipArray() {
        return this.groupMembership;
    }

    public int[] getGroupMembershipArrayForDegree() {
        return this.groupMembershipForDegree;
    }

    public CutOutlierObject getCutOutlierObject() {
        return this.cutOutlierObject;
    }

    /**
     * The degree mean cell size used, when it had to be raised from the one asked for; else null.
     */
    public String getAdjustedDegreeMeanCellSize() {
        return this.adjustedDegreeMeanCellSize;
    }

    public int[] getSamplePopulationSizes() {
        return this.samplePopulationSizes;
    }

    public double[] getSamplePopulationProportions() {
        return this.samplePopulationProportions;
    }

    public int[] getInitialRecruits() {
        return this.initialRecruits;
    }

    public double[] getDistributionOfRecruits() {
        return this.distributionOfRecruits;
    }

    public double[][] getRecMat() {
        // Like the other getters, returns the stored array, so writes through it change this
        // analysis.
        return this.recMat;
    }

    /**
     * True when there are groups and every group recruited someone.
     */
    public boolean getValidRecMat() {
        return this.validRecMat;
    }

    public double[][] getTransitionProbabilities() {
        return this.transitionProbabilities;
    }

    public double[] getEquil() {
        return this.equil;
    }

    public double[] getRecruitmentProportions() {
        return this.recruitmentProportions;
    }

    public double[] getUnadjustedAvgNetSizes() {
        return this.unadjustedAvgNetSizes;
    }

    public double[] getAvgNetSizes() {
        return this.avgNetSizes;
    }

    public double[] getDualAvgNetSizes() {
        return this.dualAvgNetSizes;
    }

    public double[] getRecruitmentComponentForDegree() {
        return this.recruitmentComponentForDegree;
    }

    public double[] getLLSPopProp() {
        return this.llsPopProp;
    }

    public double[][] getDemoAdjRecruitCounts() {
        return this.demoAdjRecruitCounts;
    }

    public double[][] getDSmoothedGroupCount() {
        return this.dSmoothedGroupCount;
    }

    public double[][] getDSmoothedTransProb() {
        return this.dSmoothedTransProb;
    }

    public double[] getDSmoothedPopProp() {
        return this.dSmoothedPopProp;
    }

    public double[] getEstPopProp() {
        return this.estPopProp;
    }

    public double[] getPopulationWeights() {
        return this.populationWeights;
    }

    public double[] getRecruitmentComponent() {
        return this.recruitmentComponent;
    }

    public double[] getDegreeComponent() {
        return this.degreeComponent;
    }

    public double[] getHomophily() {
        return this.homophily;
    }

    public double[][] getAffiliationMatrix() {
        return this.affiliationMatrix;
    }

    public double[] getAffiliationHomophily() {
        return this.affiliationHomophily;
    }

    public double[] getDegreeHomophily() {
        return this.degreeHomophily;
    }
}
