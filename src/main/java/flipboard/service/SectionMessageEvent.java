/*
 * Pairs a section message with its section and exposes the message as the enum, so event streams
 * can filter on it.
 */
package flipboard.service;

import flipboard.toolbox.rx.EnumHolder;

public final class SectionMessageEvent implements EnumHolder {
    public final Section$SectionMessage message;
    public final Section section;

    @Override
    public Enum getEnum() {
        return this.message;
    }

    public SectionMessageEvent(Section$SectionMessage message, Section section) {
        this.message = message;
        this.section = section;
    }
}
