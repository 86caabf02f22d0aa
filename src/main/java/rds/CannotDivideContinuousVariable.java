/*
 * Runtime exception raised with the CANNOT_DIVIDE_VARIABLE message; the variable name and mean
 * cell size go to the superclass as message arguments after a null, and are also kept in fields
 * for the getters.
 */
package rds;

import edu.nornedor.rdsat.api.Messages;
import edu.nornedor.rdsat.api.RdsatRuntimeException;

public class CannotDivideContinuousVariable extends RdsatRuntimeException{
    private final String variable;
    private final double meanCellSize;

    public CannotDivideContinuousVariable(String variable, double meanCellSize) {
        super(Messages.CANNOT_DIVIDE_VARIABLE, null, variable, meanCellSize);

        this.variable = variable;
        this.meanCellSize = meanCellSize;
    }

    public String getVariable() {
        return variable;
    }

    public double getMeanCellSize() {
        return meanCellSize;
    }
}
