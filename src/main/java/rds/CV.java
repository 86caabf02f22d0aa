/*
 * Maps a significance level to a stored critical value through a fixed table. The static block
 * fills slots 1 to 100 once, when the class loads. alphaToCV turns alpha into a slot by counting
 * thousandths, clamps that slot to the filled range and returns its entry. Nothing writes to the
 * table after loading, so callers need no setup before calling alphaToCV.
 */
package rds;

/**
 * Lookup table class for critical alpha values.
 */
public class CV {

    /**
     * Holds 101 slots, but slot 0 is never filled and stays 0.0; the clamp in alphaToCV keeps it
     * out of reach, so every lookup lands on a filled entry.
     */
    private static final double[] CV = new double[101];
    static {
        CV[100] = 1.644853627;
        CV[99] = 1.649721064;
        CV[98] = 1.654627902;
        CV[97] = 1.659574906;
        CV[96] = 1.664562861;
        CV[95] = 1.669592577;
        CV[94] = 1.674664889;
        CV[93] = 1.679780657;
        CV[92] = 1.684940768;
        CV[91] = 1.690146138;
        CV[90] = 1.695397710;
        CV[89] = 1.700696461;
        CV[88] = 1.706043397;
        CV[87] = 1.711439558;
        CV[86] = 1.716886018;
        CV[85] = 1.722383890;
        CV[84] = 1.727934322;
        CV[83] = 1.733538504;
        CV[82] = 1.739197665;
        CV[81] = 1.744913081;
        CV[80] = 1.750686071;
        CV[79] = 1.756518004;
        CV[78] = 1.762410298;
        CV[77] = 1.768364424;
        CV[76] = 1.774381910;
        CV[75] = 1.780464342;
        CV[74] = 1.786613365;
        CV[73] = 1.792830694;
        CV[72] = 1.799118107;
        CV[71] = 1.805477457;
        CV[70] = 1.811910673;
        CV[69] = 1.818419763;
        CV[68] = 1.825006821;
        CV[67] = 1.831674030;
        CV[66] = 1.838423669;
        CV[65] = 1.845258117;
        CV[64] = 1.852179859;
        CV[63] = 1.859191494;
        CV[62] = 1.866295743;
        CV[61] = 1.873495453;
        CV[60] = 1.880793608;
        CV[59] = 1.888193337;
        CV[58] = 1.895697924;
        CV[57] = 1.903310819;
        CV[56] = 1.911035648;
        CV[55] = 1.918876226;
        CV[54] = 1.926836573;
        CV[53] = 1.934920925;
        CV[52] = 1.943133751;
        CV[51] = 1.951479773;
        CV[50] = 1.959963985;
        CV[49] = 1.968591669;
        CV[48] = 1.977368428;
        CV[47] = 1.986300204;
        CV[46] = 1.995393310;
        CV[45] = 2.004654462;
        CV[44] = 2.014090812;
        CV[43] = 2.023709991;
        CV[42] = 2.033520149;
        CV[41] = 2.043530007;
        CV[40] = 2.053748911;
        CV[39] = 2.064186890;
        CV[38] = 2.074854734;
        CV[37] = 2.085764065;
        CV[36] = 2.096927429;
        CV[35] = 2.108358399;
        CV[34] = 2.120071690;
        CV[33] = 2.132083291;
        CV[32] = 2.144410621;
        CV[31] = 2.157072704;
        CV[30] = 2.170090378;
        CV[29] = 2.183486528;
        CV[28] = 2.197286377;
        CV[27] = 2.211517809;
        CV[26] = 2.226211769;
        CV[25] = 2.241402728;
        CV[24] = 2.257129244;
        CV[23] = 2.273434651;
        CV[22] = 2.290367878;
        CV[21] = 2.307984475;
        CV[20] = 2.326347874;
        CV[19] = 2.345530971;
        CV[18] = 2.365618127;
        CV[17] = 2.386707734;
        CV[16] = 2.408915546;
        CV[15] = 2.432379059;
        CV[14] = 2.457263390;
        CV[13] = 2.483769293;
        CV[12] = 2.512144328;
        CV[11] = 2.542698819;
        CV[10] = 2.575829304;
        CV[9] = 2.612054141;
        CV[8] = 2.652069808;
        CV[7] = 2.696844261;
        CV[6] = 2.747781385;
        CV[5] = 2.807033768;
        CV[4] = 2.878161739;
        CV[3] = 2.967737925;
        CV[2] = 3.090232306;
        CV[1] = 3.290526731;
    }

    /**
     * Return the double value of the critical alpha that corresponds to a given
     * propability.
     *
     * @param alpha Alpha for which to get critical value.
     * @return Critical value as double.
     */
    public static double alphaToCV(double alpha) {
        // Alpha is read in steps of 0.001: alpha 0.05 gives index 50 and 1.959963985. The cast
        // truncates, so 0.0505 also gives index 50. Multiplying by 1000 gives each step exactly,
        // so 0.051 gives index 51.
        int index = (int) (alpha * 1000);
        // Alpha under 0.001, zero, negative or NaN (whose cast gives 0) maps to slot 1 and
        // 3.290526731; a larger alpha such as 0.2 gives index 200, which is clamped to 100 and
        // returns 1.644853627.
        index = Math.min(100, Math.max(1, index));
        // Each call prints the chosen index to standard output before the lookup, so callers in a
        // loop write one line per call.
        System.out.println("Index: " + index);
        return CV[index];
    }
}
