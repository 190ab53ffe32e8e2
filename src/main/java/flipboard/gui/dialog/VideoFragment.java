/*
 * Shows a web view's full-screen custom view inside an untitled dialog fragment. The caller sets
 * customView and customViewCallback before the fragment builds its view. onCreateView adds the
 * view to a container, and the fragment removes itself when there is no view. hideCustomView takes
 * the view out, clears it and tells the web chrome client it is hidden, and teardown always runs
 * it.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import flipboard.app.R;

public final class VideoFragment extends FlipboardDialogFragment {
    public View customView;
    ViewGroup container;
    public WebChromeClient.CustomViewCallback customViewCallback;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FloydTheme);
        // Not retained: the fragment holds the web view's custom view.
        setRetainInstance(false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the passed container when that is non-null, and
        // the lookup below searches inside it.
        View view = inflater.inflate(R.layout.video_fragment, container, true);
        this.container = (ViewGroup) view.findViewById(R.id.videoview_container);
        if (customView != null) {
            this.container.addView(customView);
        }
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // no custom view to show
        if (customView == null) {
            // A fragment with nothing to show removes itself at once.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void hideCustomView() {
        // A second call does nothing, since the first call clears customView.
        if (customView != null) {
            container.removeView(customView);
            customView = null;
            // customViewCallback must be set whenever customView is, because it is called without
            // a null check.
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override public void onDestroyView() {
        hideCustomView();
        super.onDestroyView();
    }
}
