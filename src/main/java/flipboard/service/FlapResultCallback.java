/*
 * Turns Retrofit callbacks into two hooks: a delivered body, which must be a FlapObjectResult for
 * the cast to hold, calls onSuccess when its success flag is set, and a false flag or a network
 * failure calls onFailure.
 */
package flipboard.service;

import flipboard.model.FlapObjectResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class FlapResultCallback<T> implements Callback {

    public abstract void onSuccess();

    public abstract void onFailure();

    @Override
    public void success(Object flapObjectResult, Response response) {
        if (((FlapObjectResult) flapObjectResult).success) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        new StringBuilder("Network error: ").append(error);
        onFailure();
    }
}
