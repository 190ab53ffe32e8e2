/*
 * Declares backend social, curator and account endpoints as a Retrofit interface; a Retrofit
 * adapter supplies the implementation and turns each annotated method into an HTTP request. Every
 * path contains a {uid} segment, and the annotations choose GET or POST and whether arguments go
 * into the query string, form fields or a raw body. Methods returning an RxJava Observable send
 * their request on subscription and emit the parsed response type, void methods with a trailing
 * Callback run asynchronously and report there, and the one method returning a raw Response blocks
 * its caller.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.SectionListItem;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.model.flapresponse.LayerTokenResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * No method here takes a value for the {uid} path segment; callers pass only query, field and body
 * values.
 */
public interface FlapNetwork {

    @POST("/v1/flipboard/authenticateWithLayer/{uid}")
    @FormUrlEncoded
    Observable<LayerTokenResponse> authenticateWithLayer(
            @Field("nonce") String nonce
            );

    @GET("/v1/flipboard/authorizeToken/{uid}")
    Observable<FlapObjectResult> authorizeToken(
            @Query("token") String token
            );

    @GET("/v1/social/block/{uid}")
    Observable<FlapObjectResult> block(
            @Query("serviceUserid") List<String> serviceUsersids,
            @Query("service") String serviceName
            );

    @GET("/v1/social/blocks/{uid}")
    Observable<BlockedUsersResponse> blocks(
            @Query("service") String serviceName
            );

    @GET("/v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsernameAvailability(
            @Query("username") String username
            );

    /**
     * Each element of the links varargs becomes its own link field, turned into text with
     * toString; passing none sends only oid and text.
     */
    @POST("/v1/social/reply/{uid}")
    @FormUrlEncoded
    Observable<FlapObjectResult<FLObject>> comment(
            @Field("oid") String oid,
            @Field("text") String text,
            @Field("link") FLObject... links
            );

    /**
     * target repeats once per id in the list, and the link varargs work the same way as in
     * comment.
     */
    @POST("/v1/social/compose/{uid}")
    @FormUrlEncoded
    Observable<FlapObjectResult<String>> compose(
            @Field("message") String message,
            @Field("service") String serviceName,
            @Field("url") String url,
            @Field("sectionid") String sectionId,
            @Field("target") List<String> serviceUserIds,
            @Field("link") FLObject... link
            );

    @GET("/v1/content/flipus/{uid}")
    Observable<FlipusResponse> flipus(
            @Query("url") String url
            );

    /**
     * callback is a FollowObserver, Retrofit's Callback for this asynchronous form.
     */
    @GET("/v1/social/follow/{uid}")
    void follow(
            @Query("serviceUserid") List<String> usersids,
            @Query("service") String service,
            @Query("username") String usernames,
            FollowObserver callback
            );

    /**
     * Same endpoint as follow, but with a single id and no username, returned as an Observable
     * instead of a callback.
     */
    @GET("/v1/social/follow/{uid}")
    Observable<FlapObjectResult> followFlipboard(
            @Query("serviceUserid") String firstname,
            @Query("service") String service
            );

    /**
     * Results arrive on the Callback's thread handling; the method itself returns nothing.
     */
    @GET("/v1/curator/contributorMagazines/{uid}")
    void getContributorMagazines(
            @Query("contributorid") String userid,
            Callback<MagazineListResult> callback
            );

    @GET("/v1/social/getFriends/{uid}")
    Observable<FriendsResponse> getFriends(
            @Query("service") String service
            );

    /**
     * The fixed categories=mention query is part of the path string and q is appended after it;
     * returning a raw Response means this call runs synchronously and the caller parses the body.
     */
    @GET("/v1/social/sectionSearch/{uid}?categories=mention")
    Response getPeopleToMention(
            @Query("q") String q
            );

