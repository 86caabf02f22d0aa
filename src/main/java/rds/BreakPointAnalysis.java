package rds;

/**
 * Class for getting the breakpoint diagnostics. (i.e. the plot of the output
 * from an RdsPartitionAnalysis run in function of different breakpoints.)
 */
public class BreakPointAnalysis {

    RdsOptions opt;
    public double lowerBound;
    public double increment;
    public double difference;
    /**
     * Each result array has row 0 and row 1, holding element 0 and element 1 of the matching
     * RdsPartitionAnalysis result. There is one column per breakpoint.
     */
    private double[][] pprop;
    private double[][] dspopprop;
    private double[][] ansizes;
    private double[][] unansizes;
    private double[][] homophily;
    public int numAnalyses;

    /**
     * Default constructor for BreakPointAnalysis instance. Performs standard
     * breakpoint analysis on population and network size variables.
     *
     * @param opt RdsOptions instance containing parsed user input.
     */
    public BreakPointAnalysis(RdsOptions opt) {
        initialize(opt, opt.lb, opt.ub, opt.step);
    }

    public BreakPointAnalysis(RdsOptions opt, double lb, double ub, double step) {
        initialize(opt, lb, ub, step);
    }

    private void initialize(RdsOptions opt, double lb, double ub, double step) {
        this.increment = step;
        this.lowerBound = lb;
        this.difference = ub - lb;
        // The count includes both ends: lb 0, ub 1 and step 0.25 give floor(4) + 1 = 5 analyses.
        // A quotient just below a whole number by rounding, such as 0.7 / 0.1 = 6.999..., counts
        // as that number. Step must be positive.
        int numsteps = ((int) Math.floor(this.difference / this.increment + 1e-6)) + 1;
        this.numAnalyses = numsteps;
        this.pprop = new double[2][numsteps];
        this.dspopprop = new double[2][numsteps];
        this.ansizes = new double[2][numsteps];
        this.unansizes = new double[2][numsteps];
        this.homophily = new double[2][numsteps];

        // Replaces the caller's breakpoint setting. After construction, opt holds a single
        // breakpoint equal to the last one analysed.
        opt.breakPoint = new double[1];
        double d = 0;
        int index = 0;
        // Each breakpoint is lb plus a whole number of steps, so summed rounding errors cannot
        // add or drop an analysis.
        for (d = lb; index < numsteps; d = lb + index * increment) {
            opt.breakPoint[0] = d;
            // A full partition analysis runs for every breakpoint, so the cost grows with
            // numAnalyses.
            RdsPartitionAnalysis rdspa = new RdsPartitionAnalysis(opt);
            this.pprop[0][index] = rdspa.getLLSPopProp()[0];
            this.pprop[1][index] = rdspa.getLLSPopProp()[1];
            this.dspopprop[0][index] = rdspa.getDSmoothedPopProp()[0];
            this.dspopprop[1][index] = rdspa.getDSmoothedPopProp()[1];
            this.ansizes[0][index] = rdspa.getAvgNetSizes()[0];
            this.ansizes[1][index] = rdspa.getAvgNetSizes()[1];
            this.unansizes[0][index] = rdspa.getUnadjustedAvgNetSizes()[0];
            this.unansizes[1][index] = rdspa.getUnadjustedAvgNetSizes()[1];
            this.homophily[0][index] = rdspa.getHomophily()[0];
            this.homophily[1][index] = rdspa.getHomophily()[1];
            index++;
        }
    }

    public double[][] getPProp() {
        return this.pprop;
    }

    public double[][] getANSizes() {
        return this.ansizes;
    }

    public double[][] getUnANSizes() {
        return this.unansizes;
    }

    public double[][] getDSPopProp() {
        return this.dspopprop;
    }

    public double[][] getHomophily() {
        return this.homophily;
    }
}
