/*
 * Three outcomes of metering an article, from unrestricted to blocked.
 */
package flipboard.util;

/**
 * How much of a metered article the reader gets: all of it without counting, all of it counted
 * against the period's quota, or none once the quota is used up.
 */
public enum MeteringHelper$AccessType {
    FULL,
    COUNTED,
    NONE
}
