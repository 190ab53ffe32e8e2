/*
 * Builds one FlapNetwork on first use and offers three calls on top of it. Each call subscribes on
 * the background scheduler and turns an unsuccessful server reply into a FlapException.
 * shareSection and shortenUrl also move results to the main thread and show an error toast when
 * the activity is resumed. uploadImage leaves the observing thread to its caller.
 */
package flipboard.service;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.util.StringPair;

import java.io.File;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.mime.TypedFile;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds the Retrofit FlapNetwork and the calls built on it. The network goes to the flap server
 * the setting server_baseurl names (read on every request, so a changed setting takes effect at
 * once), through the app's HTTP client, with the current user's uid in each path and the query
 * parameters every flap URL carries.
 */
public final class FlapService {
    /**
     * Built lazily by getFlapNetwork and kept for the life of the process; it is read and written
     * only inside that synchronized method.
     */
    private static FlapNetwork flapNetwork;

    private FlapService() {
    }

    /**
     * synchronized so that two first callers cannot each build an adapter; later calls only return
     * the cached instance. The endpoint and the interceptor read the manager's state on every
     * request, so a change of server or user needs no rebuild.
     */
    public static synchronized FlapNetwork getFlapNetwork() {
        if (flapNetwork == null) {
            flapNetwork = new RestAdapter.Builder()
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            return FlipboardManager.sharedInstance.serverBaseUrl;
                        }

                        @Override
                        public String getName() {
                            return "flap";
                        }
                    })
                    .setClient(new OkClient(NetworkManager.instance.httpClient))
                    .setConverter(new JsonBodyConverter())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            FlipboardManager manager = FlipboardManager.sharedInstance;
                            User user = manager.currentUser;
                            // Fills the {uid} placeholder of FlapNetwork paths. With nobody signed
                            // in "0" is used, so calls made before sign-in still form a complete
                            // path.
                            request.addPathParam("uid", user == null ? "0" : user.uid);
                            // The same parameters buildUrl puts on every flap URL, already encoded.
                            String url = manager.buildUrl("", user);
                            // Takes everything after the first '?' and splits it into name=value
                            // pairs. For example, a query of a=1&b=x%20y becomes a=1 and b=x%20y.
                            // They are added as already encoded, so Retrofit does not encode them
                            // a second time.
                            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                                int eq = pair.indexOf('=');
                                request.addEncodedQueryParam(pair.substring(0, eq), pair.substring(eq + 1));
                            }
                        }
                    })
                    .build()
                    .create(FlapNetwork.class);
        }
        return flapNetwork;
    }

    /**
     * Gets the short link of a section. The pair holds the short URL first and the section's
     * permalink second; createAction asks the server to make the link an invitation. A failure is
     * shown to the user as well as passed on.
     */
    public static Observable<Pair<String, String>> shareSection(final FlipboardActivity activity, String sectionId, String title,
                                                                String imageUrl, boolean createAction) {
        // The boolean reaches the server as the string "true" or "false".
        return getFlapNetwork().shortenSection(sectionId, title, imageUrl, String.valueOf(createAction))
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ShortenSectionResponse, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(ShortenSectionResponse response) {
                        // An unsuccessful reply, or one without a short URL, becomes an error. For
                        // example, success false with errormessage "x" ends the stream with
                        // FlapException("x"), which then also reaches the toast below.
                        if (!response.success || response.result == null) {
                            throw new FlapException(response.errormessage);
                        }
                        // meta is optional: without it the permalink in the pair is null, and
                        // subscribers must allow for that.
                        return new Pair<>(response.result, response.meta != null ? response.meta.permalink : null);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // No toast is shown for an activity that is not resumed; the error reaches
                        // the subscriber either way.
                        if (activity.resumed) {
                            ImageToast.showErrorToast(activity, activity.getString(R.string.share_error_generic));
                        }
                    }
                });
    }

    /**
     * Shortens the link of a share: on success the bundle's "flipboard.extra.reference.link" is
     * replaced by the short URL, otherwise the long one stays and the user is told.
     */
    public static Observable<ShortenURLResponse> shortenUrl(final FlipboardActivity activity, final Bundle bundle, String link) {
        // The reply is emitted unchanged whether or not it succeeded; only the bundle update
        // depends on success.
        return getFlapNetwork().shortenURL(link)
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ShortenURLResponse>() {
                    @Override
                    public void call(ShortenURLResponse response) {
                        // A reply with success false or no result leaves the long link in the
                        // bundle and shows no toast. The toast is only for a failed request, such
                        // as a network or parse error.
                        if (response.success && response.result != null) {
                            bundle.putString("flipboard.extra.reference.link", response.result);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (activity.resumed) {
                            ImageToast.showErrorToast(activity, activity.getString(R.string.compose_url_shorten_error));
                        }
                    }
                });
    }

    /**
     * Uploads an image to the link reserved for it: first is the reserved link, second the path of
     * the image file. Emits the image's URL.
     */
    public static Observable<String> uploadImage(StringPair reservation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile reads only the image size into options and
        // builds no bitmap. This runs on the caller's thread when uploadImage is called, not on
        // the background scheduler.
        BitmapFactory.decodeFile(reservation.second, options);
        // The width and height are sent along with the file, which is always labelled image/jpeg.
        return getFlapNetwork().uploadImage(options.outWidth, options.outHeight, reservation.first,
                new TypedFile("image/jpeg", new File(reservation.second)))
                .subscribeOn(FlipboardManager.backgroundScheduler)
                .map(new Func1<FlapObjectResult<String>, String>() {
                    @Override
                    public String call(FlapObjectResult<String> result) {
                        // Only success is checked: a successful reply emits result as it is, even
                        // when it is null.
                        if (!result.success) {
                            throw new FlapException(result.errormessage);
                        }
                        return result.result;
                    }
                });
    }
}
