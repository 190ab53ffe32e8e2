/*
 * Adds the size of each list it receives to the persisted flips-since-last-crash counter, starting
 * from 0 when the key is missing, and writes the new total back with apply.
 */
package flipboard.util;

import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;

import java.util.List;

import rx.functions.Action1;

final class FlipCountSubscriber implements Action1 {
    @Override
    public final void call(Object anObject) {
        // Anything other than a List makes this cast throw; each element counts as one flip, so a
        // batch of three adds three.
        List holders = (List) anObject;
        SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
        editor.putInt("happy_user_key_flips_since_last_crash",
                FlipboardManager.sharedInstance.prefs.getInt("happy_user_key_flips_since_last_crash", 0) + holders.size());
        editor.apply();
    }
}
