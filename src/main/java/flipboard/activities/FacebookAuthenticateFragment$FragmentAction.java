/*
 * Read from the "fragmentAction" argument; only relogin and add-to-account change what happens on
 * cancel.
 */
package flipboard.activities;

/**
 * What a Facebook sign-in is for.
 */
public enum FacebookAuthenticateFragment$FragmentAction {
    CREATE_FLIPBOARD_ACCOUNT,
    ADD_TO_EXISTING_ACCOUNT,
    RELOGIN_TO_FACEBOOK_SERVICE
}
