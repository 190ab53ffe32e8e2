package flipboard.service;

/**
 * Something stored as a row of a database table, whose metadata LazyMetadata loads on demand.
 */
public interface Feedable {
    /** The row id in the table. */
    int getSectionId();

    /** The name of the table the row is in. */
    String getSourceType();
}
