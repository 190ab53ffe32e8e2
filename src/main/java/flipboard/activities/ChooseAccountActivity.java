/*
 * Shows the accounts that can compose on the first page of a ViewFlipper and returns the chosen
 * one to the caller. Tapping an account records its service id in selectedAccountId. If that
 * service supports share targets, showShareTargets pushes a second page whose list is filled
 * asynchronously by fetchShareTargets; otherwise finishWithSelection returns at once.
 * selectedTargets is shared by both pages, both adapters and the result: it is reset when the
 * account changes and read back by finishWithSelection. Both adapters draw their rows through
 * bindRow, and onBackPressed either pops the targets page or returns the ticked targets.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ViewFlipper;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.SectionListCallback;
import flipboard.toolbox.StringUtil;
import flipboard.util.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the compose screen pick the account to post with and, for services that post to share
 * targets (lists, boards, pages), the targets. Started with "flipboard.extra.selectedAccount" and
 * the current targets; returns the same extras.
 */
public class ChooseAccountActivity extends FlipboardActivity {
    /**
     * Page 0 holds the account list and page 1 the targets of the picked service; showShareTargets
     * is only reached from page 0, so no deeper page is added.
     */
    ViewFlipper viewFlipper;
    final List<Account> accounts = new ArrayList<>();
    /**
     * Holds a service id taken from account.getService(), not an account id; the account list
     * ticks the row whose service matches it.
     */
    String selectedAccountId;
    /** Target remote id to name, for the account whose targets are shown. */
    FLObject selectedTargets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.choose_account_item, null));
        findViewById(R.id.service_prompt).setVisibility(View.GONE);
        viewFlipper = (ViewFlipper) findViewById(R.id.choose_account_view_flipper);

        // May be null when the caller passes no selection; then no account row is ticked until one
        // is tapped.
        selectedAccountId = getIntent().getStringExtra("flipboard.extra.selectedAccount");
        selectedTargets = ShareUtil.getShareTargets(getIntent());
        // Only logged-in services that allow composing, and for which the current user has an
        // account, are offered.
        for (ConfigService service : manager.getLoggedInServices()) {
            Account account = manager.currentUser.getAccount(service.id);
            if (account != null && service.canCompose) {
                accounts.add(account);
            }
        }
        // The list is shown in the reverse of the getLoggedInServices order.
        Collections.reverse(accounts);

        View page = View.inflate(this, R.layout.choose_account_item_list, null);
        ListView list = (ListView) page.findViewById(R.id.list_view);
        final AccountAdapter adapter = new AccountAdapter();
        list.setAdapter(adapter);
        // With no eligible account, the empty view shows the login prompt instead of a spinner,
        // since nothing is loading.
        list.setEmptyView(page.findViewById(R.id.empty_container));
        page.findViewById(R.id.empty_spinner).setVisibility(View.GONE);
        ((TextDisplay) page.findViewById(R.id.empty_text)).setText(getString(R.string.login_alert_compose_msg));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account account = accounts.get(position);
                ConfigService service = manager.getConfigService(account.getService());
                // Switching to another service drops the targets chosen for the previous one, so a
                // result never pairs an account with another service's targets; tapping the same
                // account again keeps them.
                if (!account.getService().equals(selectedAccountId)) {
                    selectedTargets = null;
                }
                selectedAccountId = account.getService();
                // Redraws the ticks so the tapped row is marked before the targets page slides in.
                adapter.notifyDataSetChanged();
                // A service missing from the config is treated as having no targets, and the
                // activity returns right away.
                if (service != null && service.supportsShareTargets) {
                    showShareTargets(service);
                } else {
                    finishWithSelection();
                }
            }
        });
        viewFlipper.addView(page);
    }

    /**
     * Loads the service's share targets onto a second page. A single-target service returns on
     * the first tap; a multi-target service returns on back.
     */
    final void showShareTargets(final ConfigService service) {
        final View page = View.inflate(this, R.layout.choose_account_item_list, null);
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        // Until the fetch answers, the page's empty view shows with its spinner.
        list.setEmptyView(page.findViewById(R.id.empty_container));
        viewFlipper.addView(page);
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_end);
        viewFlipper.setOutAnimation(this, R.anim.stack_push);
        viewFlipper.showNext();
        // Created before the fetch so that TargetAdapter.getView and the click handler can always
        // read it; a set kept from an earlier visit to the same service stays ticked.
        if (selectedTargets == null) {
            selectedTargets = new FLObject();
        }
        // The callback may arrive on another thread, so both outcomes move to the UI thread before
        // touching views.
        manager.fetchShareTargets(manager.currentUser, service, new SectionListCallback() {
            @Override
            public void notifySuccess(final SectionListResult result) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result list counts as empty.
                        final List<SectionListItem> targets = result.results != null ? result.results : new ArrayList<SectionListItem>();
                        // An empty list still gets an adapter; the empty view then swaps its
                        // spinner for the no-items text.
                        if (targets.isEmpty()) {
                            showEmpty(page, getString(R.string.no_items));
                        }
                        final TargetAdapter adapter = new TargetAdapter(targets);
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SectionListItem target = targets.get(position);
                                // Targets are keyed by the string form of remoteid, the same key
                                // TargetAdapter checks when it draws the tick.
                                String key = StringUtil.stringValue(target.remoteid);
                                // A single-target service replaces any earlier pick and returns at
                                // once. A multi-target service toggles the key and waits for back:
                                // tapping a ticked target removes it, and tapping it again adds it
                                // back.
                                if (!service.supportsMultipleSelectedShareTargets) {
                                    selectedTargets.clear();
                                    selectedTargets.put(key, target.getName());
                                    finishWithSelection();
                                } else if (selectedTargets.containsKey(key)) {
                                    selectedTargets.remove(key);
                                } else {
                                    selectedTargets.put(key, target.getName());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list stays empty, so the empty view shows the error in
                        // place of the spinner.
                        showEmpty(page, getString(R.string.flip_error_generic));
                    }
                });
            }
        });
    }

    /**
     * Takes the page because each page has its own empty view; it hides that page's spinner and
     * sets the message.
     */
    static void showEmpty(View page, String text) {
        page.findViewById(R.id.empty_spinner).setVisibility(View.GONE);
        ((TextDisplay) page.findViewById(R.id.empty_text)).setText(text);
    }

    final void finishWithSelection() {
        Intent data = new Intent();
        // selectedTargets may be null here, when the chosen service has no targets or a different
        // account was just picked.
        data.putExtra("flipboard.extra.selectedAccount", selectedAccountId);
        ShareUtil.putShareTargets(data, selectedTargets);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only the targets page has an index above 0.
        if (viewFlipper.getDisplayedChild() > 0) {
            // Leaving the targets of a multi-target service keeps the ones ticked.
            if (selectedTargets != null && !selectedTargets.isEmpty()) {
                finishWithSelection();
                return;
            }
            // With nothing ticked, back returns to the account list. The targets page is removed
            // after showPrevious, so the next visit builds a fresh page and the flipper never
            // holds more than two.
            View current = viewFlipper.getCurrentView();
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_start);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end);
            viewFlipper.showPrevious();
            viewFlipper.removeView(current);
        } else {
            // On the account list, back leaves through the base class without setting a result
            // here.
            super.onBackPressed();
        }
    }

    /**
     * Rows are recycled, so every view in a row is set on each call, visibility included;
     * otherwise a reused row would keep the previous item's image or description.
     */
    final View bindRow(View convertView, ViewGroup parent, String image, String title, String description, boolean checked) {
        View row = convertView != null ? convertView : View.inflate(this, R.layout.choose_account_row, null);
        FLImageView imageView = (FLImageView) row.findViewById(R.id.image);
        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImage(image);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((TextDisplay) row.findViewById(R.id.title)).setText(title);
        TextDisplay descriptionView = (TextDisplay) row.findViewById(R.id.description);
        descriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
        descriptionView.setText(description);
        ((CheckBox) row.findViewById(R.id.checkmark)).setChecked(checked);
        return row;
    }

    /** The accounts that can post, with the selected one ticked. */
    final class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Account getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Account account = getItem(position);
            ConfigService service = manager.getConfigService(account.getService());
            // The description is the service's display name, and it is hidden when the service is
            // not in the config.
            return bindRow(convertView, parent, account.userService.getProfileImage(), account.getName(),
                    service != null ? service.getName() : null, account.getService().equals(selectedAccountId));
        }
    }

    /** The share targets of one service, with the selected ones ticked. */
    final class TargetAdapter extends BaseAdapter {
        final List<SectionListItem> targets;

        TargetAdapter(List<SectionListItem> targets) {
            this.targets = targets;
        }

        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public SectionListItem getItem(int position) {
            return targets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionListItem target = getItem(position);
            // selectedTargets is non-null here because showShareTargets creates it before this
            // adapter exists.
            return bindRow(convertView, parent, target.getIcon(), target.getName(), target.getDescription(),
                    selectedTargets.containsKey(StringUtil.stringValue(target.remoteid)));
        }
    }

    @Override
    public final String getScreenName() {
        return "choose_account";
    }
}
