/*
 * Lists one row per ConfigService in FlipboardManager.serviceList. Each row shows the service
 * name, the user's screen name when an account exists for that service, and a right icon when that
 * account's service equals the user's active service id. A click on a signed-in row starts the
 * sign-out activity with request code 2; a click on a row without an account starts service login
 * with request code 1.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * Adapter to display accounts in the ReadLaterActivity.
 */
final class ReadLaterAccountAdapter extends ArrayAdapter<ReadLaterAccount> implements AdapterView.OnItemClickListener {
    /**
     * Supplies the inflater, the user whose accounts are looked up, and the target for
     * startActivityForResult.
     */
    final ReadLaterActivity activity;

    ReadLaterAccountAdapter(ReadLaterActivity readLaterActivity) {
        super(readLaterActivity, 0, 0);
        activity = readLaterActivity;
        // Rows follow the order of serviceList, fixed at construction.
        for (ConfigService service : FlipboardManager.sharedInstance.serviceList) {
            ReadLaterAccount account = new ReadLaterAccount(readLaterActivity);
            account.name = service.getName();
            account.serviceId = service.id;
            add(account);
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ReadLaterAccount readLaterAccount = getItem(i);
        if (view == null) {
            // Every view is fully rebound below, so recycled views are safe to reuse.
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.readlater_list_row, null);
        }
        ((TextView) view.findViewById(R.id.name)).setText(readLaterAccount.name);
        Account account = activity.user.getAccount(readLaterAccount.serviceId);
        String activeServiceId = activity.user.getActiveServiceId();
        ImageView imageView = (ImageView) view.findViewById(R.id.rightIcon);
        TextView usernameView = (TextView) view.findViewById(R.id.username);
        // The icon becomes INVISIBLE, not GONE, so it keeps its space; visibility changes only
        // when the state differs.
        if (account == null || !account.getService().equals(activeServiceId)) {
            if (imageView.getVisibility() != View.INVISIBLE) {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        // Without an account, the username view is removed from the layout entirely.
        if (account != null) {
            if (usernameView.getVisibility() != View.VISIBLE) {
                usernameView.setVisibility(View.VISIBLE);
            }
            usernameView.setText(account.userService.screenname);
        } else if (usernameView.getVisibility() != View.GONE) {
            usernameView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        // Positions at or past getCount() are ignored.
        if (n < getCount()) {
            ReadLaterAccount readLaterAccount = getItem(n);
            Account account = activity.user.getAccount(readLaterAccount.serviceId);
            if (account != null) {
                Intent intent = new Intent(activity, ReadLaterSignOutActivity.class);
                intent.putExtra("account_name", readLaterAccount.name);
                intent.putExtra("account_username", account.userService.screenname);
                intent.putExtra("account_id", readLaterAccount.serviceId);
                activity.startActivityForResult(intent, 2);
            } else if (readLaterAccount.serviceId != null) {
                Intent intent = new Intent(activity, ServiceLoginActivity.class);
                intent.putExtra("service", readLaterAccount.serviceId);
                intent.putExtra("viewSectionAfterSuccess", false);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSettings");
                activity.pendingServiceId = readLaterAccount.serviceId;
                activity.startActivityForResult(intent, 1);
            }
        }
    }
}
