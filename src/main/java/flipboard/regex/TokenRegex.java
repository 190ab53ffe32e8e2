/*
 * Parses each pattern into a fragment, a start and an end state joined by moves, links the
 * fragment's start from state 0, and marks its end with the pattern's number. All states live in
 * one states list, which the nested Parser grows through newState, so every index keeps matching
 * its list position. Once compiled is true, addPattern refuses further patterns.
 */
package flipboard.regex;

import flipboard.util.Log;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * A set of patterns, each yielding a token, matched together by one state machine. Patterns are
 * added first (state 0 is the start, with an empty move to each pattern); then the states are
 * compiled into a deterministic machine (RssDetailView does it) and TokenMatcher runs it.
 * <p>
 * Pattern syntax: characters stand for themselves ('{' and '}' too); ( ) groups, | separates
 * alternatives, * + ? repeat, . is any character, [abc] [a-z] [^abc] are character classes,
 * \ takes the next character literally and $ is the end of the text.
 */
public final class TokenRegex {
    /**
     * Stands for the end of the text in a pattern ($).
     */
    public static final int END = 2;

    public ArrayList<RegexState> states = new ArrayList<RegexState>();
    public final ArrayList<RegexPattern> patterns = new ArrayList<RegexPattern>();
    public boolean compiled;

    public TokenRegex() {
        newState();
    }

    /**
     * Gives each state its list position as its index; state sets and dump both rely on that.
     */
    public final RegexState newState() {
        RegexState state = new RegexState(states.size());
        states.add(state);
        return state;
    }

    /**
     * Adds a pattern; a match of it yields token. Where two patterns match the same text, the one
     * added first wins.
     */
    public final void addPattern(String pattern, int token) {
        if (compiled) {
            throw new IllegalStateException("Regex already compiled");
        }
        patterns.add(new RegexPattern(pattern, token));
        Parser parser = new Parser(pattern);
        // Parses the whole pattern as one alternation, which stops early only at a character it
        // cannot take. The check below turns that into an error: for "a)b" parsing stops at the ).
        RegexState[] fragment = parser.alternation();
        if (parser.pos < pattern.length()) {
            throw new IllegalArgumentException("unexpected '" + pattern.charAt(parser.pos) + "' in pattern: " + pattern);
        }
        states.get(0).addEmptyMove(fragment[0]);
        // patterns.size() now equals this pattern's index plus one, which is the numbering
        // RegexState.action and TokenMatcher expect.
        fragment[1].action = patterns.size();
    }

    public final void dump(String label) {
        Log.mainLog.info("regex %s: %d states", label, states.size());
        for (RegexState state : states) {
            Log.mainLog.info("  %s", state);
        }
    }

    /**
     * Builds a fragment {start, end} of states for each part of a pattern.
     */
    private final class Parser {
        final String pattern;
        int pos;

        Parser(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Example: for "a|b" a new start gets empty moves to both branch starts, and both branch
         * ends move to a new end. Each further | wraps the result again.
         */
        RegexState[] alternation() {
            RegexState[] fragment = sequence();
            while (pos < pattern.length() && pattern.charAt(pos) == '|') {
                pos++;
                RegexState[] other = sequence();
                RegexState start = newState();
                RegexState end = newState();
                start.addEmptyMove(fragment[0]);
                start.addEmptyMove(other[0]);
                fragment[1].addEmptyMove(end);
                other[1].addEmptyMove(end);
                fragment = new RegexState[]{start, end};
            }
            return fragment;
        }

        RegexState[] sequence() {
            // An empty sequence returns start as both of its ends, so "a|" or "()" matches empty
            // text.
            RegexState start = newState();
            RegexState end = start;
            // Stops at | or ) and leaves them for the enclosing alternation or group.
            while (pos < pattern.length() && pattern.charAt(pos) != '|' && pattern.charAt(pos) != ')') {
                RegexState[] item = repetition();
                end.addEmptyMove(item[0]);
                end = item[1];
            }
            return new RegexState[]{start, end};
        }

        RegexState[] repetition() {
            RegexState[] item = atom();
            // Example: for "a*" the new start moves to a's start and to the new end, and a's end
            // moves back to a's start and on to the new end. + drops the skip and ? drops the
            // loop, and stacked signs such as "a+?" wrap once more.
            while (pos < pattern.length() && "*+?".indexOf(pattern.charAt(pos)) >= 0) {
                char op = pattern.charAt(pos++);
                RegexState start = newState();
                RegexState end = newState();
                start.addEmptyMove(item[0]);
                item[1].addEmptyMove(end);
                if (op != '+') {
                    start.addEmptyMove(end);
                }
                if (op != '?') {
                    item[1].addEmptyMove(item[0]);
                }
                item = new RegexState[]{start, end};
            }
            return item;
        }

        RegexState[] atom() {
            // Called only while pos is inside the pattern. A character with no case here,
            // including a *, + or ? where an atom is expected (as in "*a"), stands for itself.
            char c = pattern.charAt(pos++);
            BitSet chars = new BitSet();
            boolean negated = false;
            switch (c) {
                case '(': {
                    RegexState[] group = alternation();
                    if (pos >= pattern.length() || pattern.charAt(pos) != ')') {
                        throw new IllegalArgumentException("missing ')' in pattern: " + pattern);
                    }
                    pos++;
                    return group;
                }
                case '[':
                    if (pos < pattern.length() && pattern.charAt(pos) == '^') {
                        negated = true;
                        pos++;
                    }
                    while (pos < pattern.length() && pattern.charAt(pos) != ']') {
                        // Each member is one character or a range. A - just before ] is literal,
                        // so "[a-]" holds both a and -.
                        char from = literal();
                        char to = from;
                        if (pos + 1 < pattern.length() && pattern.charAt(pos) == '-' && pattern.charAt(pos + 1) != ']') {
                            pos++;
                            to = literal();
                        }
                        // BitSet.set excludes its upper bound, hence to + 1, so [a-c] sets a, b
                        // and c. A reversed range such as [c-a] makes BitSet.set throw
                        // IndexOutOfBoundsException.
                        chars.set(from, to + 1);
                    }
                    if (pos >= pattern.length()) {
                        throw new IllegalArgumentException("missing ']' in pattern: " + pattern);
                    }
                    pos++;
                    break;
                case '.':
                    // An empty set that is negated matches any character.
                    negated = true;
                    break;
                case '$':
                    chars.set(END);
                    break;
                case '\\':
                    // Steps back so that literal() sees the backslash itself. A backslash that
                    // ends the pattern stands for itself.
                    pos--;
                    chars.set(literal());
                    break;
                default:
                    chars.set(c);
                    break;
            }
            // Every atom becomes two fresh states joined by a single move.
            RegexState start = newState();
            RegexState end = newState();
            start.addMove(chars, negated, end);
            return new RegexState[]{start, end};
        }

        char literal() {
            // A backslash escapes the next character, so \] or \- can sit inside a class.
            char c = pattern.charAt(pos++);
            if (c == '\\' && pos < pattern.length()) {
                c = pattern.charAt(pos++);
            }
            return c;
        }
    }
}
