/*
 * Shows a help page in a WebView below a toolbar, with an optional menu action to contact support.
 * newInstance puts the URL into the arguments that onCreateView loads. The toolbar's loading
 * indicator shows until the page finishes, and onActivityCreated installs the toolbar as the host
 * activity's action bar.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.FLWebViewClient;
import flipboard.util.HelpshiftHelper;

public class WebHelpFragment extends BaseFragment {

    /**
     * onCreateView reads the URL only from these arguments, so instances should be made through
     * this factory.
     */
    public static WebHelpFragment newInstance(String url) {
        WebHelpFragment fragment = new WebHelpFragment();
        Bundle args = new Bundle();
        args.putString("extra_help_url", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.web_view) FLWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_help, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        final ProgressBar loadingIndicator = toolbar.getLoadingIndicator();

        webView.setWebViewClient(new FLWebViewClient(getActivity(), null) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // When the page finishes, the view is laid out again and the loading indicator is
                // hidden.
                view.requestLayout();
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        String helpUrl = getArguments().getString("extra_help_url");
        webView.loadUrl(helpUrl);

        loadingIndicator.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int MENU_CONTACT_US = 1;

        // The contact item, id 1, is added only when HelpshiftHelper reports it as enabled.
        if (HelpshiftHelper.isHelpshiftEnabled()) {
            menu.add(Menu.NONE, MENU_CONTACT_US, 0, R.string.hs__contact_us_btn)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        // Id 1 is the contact item from onCreateOptionsMenu; it opens the chat tagged as coming
        // from help, then falls through to the default handling.
        case 1:
            HelpshiftHelper.openChat(getActivity(), UsageEvent$SocialActionNavFrom.help);
            break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
