/*
 * Reports a prevalence estimate from a ratio over chosen groups of a partition analysis. The
 * constructor converts the caller's display-order group indices to internal indices with the
 * inherited mapping, then builds one RdsRatioAnalysis that both table methods read.
 */
package edu.nornedor.rdsat.api.impl;

import edu.nornedor.rdsat.api.output.IPrevalence;
import edu.nornedor.rdsat.api.output.ResultsTable;

import rds.RdsError;
import rds.RdsOptions;
import rds.RdsPartitionAnalysis;
import rds.RdsRatioAnalysis;

public class PrevalenceImpl extends EstimationHelper implements IPrevalence {

    final int[] numerator;
    final int[] denominator;

    final RdsRatioAnalysis rdsra;

    PrevalenceImpl(RdsPartitionAnalysis rdspa, RdsError rdsE, RdsOptions rdsOpts, int[] numerator, int[] denominator) {
        super(rdspa, rdsE, rdsOpts);
        this.numerator = numerator;
        this.denominator = denominator;

        // Overwrites the passed arrays in place; the indices are 0-based display positions, e.g.
        // mapping {2,0,1} turns numerator {0,1} into {2,0}, so both fields end up holding internal
        // indices.
        for (int i = 0; i < numerator.length; i++) {
            numerator[i] = mapping[numerator[i]];
        }
        for (int i = 0; i < denominator.length; i++) {
            denominator[i] = mapping[denominator[i]];
        }

        rdsra = new RdsRatioAnalysis(this.rdsE, numerator, denominator);
    }

    @Override
    public ResultsTable getPrevalenceData() {
        // A single row with three columns: the estimate, then its lower and upper bound.
        double[][] m1 = new double[1][];
        m1[0] = new double[3];
        m1[0][0] = rdsra.getPrevalence();
        m1[0][1] = rdsra.getLowerBound();
        m1[0][2] = rdsra.getUpperBound();

        String[] labels2 = {"Prevalence", "Lower Bound", "Upper Bound"};
        String[] labels1 = {"Ratio Estimator"};

        return makeMatrix(m1, "Prevalence Data", labels1, labels2, ORDER_NONE, null);
    }

    @Override
    public ResultsTable getRatioComposition() {
        String[] labels1 = {"Numerator", "Denominator"};
        String[] labels2 = {"Ratio Composition"};

        String numerator = makeXator(rdsra.getNumeratorGroups());
        String denominator = makeXator(rdsra.getDenominatorGroups());

        String[][] m2 = new String[2][1];
        m2[0][0] = numerator;
        m2[1][0] = denominator;

        DynaResultsTable table = new DynaResultsTable();
        makeMatrix(table, m2, null, labels1, labels2, ORDER_NONE, null);
        return table;
    }

}
