/*
 * Names the hint choices as enum constants, where none means that no hint is shown.
 */
package flipboard.gui.section;

/**
 * The hint shown once the first pages of a section are in: none, a "flip for more" message, or a
 * "flip or tap" message.
 */
public enum SectionFragment$FLipHintType {
    none, flipToast, flipOrTapToast
}
