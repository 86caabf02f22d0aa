package rds;

/**
 * Thrown by the bootstrap when too many resamples had to be drawn again to give a confidence
 * interval.
 */
public class ActivationException extends Exception {

    public ActivationException(String message) {
        super(message);
    }
}
