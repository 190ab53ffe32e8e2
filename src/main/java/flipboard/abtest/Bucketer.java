package flipboard.abtest;

/**
 * Determines if a user falls in the specified groups for a given experiment.
 */
public final class Bucketer {
    /**
     * Maps the hash of the experiment id followed by the user id to a bucket from 1 to
     * partitionSize, and checks it against the inclusive range lowerBound to upperBound.
     */
    public static boolean isInBucket(Integer experimentId, String appUserID, int partitionSize, int lowerBound, int upperBound) {
        double SCALE = 2147483647.0d;
        // Math.abs after the division keeps the scaled value in 0 to 1; a hash of 1073741823 with
        // size 100 gives bucket 50. Integer.MIN_VALUE scales slightly above 1 and yields
        // partitionSize + 1, which lies outside every valid range.
        int bucket = ((int) (Math.abs(((double) MurmurHash.hash(Integer.toString(experimentId) + appUserID)) / SCALE) * ((double) partitionSize))) + 1;
        // A range extending beyond partitionSize never matches.
        return (bucket < lowerBound || bucket > upperBound || upperBound > partitionSize) ? false : true;
    }
}
