/*
 * Lists the sections and folders of one configured service and lets the user open them, follow the
 * service's web links or sign out. newInstance packs the service id, page key and title into
 * arguments. onCreateView reads them, titles the toolbar and asks the flap for the section list,
 * whose callback fills the ContentDrawerView. Tapping a feed opens it in SectionActivity and
 * tapping a folder opens a nested list, while the options menu adds one item per web link plus
 * sign-out. signOut chooses among three confirmation dialogs according to the service.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.UserService;
import flipboard.model.UserService$WebLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardNavigator;

import java.util.List;

public class ServiceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * One bundle shared by every instance; the static block fills it with source toc, and it is
     * attached to each feed launch.
     */
    private static final Bundle contentDiscoveryExtras = new Bundle();


    /**
     * True only for the googlereader service while the config setting disables it; it switches the
     * menu item and the dialog to remove wording.
     */
    private boolean googleReaderDisabled;

    /**
     * A null title falls back to the service's name when the view is created.
     */
    public static ServiceListFragment newInstance(String serviceId, String pageKey, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("service_id", serviceId);
        arguments.putString("pageKey", pageKey);
        arguments.putString("title", title);

        ServiceListFragment serviceListFragment = new ServiceListFragment();
        serviceListFragment.setArguments(arguments);
        return serviceListFragment;
    }

    /**
     * Set from the arguments in onCreateView; the menu, signOut and the removal dialogs read it
     * afterwards.
     */
    String serviceId;
    @Bind(R.id.menu_list_common)
    EditableListView serviceList;
    @Bind(R.id.toolbar)
    FLToolbar toolbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the section-list callback fills this view later.
        final ContentDrawerView view = (ContentDrawerView) View.inflate(getActivity(), R.layout.content_drawer_menu, null);
        ButterKnife.bind(this, view);
        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed so that onCreateOptionsMenu runs and adds the link and sign-out items.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        serviceId = args.getString("service_id");
        final ConfigService service = FlipboardManager.sharedInstance.getConfigService(serviceId);
        serviceList.setOnItemClickListener(this);
        String title = args.getString("title");
        if (title == null) {
            title = service.getName();
        }
        toolbar.setTitle(title);
        googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.sharedInstance.getConfigSetting().GoogleReaderDisabled;

        String pageKey = args.getString("pageKey");

        User user = FlipboardManager.sharedInstance.currentUser;
        // The callback, not this method, fills the view with the results or the no-items message.
        FlipboardManager.sharedInstance.getFlap().requestSectionList(user, service, pageKey, new ServiceListFragment$3(this, view, service));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items from an earlier build from piling up.
        menu.clear();
        final Toolbar.OnMenuItemClickListener onMenuItemClickListener;

        final SparseArray<String> menuLinks = new SparseArray<>();

        List<UserService$WebLink> currentLinks = FlipboardManager.sharedInstance.currentUser.getWebLinks(serviceId);
        for (UserService$WebLink link : currentLinks) {
            menu.add(link.title);
            // Links are keyed by their title's hashCode because the click listener only gets the
            // MenuItem and matches on its title; a link titled Help is stored under
            // "Help".hashCode() and found again from the clicked item.
            menuLinks.put(link.title.hashCode(), link.url);
        }

        if (menuLinks.size() > 0) {
            onMenuItemClickListener = new ServiceListFragment$1(this, menuLinks);
            toolbar.addMenuItemClickListener(onMenuItemClickListener);
        }

        // The sign-out item's label follows googleReaderDisabled.
        menu.add(Menu.NONE, R.id.menu_sign_out, 0, googleReaderDisabled ?
                R.string.remove_button : R.string.sign_out);

        toolbar.addMenuItemClickListener(new ServiceListFragment$2(this));
    }

    @Override
    public void onItemClick(AdapterView<?> smartListAdapter, View view, int pos, long itemId) {
        ContentDrawerListItem item = (ContentDrawerListItem) serviceList.getItemAtPosition(pos);
        SectionListItem sli = (SectionListItem) item;
        if (sli.type.equals("feed")) {
            Section feedSection = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sli.remoteid.toString());
            if (feedSection == null) {
                feedSection = Section.fromListItem(item);
                FlipboardManager.sharedInstance.currentUser.addHiddenSection(feedSection);
            }
            Intent intent = new Intent(getActivity(), SectionActivity.class);
            intent.putExtra("extra_content_discovery_from_source", contentDiscoveryExtras);
            // The id comes from the section's tocSection, so a reused section launches with its
            // stored id.
            intent.putExtra("sid", feedSection.tocSection.remoteid);
            startActivity(intent);
        } else if (sli.type.equals("folder") && sli.pageKey != null) {
            ConfigService configService = FlipboardManager.sharedInstance.getConfigService(sli.service);
            // The nested list uses the item's own service id and title.
            FlipboardNavigator.openServiceList(getActivity(), configService, sli.pageKey, sli.getTitle());
        }
    }

    /**
     * Nothing happens once the touch has moved. Otherwise this asks for
     * confirmation: "remove" for disabled Google Reader, a full restart for the flipboard account,
     * and account removal for any other service.
     */
    public void signOut() {
        if (!FlipboardManager.sharedInstance.hasTouchMoved()) {
            // The service name fills the title and message format strings.
            String serviceName = FlipboardManager.sharedInstance.getConfigService(serviceId).getName();
            final FlipboardActivity flipboardActivity = (FlipboardActivity) getActivity();
            BaseDialogFragment dialog = new BaseDialogFragment();
            // Every variant keeps the cancel button; only the title, message, positive label and
            // callback change.
            dialog.setNegativeTextRes(R.string.cancel_button);
            if (googleReaderDisabled) {
                dialog.title = flipboardActivity.getString(R.string.confirm_remove_gr_title);
                dialog.message = flipboardActivity.getString(R.string.confirm_remove_gr_msg);
                dialog.setPositiveTextRes(R.string.remove_button);
                dialog.callback = new ServiceListFragment$4(this);
            } else {
                dialog.title = Format.format(flipboardActivity.getString(R.string.confirm_sign_out_title_format), serviceName);
                dialog.setPositiveTextRes(R.string.sign_out);
                // A null serviceId takes the general sign-out branch.
                if (serviceId == null || !serviceId.equals("flipboard")) {
                    dialog.message = Format.format(flipboardActivity.getString(R.string.confirm_sign_out_msg_format), serviceName);
                    dialog.callback = new ServiceListFragment$6(this);
                } else {
                    dialog.setMessageRes(R.string.confirm_sign_out_msg_flipboard);
                    dialog.callback = new ServiceListFragment$5(this, flipboardActivity);
                }
            }
            dialog.show(flipboardActivity.getSupportFragmentManager(), "sign_out");
        }
    }

    static {
        // Runs once when the class loads, so every feed launch carries source toc.
        contentDiscoveryExtras.putString("source", "toc");
    }
}
