package rds;

import java.io.Serializable;

/**
 * Quick container class for holding information about a cut-outlier test.
 */
public class CutOutlierObject implements Serializable{

    /**
     * Both values start at 0 until a caller assigns them.
     */
    public double maxSize;
    public double minSize;

    public CutOutlierObject(){}


}
