/*
 * Two event kinds for a section's message stream, with no data of their own.
 */
package flipboard.service;

/**
 * Events on a section's message stream: its meta changed (saved in the background), or its
 * contributors were reloaded.
 */
public enum Section$SectionMessage {
    META_MODIFIED, CONTRIBUTORS_UPDATED
}
