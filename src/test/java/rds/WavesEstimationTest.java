/*
 * Checks that a WavesEstimation on a two-state matrix that swaps states each step stops at wave
 * 1998, with 1999 history rows, the last row's first entry being 1.
 */
package rds;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WavesEstimationTest {

    @Test
    public void walkThatNeverConvergesStopsAtWave1998() {
        WavesEstimation we = new WavesEstimation(new double[][]{{0, 1}, {1, 0}}, 1, new double[]{0.5, 0.5}, 0.1f);
        assertEquals(1998, we.numberOfWaves);
        assertEquals(1998, we.limit);
        assertEquals(1999, we.sampleStateHistory.length);
        assertEquals(1, we.sampleStateHistory[1998][0], 0);
    }
}
