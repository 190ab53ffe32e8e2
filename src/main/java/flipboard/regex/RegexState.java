/*
 * Each state carries two kinds of edges: parse-time ones (empty moves, plus character-set moves
 * kept in three parallel lists) and compiled ones (a per-character map plus one default edge).
 * addClosure, collectTransitions, addTargets and addDefaultTargets read the parse-time edges while
 * compiled states are built, and those states then receive addTransition and addDefaultTransition.
 * transition reads only the compiled edges, so on a state that never got them it returns null.
 */
package flipboard.regex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A state of a TokenRegex. Before compiling, the states form a non-deterministic machine: empty
 * moves, and moves on a set of characters or on any character outside a set. Compiling
 * (RssDetailView does it) builds deterministic states from sets of those: moves on single
 * characters plus one default move for every character outside an excluded set. action is the
 * number (index + 1) of the pattern a match ending here completes, 0 for none; stateSet holds the
 * set of states this one stands for while compiling.
 */
public final class RegexState {
    /**
     * This is the state's position in the owning TokenRegex's states list, and it serves as the
     * bit number in state sets.
     */
    public final int index;
    public int action;
    public BitSet stateSet;

    private final List<RegexState> emptyMoves = new ArrayList<RegexState>();
    /**
     * moveChars, moveNegated and moveTargets are parallel lists: entry i of each describes one
     * move, so they must always grow together, as addMove makes them.
     */
    private final List<BitSet> moveChars = new ArrayList<BitSet>();
    private final List<Boolean> moveNegated = new ArrayList<Boolean>();
    private final List<RegexState> moveTargets = new ArrayList<RegexState>();

    private final Map<Integer, RegexState> transitions = new HashMap<Integer, RegexState>();
    private RegexState defaultTarget;
    private BitSet defaultExcluded;

    RegexState(int index) {
        this.index = index;
    }

    final void addEmptyMove(RegexState target) {
        emptyMoves.add(target);
    }

    /**
     * A move on any character of chars, or with negated on any character not in it.
     */
    final void addMove(BitSet chars, boolean negated, RegexState target) {
        moveChars.add(chars);
        moveNegated.add(negated);
        moveTargets.add(target);
    }

    /**
     * Adds this state and every state it reaches by empty moves.
     */
    public final void addClosure(BitSet closure) {
        // Stopping at a state already in the set keeps the walk finite on the loops that * and +
        // create, where an item's end has an empty move back to its start.
        if (closure.get(index)) {
            return;
        }
        closure.set(index);
        for (RegexState target : emptyMoves) {
            target.addClosure(closure);
        }
    }

    /**
     * A state that matters in a set: it completes a pattern or moves on characters.
     */
    public final boolean isMatchingState() {
        // A state with only empty moves and no action adds nothing that its closure targets don't
        // already give.
        return action != 0 || !moveTargets.isEmpty();
    }

    /**
     * Adds the characters this state moves on to chars, and the characters its negated moves
     * leave out to otherChars.
     */
    public final void collectTransitions(BitSet chars, BitSet otherChars) {
        // Example: moves on [ab] and on [^c] add a and b to chars, and add c to otherChars.
        for (int i = 0; i < moveTargets.size(); i++) {
            if (moveNegated.get(i)) {
                otherChars.or(moveChars.get(i));
            } else {
                chars.or(moveChars.get(i));
            }
        }
    }

    /**
     * Adds the state sets of the targets this state reaches on ch.
     */
    public final void addTargets(int ch, BitSet targets) {
        for (int i = 0; i < moveTargets.size(); i++) {
            // A plain move fires when ch is in its set, and a negated move fires when ch is not.
            // For example, a [^c] move fires on x but not on c. Each target's stateSet must
            // already be filled.
            if (moveChars.get(i).get(ch) != moveNegated.get(i)) {
                targets.or(moveTargets.get(i).stateSet);
            }
        }
    }

    /**
     * Adds the state sets of the targets this state reaches on a character no move names.
     */
    public final void addDefaultTargets(BitSet targets) {
        for (int i = 0; i < moveTargets.size(); i++) {
            // Only negated moves can fire on a character that is outside every set, and all of
            // them do, because such a character is in none of their sets.
            if (moveNegated.get(i)) {
                targets.or(moveTargets.get(i).stateSet);
            }
        }
    }

    public final void addTransition(RegexState target, int ch) {
        transitions.put(ch, target);
    }

    public final void addDefaultTransition(RegexState target, BitSet excluded) {
        defaultTarget = target;
        // Cloned so that later changes to the caller's set leave this state's default as it is.
        defaultExcluded = (BitSet) excluded.clone();
    }

    /**
     * The state a compiled state goes to on ch, or null when ch ends the match.
     */
    public final RegexState transition(int ch) {
        RegexState target = transitions.get(ch);
        // The per-character map wins. The default applies only to characters outside the excluded
        // set, so with no default, or with an excluded character, the result is null.
        if (target == null && defaultTarget != null && !defaultExcluded.get(ch)) {
            target = defaultTarget;
        }
        return target;
    }

    @Override
    public String toString() {
        // Writes the index, action, parse-time moves and compiled edges on one line, as dump
        // prints them; compiled characters are shown as chars cast from their codes.
        StringBuilder sb = new StringBuilder("state ").append(index);
        if (action != 0) {
            sb.append(" action=").append(action);
        }
        for (RegexState target : emptyMoves) {
            sb.append(" e->").append(target.index);
        }
        for (int i = 0; i < moveTargets.size(); i++) {
            sb.append(moveNegated.get(i) ? " [^" : " [").append(moveChars.get(i)).append("]->").append(moveTargets.get(i).index);
        }
        for (Map.Entry<Integer, RegexState> entry : transitions.entrySet()) {
            sb.append(" '").append((char) entry.getKey().intValue()).append("'->").append(entry.getValue().index);
        }
        if (defaultTarget != null) {
            sb.append(" default->").append(defaultTarget.index);
        }
        return sb.toString();
    }
}
