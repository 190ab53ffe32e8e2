// Stand-in for Twitter Kit's TwitterLoginButton. There is no Twitter sign-in here: a tap reports
// to the callback that the user did not sign in. Click listeners set by the app still run first.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;
    private View.OnClickListener onClickListener;

    public TwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
                // With no callback set, a tap does nothing here, while Twitter Kit's button throws
                // IllegalStateException.
                if (callback != null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** Completes a sign-in started by this button; none is ever started here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
