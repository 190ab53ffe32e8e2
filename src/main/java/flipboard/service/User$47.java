/*
 * Retrofit callback for the magazines the user contributes to, the second request that
 * fetchMagazines starts. On success the result replaces contributorMagazines and is saved with the
 * contributor flag. Like User$46, it decrements pendingMagazineRequests and announces when the
 * count reaches 0.
 */
package flipboard.service;

import flipboard.model.MagazineListResult;
import flipboard.util.Log;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class User$47 implements Callback<MagazineListResult> {
    final User user;

    User$47(User user) {
        this.user = user;
    }

    @Override
    public final void success(MagazineListResult result, Response response) {
        user.contributorMagazines = result.magazines;
        if (user.contributorMagazines == null) {
            // Collections.emptyList is immutable, unlike the ArrayList that User$46 uses for
            // magazines.
            user.contributorMagazines = Collections.emptyList();
        }
        user.saveMagazines(user.contributorMagazines, true);
        // Notify once both magazine requests are done
        if (user.pendingMagazineRequests.decrementAndGet() == 0) {
            user.messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, user, null, null));
            // The notification carries user.magazines, not the contributor list.
            user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
        }
    }

    @Override
    public final void failure(RetrofitError e) {
        // The count is decremented on failure too, so the other request can still bring it to 0.
        user.pendingMagazineRequests.decrementAndGet();
        Log logger = User.log;
    }
}