    /**
     * The boolean and int arguments are written into the query as their text forms, such as
     * picker=true&limit=10.
     */
    @GET("/v1/social/recommendedTopics/{uid}")
    Observable<ServerTopicPickerResponse> getRecommendedTopics(
            @Query("picker") boolean picker,
            @Query("limit") int limit
            );

    /**
     * Although the response only counts, it is sent as a form POST, so service travels in the
     * body.
     */
    @POST("/v1/social/unreadCount/{uid}")
    @FormUrlEncoded
    Observable<UnreadNotificationsResponse>getUnreadCount(
            @Field("service") String service
            );

    @GET("/v1/curator/magazines/{uid}")
    void getUserMagazines(
            @Query("ownerid") String userid,
            Callback<MagazineListResult> callback
            );

    @POST("/v1/social/lengthenURL/{uid}")
    @FormUrlEncoded
    Observable<LengthenURLResponse> lengthenURL(
            @Field("url") String url
            );

    @GET("/v1/curator/magazineContributors/{uid}")
    Observable<ContributorsResponse> magazineContributors(
            @Query("sectionid") String sectionid
            );

    /**
     * Takes the same five query keys as positivePreferences; only the path differs, and ts is a
     * long timestamp written as a number.
     */
    @GET("/v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> negativePreferences(
            @Query("type") String type,
            @Query("entity") String entity,
            @Query("section") String section,
            @Query("ts") long timestamp,
            @Query("undo") boolean undo
            );

    @GET("/v1/flipboard/positivePreferences/{uid}")
    Observable<FlapObjectResult> positivePreferences(
            @Query("type") String type,
            @Query("entity") String entity,
            @Query("section") String section,
            @Query("ts") long timestamp,
            @Query("undo") boolean undo
            );

    @GET("/v1/flipboard/publicUserInfo/{uid}")
    Observable<SectionListItem> publicUserInfo(
            @Query("userids") List<String> userids
            );

    @POST("/v1/social/replyRemove/{uid}")
    @FormUrlEncoded
    Observable<FlapObjectResult<FLObject>> removeComment(
            @Field("oid") String oid,
            @Field("target") String target
            );

    /**
     * All four values travel as form fields in the POST body.
     */
    @POST("/v1/social/shortenSection/{uid}")
    @FormUrlEncoded
    Observable<ShortenSectionResponse> shortenSection(
            @Field("sectionid") String sectionid,
            @Field("title") String title,
            @Field("imageUrl") String imageUrl,
            @Field("createAction") String createAction
            );

    @POST("/v1/social/shortenURL/{uid}")
    @FormUrlEncoded
    Observable<ShortenURLResponse> shortenURL(
            @Field("url") String url
            );

    @GET("/v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblock(
            @Query("serviceUserid") List<String> serviceUsersids,
            @Query("service") String serviceName
            );

    @GET("/v1/social/unfollow/{uid}")
    void unfollow(
            @Query("serviceUserid") List<String> usersids,
            @Query("service") String service,
            @Query("username") String username,
            Callback<FlapObjectResult> callback
            );

    @POST("/v1/flipboard/updateEmail/{uid}")
    @FormUrlEncoded
    Observable<FlapObjectResult<String>> updateEmail(
            @Field("email") String email
            );

    @POST("/v1/flipboard/updateAccountProfile/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> updateUserProfilePrivacy(
            @Field("privateProfile") boolean isPrivate
            );

    /**
     * Not form-encoded: the file is the whole request body, sent with its own MIME type, while the
     * size and reserved values go in the query.
     */
    @POST("/v1/social/imageURL/{uid}")
    Observable<FlapObjectResult<String>> uploadImage(
            @Query("width") int width,
            @Query("height") int height,
            @Query("reserved") String reserved,
            @Body TypedFile typedFile
            );

    /**
     * states=user is fixed in the path, and revisions is added after it as a query parameter.
     */
    @GET("/v1/flipboard/userInfo/{uid}?states=user")
    Observable<UserInfo> userInfo(
            @Query("revisions") int revisions
            );
}
