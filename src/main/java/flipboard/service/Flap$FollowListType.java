/*
 * Enumerates the people lists that a user list screen can show.
 */
package flipboard.service;

/**
 * Which list of people a user list screen shows. The name travels as the "listType" extra.
 */
public enum Flap$FollowListType {
    FOLLOWERS, FOLLOWING, SUGGESTED_FOLLOWERS, SUGGESTED_FOLLOWERS_FROM_EMAIL
}
