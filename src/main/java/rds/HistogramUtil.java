package rds;

import java.util.Arrays;

/**
 * Class for computing the necessary values for a frequency plot.
 */
public class HistogramUtil {

    /**
     * This is public and non-final, so changing it alters the bin count of every later
     * one-argument call.
     */
    public static int STANDARD_BINS = 1000;

    /**
     * Return the frequency values for each bin. The first bin of the frequency
     * bins will be for 0 and the last for the max possible value. Default
     * method uses the STANDARD_BINS number of bins in the frequency plot.
     *
     * @param pdata the observations for which to make the plot.
     * @return the values of the frequency plot.
     */
    public static double[] calculateFrequencyBins(double[] pdata) {
        return calculateFrequencyBins(STANDARD_BINS, pdata);
    }

    /**
     * Return the frequency values for each bin. The first bin of the frequency
     * bins will be for 0 and the last for the max possible value.
     *
     * @param maxBin the maximum number of bins to use in the frequency plot.
     * @param pdata the observations for which to make the plot.
     * @return the values of the frequency plot.
     */
    public static double[] calculateFrequencyBins(int maxBin, double[] pdata) {
        // Sorts the caller's array in place.
        Arrays.sort(pdata);
        double min = 0;
        double max = 1;
        double difference = max - min;
        double[] freqbins = new double[maxBin + 1];
        for (int ind = 0; ind < pdata.length; ind++) {
            // Values are placed on a fixed 0..1 range. With maxBin 1000, 0.2345 goes to bin 234
            // and exactly 1 goes to bin 1000, which is why there are maxBin + 1 bins.
            int coord = (int) Math.floor(maxBin * ((pdata[ind] - min) / difference));

            // Values below 0 are counted in the first bin and values above 1 in the last.
            freqbins[Math.max(Math.min(coord, freqbins.length - 1), 0)] += 1;
        }
        return freqbins;
    }
}
