/*
 * Lists the search modes; each one selects how results are requested and read.
 */
package flipboard.service;

/**
 * Kinds of section search: FULL streams every result item, MEDIUM asks for the "medium" category
 * set, MEDIUM2 and MORE read categories in one block, MORE fetching more of a category shown.
 */
public enum Flap$SearchType {
    FULL, MEDIUM, MEDIUM2, MORE
}
