/*
 * A predicate that passes only flip messages marked FLIP_WILL_COMPLETE, boxed as a Boolean; any
 * other message yields false.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.FlipUtil$Message;

final class SectionFragment$18 implements rx.functions.Func1 {
    final SectionFragment fragment;

    SectionFragment$18(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object obj) {
        return Boolean.valueOf(((FlipMessage) obj).message == FlipUtil$Message.FLIP_WILL_COMPLETE);
    }
}
