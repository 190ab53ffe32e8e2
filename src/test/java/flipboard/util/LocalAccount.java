/*
 * Creates a fresh account on the local test server through FlipboardManager.createAccount, as the
 * sign-up screen does, for tests that need a signed-in user. signUp first gives the anonymous
 * current user two topic sections and waits until it has a uid. It then creates the account with a
 * unique address and polls until the callback has fired and the current user is no longer logged
 * out. When asked, it also waits until the user counts as logged in. Any other outcome throws an
 * AssertionError describing the user's state.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$CreateAccountMessage;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.testing.AppHost;

/** A new account on the local server, made through the call the create-account screen makes. */
public final class LocalAccount {
    /**
     * Sign-ups made in this JVM; together with the clock suffix it keeps each generated address
     * distinct even when two calls land in the same nanosecond remainder.
     */
    private static int count;

    private LocalAccount() {
    }

    /** Signs a new user up and waits until the app holds the user's state; returns the user. */
    public static User signUp() throws Exception {
        return signUp(true);
    }

    /**
     * Signs a new user up; returns the user once the account is the app's, and, with waitForState,
     * once the app also holds the user's state (the first sync, some seconds later).
     */
    public static User signUp(final boolean waitForState) throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        // The topics a new user picks on the first-run screen; with fewer the app keeps no state.
        User before = FlipboardManager.sharedInstance.currentUser;
        before.addSectionAndNotify(new Section("flipboard/topic/technology", "Technology", null, null, false), false, true, "first_launch");
        before.addSectionAndNotify(new Section("flipboard/topic/science", "Science", null, null, false), false, true, "first_launch");
        // Their feeds load first and bring the anonymous uid the new account takes over.
        AppHost.settleUntil(before::hasUid, 10000);
        // Filled by the callback: slot 0 holds the message and slot 1 its argument. It is an array
        // so the lambda can write to it.
        final Object[] result = new Object[2];
        // The local part takes the low six digits of System.nanoTime and then the counter;
        // nanoTime ending in 123456 with count 0 gives tutil123456n0.
        String email = "tutil" + System.nanoTime() % 1000000 + "n" + (count++) + "@example.com";
        FlipboardManager.sharedInstance.createAccount("secret123", email, "Test Reader", null, null, (sender, message, arg) -> {
            result[0] = message;
            result[1] = arg;
        });
        // Waits up to 30 seconds. The account counts as the app's once the current user is no
        // longer logged out, and isLoggedIn marks the later state sync, which is awaited only when
        // waitForState is set.
        AppHost.settleUntil(() -> result[0] != null && !FlipboardManager.sharedInstance.currentUser.isLoggedOut()
                && (!waitForState || FlipboardManager.sharedInstance.currentUser.isLoggedIn()), 30000);
        User user = FlipboardManager.sharedInstance.currentUser;
        // settleUntil also returns on timeout, so the outcome is checked again here. The message
        // records whether currentUser was replaced, plus its sections, uid and flags, to show
        // which step stalled.
        if (result[0] != FlipboardManager$CreateAccountMessage.SUCCEEDED || user.isLoggedOut() || (waitForState && !user.isLoggedIn())) {
            throw new AssertionError("sign-up did not finish: " + result[0] + " " + result[1] + " same user " + (user == before)
                    + ", sections " + user.sections.size() + ", uid " + user.uid + ", logged out " + user.isLoggedOut()
                    + ", state " + user.isLoggedIn());
        }
        return user;
    }
}
