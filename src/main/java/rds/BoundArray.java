package rds;

import java.io.Serializable;

/**
 * Container class for an array of Bound instances.
 */
public class BoundArray implements Serializable {

    public int size;
    Bound[] boundArray;

    /**
     * Default constructor.
     *
     * @param s Size of the desired Array.
     */
    public BoundArray(int s) {
        // Each slot gets its own default categorical Bound, so no slot starts out null.
        this.size = s;
        this.boundArray = new Bound[s];

        int index = 0;
        for (index = 0; index < s; index++) {
            this.boundArray[index] = new Bound();
        }
    }

    /**
     * Set the size of this BoundArray. Destructive to data contained therein if
     * shrinking size.
     *
     * @param s Size of this BoundArray.
     */
    public void setSize(int s) {
        this.size = s;
        Bound[] dump = this.boundArray;
        int index = 0;

        // Copy over elements of old array
        for (index = 0; index < dump.length; index++) {
            dump[index] = this.boundArray[index];
        }

        // Resize
        this.boundArray = new Bound[s];

        // Copy elements back over, dropping those beyond the new size
        for (index = 0; index < Math.min(dump.length, s); index++) {
            this.boundArray[index] = dump[index];
        }
    }

    /**
     * Set a Bound at a given index.
     *
     * @param ind Index to set Bound at.
     * @param b Value to set this Bound to.
     */
    public void setBound(int ind, Bound b) {
        // Stores the given instance itself, so later changes to b show up in this array.
        this.boundArray[ind] = b;
    }

    /**
     * Get the Bound at a given index.
     *
     * @param ind Index of Bound to get.
     * @return Requested Bound.
     */
    public Bound getBound(int ind) {
        return this.boundArray[ind];
    }
}
