// Stands in for the Layer messaging SDK (com.layer.sdk), which is not served here: written from its callers.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

/**
 * Told of the sign-in steps; called on the thread that calls authenticate() or
 * answerAuthenticationChallenge().
 */
public interface LayerAuthenticationListener {

    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    /**
     * The app is to fetch an identity token for this nonce and pass it to
     * {@link LayerClient#answerAuthenticationChallenge(String)}.
     */
    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException e);
}
