/*
 * Retrofit interface whose messageUser posts a FlaggedText body to the path built from the email,
 * and returns an Observable of the raw Response.
 */
package flipboard.service;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

/**
 * The chat service's API as the debug settings use it: a private message to a team member found
 * by email address. The service answers 204 when the message went out and 404 for an unknown
 * address.
 */
public interface HipChatClient$HipChatNetwork {
    /**
     * The email fills the path segment, and Retrofit URL-encodes path values by default.
     */
    @POST("/v2/user/{email}/message")
    Observable<Response> messageUser(@Path("email") String email, @Body FlaggedText message);
}
