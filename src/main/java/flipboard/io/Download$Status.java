/*
 * Lists the states a Download passes through; code tests states by their position, so new values
 * must keep the order described below.
 */
package flipboard.io;

/**
 * The state of a Download. Order matters: every status after Loading is an end of loading
 * (callers test "> Loading"), and Ready is the first of the final ones (">= Ready"), so
 * Progress, which is sent while bytes still arrive, comes before Loading.
 */
public enum Download$Status {
    Pending,
    Scheduled,
    Paused,
    Progress,
    Loading,
    Ready,
    Timeout,
    Failed,
    NotFound
}
