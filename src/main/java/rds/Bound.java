package rds;

import java.io.Serializable;

/**
 * Container for a single variable bound. Either categorical <strong>or</strong>
 * interval-based. Note that the latter value will always take precedence; if a
 * Bound's boundType is set categorical and an interval quality is evaluated, it
 * simply returns false.
 */
public class Bound implements Serializable {

    public static final int BOUND_TYPE_INTERVAL = 0;
    public static final int BOUND_TYPE_CATEGORY = 1;
    /**
     * Set to interval by every numeric or String upper/lower setter and back to category by
     * setBound. The boolean setters leave it unchanged.
     */
    private int boundType;
    private String[] categories;
    public double upperBound;
    public double lowerBound;
    /**
     * Holds the raw text given to the String setters, or "inf" once the matching boolean setter is
     * called with true.
     */
    public String upperBoundSF;
    public String lowerBoundSF;
    public boolean upperBoundBool = false;
    public boolean lowerBoundBool = false;

    /**
     * Default constructor. Categorical bound is the default.
     */
    public Bound() {
        this.upperBound = 0;
        this.lowerBound = 0;
        this.upperBoundBool = false;
        this.lowerBoundBool = false;
        // No categories are set here, so setBound must be called before belong(String) is used on
        // a fresh Bound.
        this.boundType = BOUND_TYPE_CATEGORY;
    }

    /**
     * Set the array containing valid categories for a categorical bound.
     *
     * @param cats
     */
    public void setBound(String[] cats) {
        // Cloned, so later changes to the caller's array do not alter the accepted categories.
        this.categories = cats.clone();
        this.boundType = BOUND_TYPE_CATEGORY;
    }

    /**
     * Set a single bound for a range of valid (categorical) values.
     *
     * @param category
     */
    public void setBound(String category) {
        this.categories = new String[1];
        this.categories[0] = category;
        this.boundType = BOUND_TYPE_CATEGORY;
    }

    public void setUpperBound(double arg) {
        this.upperBound = arg;
        this.boundType = BOUND_TYPE_INTERVAL;
    }

    /**
     * Only true has an effect: it marks this side as unbounded. False leaves the earlier state as
     * it was, and the bound type is never changed.
     */
    public void setUpperBound(boolean arg) {
        if (arg) {
            this.upperBoundBool = true;
            this.upperBoundSF = "inf";
        }
    }

    public void setUpperBound(String arg) {
        this.upperBoundSF = arg;
        this.boundType = BOUND_TYPE_INTERVAL;
        try {
            // Text that does not parse stores -1 as the numeric limit, while the text itself stays
            // in upperBoundSF.
            this.upperBound = Double.parseDouble(arg);
        } catch (NumberFormatException ex) {
            this.upperBound = -1;
        }
    }

    public void setLowerBound(double arg) {
        this.lowerBound = arg;
        this.boundType = BOUND_TYPE_INTERVAL;
    }

    public void setLowerBound(boolean arg) {
        if (arg) {
            this.lowerBoundBool = true;
            this.lowerBoundSF = "inf";
        }
    }

    public void setLowerBound(String arg){
        this.lowerBoundSF = arg;
        this.boundType = BOUND_TYPE_INTERVAL;
        try {
            this.lowerBound = Double.parseDouble(arg);
        } catch (NumberFormatException ex){
            this.lowerBound = -1;
        }
    }

    /**
     * Return whether a given argument is within legal bounds.
     *
     * @param value Value to test.
     * @return True if valid, false otherwise.
     */
    public boolean belong(double value) {

        // Do not allow numeric values for a categorical bound
        if (this.boundType == BOUND_TYPE_CATEGORY) {
            // Numbers are rejected here even when the categories hold numeric text.
            return false;
        }

        boolean belong = false;
        // An unbounded lower side is checked first, so when both sides are flagged only the upper
        // limit is tested. Limits are inclusive: with lower 2 and upper 5, both 2 and 5 belong.
        if (this.lowerBoundBool) {
            if (value <= this.upperBound) {
                belong = true;
            }
        } else if (this.upperBoundBool) {
            if (value >= this.lowerBound) {
                belong = true;
            }
        } else if (value >= this.lowerBound && value <= this.upperBound){
            belong = true;
        }

        return belong;
    }

    /**
     * Override of belong(double) for string values. If this is a numeric bound,
     * try to parseDouble value; fail return false on conversion failure. If
     * this is a categorical bound, return true if value is one of the
     * categories.
     *
     * @param value Value to test.
     * @return True if value is legal within bounds, false otherwise.
     */
    public boolean belong(String value) {

        // Convert incoming to double and run belong(double)
        if (this.boundType == BOUND_TYPE_INTERVAL) {
                double nvalue = -1;
                try {
                    nvalue = Double.parseDouble(value);
                } catch (NumberFormatException ex) {
                    // this absorbs illegal values, and just returns false, an
                    // illegal value is not within bounds.
                    return false;
                }
                // Numeric text is judged by the same inclusive limits as belong(double).
                return belong(nvalue);
        }

        else if (this.boundType == BOUND_TYPE_CATEGORY) {
            boolean retval = false;
            for (String categorie : this.categories) {
                // Matching ignores case, so a category "Male" accepts "male".
                if (categorie.compareToIgnoreCase(value) == 0) {
                    retval = true;
                }
            }
            return retval;
        }

        // Default bound: all values are valid
        else {
            return true;
        }
    }

    public String[] getCategories() {
        return this.categories;
    }

    public int getBoundType() {
        return this.boundType;
    }
}
