/*
 * Reads and writes the user's state through the StateTask base, always under the user key: get
 * passes its int and callback on to configure, put hands the state on to configureWithState, and
 * parseResult reads each response body as a UserState.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.FlapObjectResult;
import flipboard.model.UserState;

import java.io.InputStream;

final class UserStateRequest extends StateTask {
    final Flap flap;

    @Override
    protected final FlapObjectResult parseResult(InputStream inputStream) {
        return (UserState) JsonMapper.parse(inputStream, UserState.class);
    }

    UserStateRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final StateTask<UserState> get(int i, ResultCallback2<UserState> resultCallback) {
        return super.configure("user", i, resultCallback);
    }

    public final StateTask<UserState> put(UserState userState, ResultCallback2<UserState> resultCallback) {
        // Sends the state data as JSON, together with the revision it was based on.
        String obj = JsonMapper.toJson(userState.state.data);
        return super.configureWithState("user", obj, userState.getRevision(), resultCallback);
    }
}
