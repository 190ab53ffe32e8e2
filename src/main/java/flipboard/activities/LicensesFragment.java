/*
 * Shows the bundled licenses page: the view is a WebView built in code that loads licenses.html
 * from the app's assets instead of an inflated layout.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;

public final class LicensesFragment extends BaseFragment {
    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever view the base class returns is discarded; only the WebView below is shown.
        super.onCreateView(layoutInflater, container, savedInstanceState);
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/licenses.html");
        return webView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
