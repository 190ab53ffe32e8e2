/*
 * Shows the accounts page as one ListView fed by a ContentDrawerAdapter. Rows come from two paths:
 * onContentBytes parses services.json, keeps the filtered services and pushes freshly built rows,
 * and onMessage rebuilds the rows from those kept services when an account is added or removed.
 * buildDrawerItems alone decides row order, and every adapter update is posted to the UI thread. A
 * click either starts a service login, sometimes behind a confirmation dialog, or opens the list
 * page of a connected service.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.PageFragment;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerAdapter;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.service.Account;
import flipboard.service.ContentDrawerHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists sign-in services from services.json, showing the user's connected accounts first and the
 * accounts that can still be added after them.
 */
public final class AccountsFragment extends PageFragment implements AdapterView.OnItemClickListener, RemoteFileListener, MessageListener {
    /**
     * Created per view in onCreateView and replaced wholesale by setItems on every update.
     */
    ContentDrawerAdapter adapter;
    /**
     * Handle returned by loadFile, held so that the listener can be detached later.
     */
    private RemoteFileWatcher configLoader;
    /**
     * Last parsed and filtered service list; null until the first services.json delivery, and the
     * input of every rebuild.
     */
    List<ConfigService> services;

    /**
     * Runs for each notification from currentUser while registered; instance and arg are not read,
     * and message kinds other than the two account changes are ignored.
     */
    @Override // flipboard.toolbox.MessageListener
    public final void onMessage(Object instance, Object message, Object arg) {
        // Rebuilds the list on any account change; this assumes services is already loaded,
        // because buildDrawerItems needs a non-null list.
        if (((User$Message) message) == User$Message.ACCOUNT_ADDED || ((User$Message) message) == User$Message.ACCOUNT_REMOVED) {
            // Observer callbacks may arrive off the UI thread, and the adapter must only be
            // touched on the UI thread.
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // services is read when the Runnable runs, not when it is posted, so a newer
                    // services.json parse is used if one arrived in between.
                    AccountsFragment.this.adapter.setItems(buildDrawerItems(AccountsFragment.this.services));
                }
            });
        }
    }

    /**
     * The adapter is assigned before loadFile is called, because onContentBytes posts its rows
     * into this adapter.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Inflated without a parent; the returned ListView is the fragment's whole view.
        ListView list = (ListView) View.inflate(activity, R.layout.left_drawer_listview, null);
        // The divider drawable and its height are both cleared so that no line is drawn between
        // rows.
        list.setDivider(null);
        list.setDividerHeight(0);
        this.adapter = new ContentDrawerAdapter(activity);
        list.setAdapter(this.adapter);
        // The watcher is kept so that onDestroyView() can detach this listener; it assumes this view was
        // created.
        this.configLoader = FlipboardManager.sharedInstance.loadFile("services.json", this);
        // Registers for the account changes handled in onMessage.
        FlipboardManager.sharedInstance.currentUser.addObserver(this);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both the file listener and the user observer are removed here, so no callback reaches a
        // destroyed fragment.
        this.configLoader.removeListener(this);
        FlipboardManager.sharedInstance.currentUser.removeObserver(this);
    }

    /**
     * id and firstLoad are not read, so every delivery, first or later, replaces services and the
     * rows alike.
     */
    @Override // flipboard.service.RemoteFileListener
    public final void onContentBytes(String id, byte[] bytes, boolean firstLoad) throws IOException {
        ConfigServices configServices = JsonMapper.fromJson(bytes, ConfigServices.class);
        // A null parse result is raised as an IOException, so the watcher reports the failure and
        // the list is not replaced.
        if (configServices == null) {
            throw new IOException("Bad data in services.json");
        }
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        // services is replaced before the rows are built, so a later account change rebuilds from
        // this same filtered list.
        this.services = FlipboardManager.filterServicesForChina(configServices.services);
        // The items are built on the delivering thread, and only the adapter update moves to the
        // UI thread.
        final List<ContentDrawerListItem> items = buildDrawerItems(this.services);
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // items is the local built above, so this Runnable shows exactly the rows from
                // this delivery.
                AccountsFragment.this.adapter.setItems(items);
            }
        });
    }

    @Override // flipboard.service.RemoteFileListener
    public final void onContentString(String id) {
        Log log = Log.main;
    }

    /**
     * A failed load leaves services and the adapter rows as they were, so any earlier list stays
     * on screen.
     */
    @Override // flipboard.service.RemoteFileListener
    public final void onError(String id) {
        Log log = Log.main;
    }

    /**
     * Output order is: a "your accounts" header and one copy per connected service, then, if any
     * remain, an "add account" header and the unconnected sign-in services. An empty input gives
     * an empty list.
     */
    static List<ContentDrawerListItem> buildDrawerItems(List<ConfigService> allServices) {
        // First pass collects candidates for the add-account section in services.json order; the
        // input size is an upper bound on capacity.
        ArrayList arrayList = new ArrayList(allServices.size());
        for (ConfigService configService : allServices) {
            // The candidates are services that offer sign-in, excluding the "flipboard" service
            // itself.
            if (configService.showSignIn && !configService.id.equals("flipboard")) {
                arrayList.add(configService);
            }
        }
        // Result list; rows are appended in the order they appear on screen.
        ArrayList arrayList2 = new ArrayList(allServices.size());
        User user = FlipboardManager.sharedInstance.currentUser;
        boolean addedAccountsTitle = false;
        // This pass walks every service, not only the candidates, so a connected service whose
        // showSignIn is false is still listed under your accounts.
        for (ConfigService configService2 : allServices) {
            Account account = user.getAccount(configService2.id);
            Log log = ContentDrawerHandler.log;
            Boolean.valueOf(account != null);
            // A googlereader service with no account is dropped from the candidates rather than
            // offered.
            if (account == null && configService2.id.equals("googlereader")) {
                // remove drops this same object if it was a candidate and leaves the list
                // unchanged otherwise.
                arrayList.remove(configService2);
            } else {
                if (account != null && !configService2.id.equals("flipboard")) {
                    // The config entry is copied before its icon and description are overwritten,
                    // so the shared entry in services stays unchanged.
                    ConfigService configService3 = configService2.copy();
                    configService3.icon = String.valueOf(account.userService.getProfileImage());
                    // clipRound is set only on the connected-account copies; add-account rows keep
                    // the value from services.json.
                    configService3.clipRound = true;
                    configService3.description = String.valueOf(account.userService.screenname);
                    // The header is added once, just before the first connected account.
                    if (!addedAccountsTitle) {
                        arrayList2.add(new ContentDrawerListItemHeader(String.valueOf(FlipboardApplication.instance.getString(R.string.your_accounts)), null));
                        addedAccountsTitle = true;
                    }
                    arrayList2.add(configService3);
                    // A connected service must not also appear under the add-account section.
                    arrayList.remove(configService2);
                }
            }
        }
        // With every candidate connected or removed, the add-account header is left out.
        if (arrayList.size() > 0) {
            String string2 = FlipboardApplication.instance.getString(R.string.add_account_section_title);
            arrayList2.add(new ContentDrawerListItemHeader(string2, null));
            // The remaining candidates keep their services.json order after the header.
            arrayList2.addAll(arrayList);
        }
        // Example: services [flipboard, twitter connected, facebook, googlereader], all with
        // showSignIn, give [your accounts header, twitter copy, add account header, facebook];
        // flipboard is skipped and googlereader dropped.
        return arrayList2;
    }

    /**
     * position indexes the rows built by buildDrawerItems; a connected service leads to its list
     * page, any other to login.
     */
    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        // Assumes the clicked row is a ConfigService; a header row would fail this cast.
        final ConfigService service = (ConfigService) this.adapter.getItemAt(position);
        User user = FlipboardManager.sharedInstance.currentUser;
        if (user.getAccount(service.id) == null) {
            // Only these fixed ids get the confirmation step; other services go straight to login.
            final List<String> socialNetworks = Arrays.asList("googleplus", "facebook", "twitter");
            // Logged-out users choosing one of these networks are first told that continuing
            // creates an account, and login starts only on OK.
            if (user.isLoggedOut() && socialNetworks.contains(service.id)) {
                // getName() fills the single format argument of the string resource.
                String accountCreationMessage = String.format(getString(R.string.create_account_from_social_network_by_continuing), service.getName());
                BaseDialogFragment fragment = new BaseDialogFragment();
                fragment.message = accountCreationMessage;
                fragment.setPositiveTextRes(R.string.ok_button);
                fragment.setNegativeTextRes(R.string.not_now_button);
                // Only onPositive is overridden here; it goes through startServiceLogin, so the
                // network check happens when OK is pressed.
                fragment.callback = new ForwardingDialogCallbacks() {
                    @Override
                    public final void onPositive(DialogFragment dialog) {
                        startServiceLogin(service);
                    }
                };
                // The dialog is shown under the tag "alert_dialog", and the return below keeps
                // login from also starting right away.
                fragment.show(getFragmentManager(), "alert_dialog");
                return;
            }
            // Reached for a logged-in user, or for a service outside the three social networks.
            startServiceLogin(service);
            return;
        }
        // A connected service opens that service's list page instead of logging in again.
        FlipboardNavigator.openServiceList(getActivity(), service, "getMyLists?service=" + service.id, null);
    }

    /**
     * When offline, only an error toast is shown and no login activity starts.
     */
    public final void startServiceLogin(ConfigService service) {
        // The online check runs on every call, including the later call from the dialog's OK
        // button.
        if (!NetworkManager.instance.isOnline()) {
            ImageToast.showErrorToast((FlipboardActivity) getActivity(), getString(R.string.network_not_available));
            return;
        }
        // The intent carries the service id under "service" and a fixed origin string under
        // "extra_content_discovery_from_source".
        Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
        intent.putExtra("service", service.id);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
        startActivity(intent);
    }
}
