/*
 * An EnumHolder that carries no enum: getEnum always returns null.
 */
package flipboard.util;

import flipboard.toolbox.rx.EnumHolder;

final class EmptyEnumSupplier implements EnumHolder<Enum> {
    @Override
    public final Enum getEnum() {
        return null;
    }
}
