/*
 * Three constants with no fields: ALL, PEOPLE, TOPICS, in ordinal order.
 */
package flipboard.gui.personal;

/**
 * Which of the user's sections a TocDrawerListFragment lists.
 */
public enum TocDrawerListFragment$Filter {
    ALL,
    PEOPLE,
    TOPICS
}
