/*
 * upload stores the image bytes, MIME type and callback, then starts the task through the FlapTask
 * base. performRequest posts those raw bytes, with that MIME type as content type, to the image
 * upload endpoint with type=Avatar. A non-200 code, a null body, a false success field, and
 * network or I/O errors are reported through notifyFailure, and a successful body through
 * notifySuccess.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.json.JsonMapper;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.io.IOException;

/**
 * Handles uploading an avatar image.
 */
final class UploadRequest extends FlapTask {
    ResultCallback2<FLObject> callback;
    private byte[] imageBytes;
    private String mimeType;
    final Flap flap;

    UploadRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * The fields must be set before super.execute, since performRequest reads them.
     */
    public final UploadRequest upload(byte[] bytes, String contentType, ResultCallback2<FLObject> resultCallback) {
        Log log = Flap.log;
        imageBytes = bytes;
        mimeType = contentType;
        callback = resultCallback;
        super.execute();
        return this;
    }

    @Override
    protected final void performRequest() {
        String buildUrl = flap.buildUrl("/v1/flipboard/uploadImage",
                this.user,
                "type", "Avatar");
        Log log = Flap.log;
        try {
            RequestBody provider = RequestBody.create(MediaType.parse(mimeType), imageBytes);
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder()
                    .url(buildUrl)
                    .post(provider)
                    .build());
            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }

            FLObject object = JsonMapper.parse(NetworkManager.instance.openStream(response), FLObject.class);
            if (object != null) {
                // A 200 reply can still fail: the body's success field decides, and the server's
                // errormessage is passed on.
                if (object.getBoolean("success")) {
                    callback.notifySuccess(object);
                } else {
                    callback.notifyFailure(object.getString("errormessage"));
                }
            } else {
                callback.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager$BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback is dropped after every outcome, so each upload call must supply a new
            // one.
            callback = null;
        }
    }
}
