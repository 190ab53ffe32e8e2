/*
 * Builds the action sheet for one feed item. It has a grid of share targets and a list of option
 * keys, assembled from the user's accounts, the config services and the item's and section's
 * capabilities. onCreateView wires the grid to this fragment's onItemClick and the list to
 * ShareOptionsAdapter. newInstance sets the state fields directly; listener must be set before the
 * view is created, because buildOptions reads it then. Every share-target tap dismisses the sheet
 * before handing the item, section and navFrom to SocialHelper or to the system share.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.dialog.CenteredDialog;
import flipboard.gui.dialog.FlipboardDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet of actions for one item: a row of share targets (the user's accounts that can post,
 * services to sign in to, e-mail and other apps) above the item actions the item and section
 * allow. Options without a handler in ShareOptionsAdapter go to the listener.
 */
public class ItemShareOptionsFragment extends FlipboardDialogFragment implements AdapterView.OnItemClickListener {
    /** One share target in the header row. */
    static final class AccountItem {
        /**
         * buildShareTargets never creates the two wechat types; onItemClick has no branch for
         * them, so such a tap would only close the sheet.
         */
        enum Type {
            wechat_chat,
            wechat_stream,
            email,
            other_apps,
            service_not_signed_in
        }

        /** Null for a signed-in account. */
        Type type;
        ConfigService service;
        Account account;

        AccountItem(Type type, ConfigService service, Account account) {
            this.type = type;
            this.service = service;
            this.account = account;
        }
    }

    FlipboardActivity activity;
    final FlipboardManager manager = FlipboardManager.sharedInstance;
    Section section;
    FeedItem feedItem;
    UsageEvent$SocialActionNavFrom navFrom;
    /** The debug menu, offered only when set. */
    CenteredDialog debugListener;
    public ActionCallback listener;

    /**
     * Null when there is no item to act on.
     */
    public static ItemShareOptionsFragment newInstance(Section section, FeedItem item, UsageEvent$SocialActionNavFrom navFrom, CenteredDialog debugDialog) {
        // With a null item there is nothing to act on, so no fragment is made at all.
        if (item == null) {
            return null;
        }
        ItemShareOptionsFragment fragment = new ItemShareOptionsFragment();
        fragment.section = section;
        fragment.feedItem = item;
        fragment.navFrom = navFrom;
        fragment.debugListener = debugDialog;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is retained without saved arguments, so after the process is gone there is
        // nothing to show.
        if (feedItem == null) {
            dismiss();
            return null;
        }
        activity = (FlipboardActivity) getActivity();
        View view = inflater.inflate(R.layout.item_share_options, container, false);
        // The grid lives in a separate header view, inflated without a parent, and handed to
        // ShareOptionsAdapter.
        View header = inflater.inflate(R.layout.item_option_share_header, null, false);
        GridView targets = (GridView) header.findViewById(R.id.share_targets);
        targets.setAdapter(new ShareAccountAdapter(this, activity, buildShareTargets()));
        targets.setOnItemClickListener(this);

        ShareOptionsAdapter adapter = new ShareOptionsAdapter(this, header);
        // The option keys are added in the order buildOptions returns, which is the order the list
        // shows them.
        adapter.options.addAll(buildOptions());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        return view;
    }

    private List<AccountItem> buildShareTargets() {
        List<AccountItem> targets = new ArrayList<>();
        // Signed-in accounts come first, each paired with the config of its own service.
        for (Account account : manager.getComposeAccounts()) {
            targets.add(new AccountItem(null, manager.getConfigService(account.getService()), account));
        }
        for (ConfigService service : manager.serviceMap.values()) {
            // Services that can compose but have no signed-in account are offered as sign-in
            // targets. The app's own service id "flipboard" is left out, and the order follows the
            // map's iteration.
            if (service.canCompose && manager.currentUser.getAccount(service.id) == null && !"flipboard".equals(service.id)) {
                targets.add(new AccountItem(AccountItem.Type.service_not_signed_in, service, null));
            }
        }
        // E-mail and other apps always close the row, so the grid holds at least two targets even
        // with no accounts.
        targets.add(new AccountItem(AccountItem.Type.email, null, null));
        targets.add(new AccountItem(AccountItem.Type.other_apps, null, null));
        return targets;
    }

    private List<String> buildOptions() {
        List<String> options = new ArrayList<>();
        // The user owns the section only if it is a magazine owned by the current user. This
        // decides between the remove/promote options and the flag option.
        boolean ownMagazine = section != null && section.isMagazine() && section.isOwnedBy(manager.currentUser);
        // For example, an item in the user's own magazine that can share its link, has a sourceURL
        // and no saveable image gives: share_targets, option_add_to_magazine,
        // option_remove_from_magazine, option_promote_to_cover, option_read_later,
        // option_view_on_web, plus the tuning and debug entries when their fields are set.
        if (feedItem.canShareLink) {
            options.add("share_targets");
            options.add("option_add_to_magazine");
        }
        if (ownMagazine) {
            options.add("option_remove_from_magazine");
            options.add("option_promote_to_cover");
        }
        // The sourceURL check appears twice so that read-later stays above save-image and
        // view-on-web below it.
        if (feedItem.sourceURL != null) {
            options.add("option_read_later");
        }
        if (feedItem.canSaveImage()) {
            options.add("option_save_image_to_disk");
        }
        if (feedItem.sourceURL != null) {
            options.add("option_view_on_web");
        }
        if (listener != null) {
            options.add("option_show_tuning_menu");
        }
        // Flagging is offered for any section except the user's own magazine, and never when there
        // is no section.
        if (section != null && !ownMagazine) {
            options.add("option_flag_inappropriate");
        }
        if (debugListener != null) {
            options.add("option_report_bug");
            options.add("option_debug");
        }
        return options;
    }

    /**
     * A tap on a share target: compose with the account, sign in to the service first, or share the
     * link by e-mail or with another app.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The target comes from the tag of the tapped cell, not from the position.
        AccountItem target = (AccountItem) view.getTag();
        FlipboardActivity host = activity;
        // The sheet closes first, whatever the target does next.
        dismiss();
        if (target.type == null) {
            SocialHelper.composePostToAccount(target.account, host, feedItem, section, navFrom);
        } else if (target.type == AccountItem.Type.service_not_signed_in) {
            SocialHelper.shareToServiceOrLogin(target.service, host, feedItem, section, navFrom);
        } else if (target.type == AccountItem.Type.email) {
            SocialHelper.shareItemByEmail(host, feedItem, section, navFrom);
        } else if (target.type == AccountItem.Type.other_apps) {
            String title = feedItem.getTitle();
            // The shared text is the title, a space and the source URL, or the URL alone when the
            // title is null. For example, title T and URL U give "T U".
            ViewUtil.shareText(host, title != null ? title + " " + feedItem.getSourceURL() : feedItem.getSourceURL());
        }
    }
}
