/*
 * Builds one share-sheet row per AccountItem, choosing between a bundled icon and a service icon
 * by the item's type. Four local targets (both WeChat kinds, email and other apps) show a drawable
 * in a plain ImageView and hide the FLImageView; service entries load their service's icon into
 * the FLImageView. Each row carries its AccountItem as the view tag and gets a content
 * description.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import flipboard.activities.ItemShareOptionsFragment.AccountItem;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;

import java.util.List;

final class ShareAccountAdapter extends ArrayAdapter<AccountItem> {
    ShareAccountAdapter(ItemShareOptionsFragment fragment, Context context, List<AccountItem> accounts) {
        // The resource and text-view ids of 0 are never used by ArrayAdapter here, since getView
        // is overridden and inflates its own layout.
        super(context, 0, 0, accounts);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final AccountItem account = getItem(position);
        // Every call inflates a new row; getContext() must be an Activity for this cast to
        // succeed.
        view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_option_share_item, parent, false);
        final FLImageView flImageView = (FLImageView) view.findViewById(R.id.listview_icon);
        final ImageView imageView = (ImageView) view.findViewById(R.id.listview_icon_local);
        if (account.type == AccountItem.Type.wechat_chat) {
            flImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.actionsheet_wechat);
        } else if (account.type == AccountItem.Type.wechat_stream) {
            flImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.actionsheet_pengyouquan);
        } else if (account.type == AccountItem.Type.email) {
            flImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.actionsheet_email);
        } else if (account.type == AccountItem.Type.other_apps) {
            flImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.actionsheet_moreoptions);
        } else if (account.type == AccountItem.Type.service_not_signed_in) {
            flImageView.setImage(account.service.getIcon());
        } else if (account.account != null) {
            flImageView.setImage(account.service.getIcon());
        }
        // The tag lets any code holding the row view get its AccountItem back.
        view.setTag(account);
        // The label falls back in order: service name, then the email label, then the WeChat label
        // for either WeChat type, else the view-with-app string; an other_apps item with no
        // service gets view_with_app.
        view.setContentDescription(account.service != null ? account.service.getName() :
                (account.type == AccountItem.Type.email ? FlipboardApplication.instance.getString(R.string.fl_account_email_label) :
                        (account.type == AccountItem.Type.wechat_chat || account.type == AccountItem.Type.wechat_stream ?
                                FlipboardApplication.instance.getString(R.string.wechat) :
                                FlipboardApplication.instance.getString(R.string.view_with_app))));
        return view;
    }
    final ItemShareOptionsFragment fragment;
}
