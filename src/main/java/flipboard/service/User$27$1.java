/*
 * State change that User$27 passes to syncUserState to move one section within user.sections.
 */
package flipboard.service;

final class User$27$1 implements StateChanger {
    final User$27 move;

    User$27$1(User$27 move) {
        this.move = move;
    }

    @Override
    public final boolean apply() {
        boolean moved;
        // fromIndex must name an existing section, and toIndex may equal the size to append. With
        // 4 sections, a move from 1 to 4 passes and one from 4 to 1 does not.
        if (move.fromIndex < move.user.sections.size() && move.toIndex <= move.user.sections.size()) {
            Section section = move.user.sections.remove(move.fromIndex);
            // After the removal the list is one shorter, so toIndex is clamped: moving 1 to 4
            // among four sections inserts at 3, the end.
            move.user.sections.add(Math.min(move.toIndex, move.user.sections.size()), section);
            // Renumbers every position to the new order, announces the change and queues the
            // position writes.
            move.user.moveSections(move.user.sections, true);
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }
}
