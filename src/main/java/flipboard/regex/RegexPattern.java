/*
 * Immutable pairing of pattern text and token. Its constructor is package-private, so patterns are
 * made within flipboard.regex, as addPattern does.
 */
package flipboard.regex;

/**
 * A pattern added to a TokenRegex and the token a match of it yields.
 */
public final class RegexPattern {
    public final String pattern;
    public final int token;

    RegexPattern(String pattern, int token) {
        this.pattern = pattern;
        this.token = token;
    }
}
