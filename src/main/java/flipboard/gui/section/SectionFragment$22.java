/*
 * A predicate that passes only flip messages reporting FLIPS_IDLE, boxed as a Boolean for Func1.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.FlipUtil$Message;

final class SectionFragment$22 implements rx.functions.Func1 {
    final SectionFragment fragment;

    SectionFragment$22(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object obj) {
        return Boolean.valueOf(((FlipMessage) obj).message == FlipUtil$Message.FLIPS_IDLE);
    }
}
