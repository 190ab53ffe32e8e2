/*
 * Runs the compiled machine from state 0 at the current position; each next() moves pos past one
 * token. Pushing or popping a regex on stack changes the patterns used from the next call on. The
 * stack must hold a regex whose states list is already compiled before any call that has input
 * left.
 */
package flipboard.regex;

import java.io.IOException;
import java.util.Stack;

/**
 * Cuts a text into tokens with the compiled TokenRegex on top of the stack, taking the longest
 * match each time. After next(), token is the matched pattern's token and text the matched
 * text; token is -1 at the end of the text.
 */
public final class TokenMatcher {
    public final Stack<TokenRegex> stack = new Stack<TokenRegex>();
    public int token;
    public CharSequence text;

    private final CharSequence input;
    private int pos;

    public TokenMatcher(CharSequence input) {
        this.input = input;
    }

    /**
     * @throws IOException when no pattern matches at the current position
     */
    public final void next() throws IOException {
        int length = input.length();
        if (pos >= length) {
            token = -1;
            text = "";
            return;
        }
        TokenRegex regex = stack.peek();
        RegexState state = regex.states.get(0);
        int action = 0;
        int end = pos;
        int i = pos;
        // Remembers the last position where a state with an action was reached, so the longest
        // match wins. With patterns a then ab on "abc", end moves to 1, then to 2, and c leads
        // nowhere, so the result is the ab token with text "ab".
        while (state != null && i < length) {
            state = state.transition(input.charAt(i));
            i++;
            if (state != null && state.action != 0) {
                action = state.action;
                end = i;
            }
        }
        // END is fed in only after the whole input has been read, so a $ pattern matches at the
        // end of the text and nowhere else.
        if (state != null && i == length) {
            RegexState atEnd = state.transition(TokenRegex.END);
            if (atEnd != null && atEnd.action != 0) {
                action = atEnd.action;
                end = i;
            }
        }
        if (action == 0 || end == pos) {
            throw new IOException("no token matches at offset " + pos);
        }
        // action numbers patterns from one, so subtracting one gives the index into patterns.
        token = regex.patterns.get(action - 1).token;
        text = input.subSequence(pos, end);
        pos = end;
    }
}
