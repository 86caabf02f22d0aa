package rds;

/**
 * Walks the sample composition wave by wave through the transition matrix until it lies within a
 * radius of the equilibrium.
 */
public class WavesEstimation {

    /**
     * The walk gives up at this wave when it has not converged.
     */
    static final int MAX_WAVES = 1998;

    public int numberOfWaves;
    public int limit;
    /**
     * [wave][group] composition of each wave, for waves 0 to limit.
     */
    public double[][] sampleStateHistory;

    /**
     * @param group 1-based group that holds every seed
     */
    public WavesEstimation(double[][] T, int group, double[] equil, float radius) {
        double[] start = new double[T.length];
        start[group - 1] = 1;
        estimate(T, start, equil, radius);
    }

    public WavesEstimation(double[][] T, double[] seedComposition, double[] equil, float radius) {
        estimate(T, seedComposition, equil, radius);
    }

    private void estimate(double[][] T, double[] start, double[] equil, float radius) {
        double[][] history = new double[MAX_WAVES + 1][];
        double[] state = start.clone();
        int wave = 0;
        history[0] = state;
        while (wave < MAX_WAVES && !converged(state, equil, radius)) {
            double[] next = new double[state.length];
            for (int x = 0; x < state.length; x++) {
                for (int y = 0; y < state.length; y++) {
                    next[y] += state[x] * T[x][y];
                }
            }
            state = next;
            wave++;
            history[wave] = state;
        }
        this.numberOfWaves = wave;
        this.limit = wave;
        this.sampleStateHistory = new double[wave + 1][];
        System.arraycopy(history, 0, this.sampleStateHistory, 0, wave + 1);
    }

    private static boolean converged(double[] state, double[] equil, float radius) {
        for (int x = 0; x < state.length; x++) {
            if (!(Math.abs(state[x] - equil[x]) < radius)) {
                return false;
            }
        }
        return true;
    }
}
