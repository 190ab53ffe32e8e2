/*
 * Holds a key and a label. As an EnumHolder it always returns null from getEnum.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.EnumHolder;

public final class SectionKeyProvider implements EnumHolder<Enum> {
    String key, label;

    public SectionKeyProvider(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public Enum getEnum() {
        return null;
    }
}
