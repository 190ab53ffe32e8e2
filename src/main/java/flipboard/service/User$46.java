/*
 * Retrofit callback for the user's own magazines, one of the two requests that fetchMagazines
 * starts after setting pendingMagazineRequests to 2. On success the result replaces magazines, or
 * a new empty list does when the result has none, and it is saved as non-contributor magazines.
 */
package flipboard.service;

import flipboard.model.MagazineListResult;
import flipboard.util.Log;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class User$46 implements Callback<MagazineListResult> {
    final User user;

    User$46(User user) {
        this.user = user;
    }

    @Override
    public final void success(MagazineListResult result, Response response) {
        user.magazines = result.magazines;
        if (user.magazines == null) {
            user.magazines = new ArrayList<>();
        }
        user.saveMagazines(user.magazines, false);
        // Notify once both magazine requests are done
        if (user.pendingMagazineRequests.decrementAndGet() == 0) {
            user.messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, user, null, null));
            user.notifyObservers(User$Message.MAGAZINES_CHANGED, user.magazines);
        }
    }

    @Override
    public final void failure(RetrofitError e) {
        // Decrementing on failure lets fetchMagazines start again once both requests are done.
        user.pendingMagazineRequests.decrementAndGet();
        Log logger = User.log;
    }
}
