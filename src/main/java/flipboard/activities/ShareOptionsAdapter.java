/*
 * Drives the item share-options list: each entry is a string key in options, drawn as the shared
 * header view for "share_targets" or as an icon-and-text row for any other key. Clicking a row
 * runs the matching SocialHelper, ImageSaver or debug action against the fragment's feed item and
 * section, then dismisses the fragment. Keys with no click case instead notify the fragment's
 * listener after the dismiss. The fragment supplies the activity, strings, user, item, section and
 * listeners, so it must be attached while rows are built or clicked.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;
import flipboard.util.ImageSaver;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

final class ShareOptionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final ItemShareOptionsFragment fragment;
    private final View headerView;
    /**
     * Package-visible and starts empty, so nothing shows until keys are added; list positions
     * index straight into it.
     */
    List<String> options;

    public ShareOptionsAdapter(ItemShareOptionsFragment fragment, View headerView) {
        super();
        this.options = new ArrayList();
        this.fragment = fragment;
        this.headerView = headerView;
    }

    @Override
    public final int getCount() {
        return this.options.size();
    }

    private String getOption(int position) {
        return this.options.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * The header is type 0 and every other key type 1; getViewTypeCount must stay at 2 to match,
     * or recycling could hand a row view to the header slot.
     */
    @Override
    public final int getItemViewType(int position) {
        return getOption(position).equals("share_targets") ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The same header view instance is returned for the header slot every time, while rows
        // ignore convertView and inflate fresh.
        if (getItemViewType(position) == 0) {
            view = this.headerView;
        } else {
            LayoutInflater inflater = (LayoutInflater) this.fragment.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The measured width is 0 before the parent has been laid out, and then the row keeps
            // its layout width; otherwise the row is stretched to the parent's width.
            int i = parent.getMeasuredWidth();
            String message = null;
            // Known options without an icon of their own show the debug icon
            int imageId = R.drawable.actionsheet_debug;
            view = inflater.inflate(R.layout.item_option_share_row, parent, false);
            if (i != 0) {
                view.getLayoutParams().width = i;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.item_option_share_row_image);
            FLTextView textView = (FLTextView) view.findViewById(R.id.item_option_share_row_text);
            // An unknown key reaches the default, which clears the icon with resource 0 and leaves
            // message null, so the text is empty.
            switch (getOption(position)) {
                case "option_add_to_magazine":
                    message = this.fragment.getString(R.string.flip_ui_title);
                    imageId = R.drawable.actionsheet_flip;
                    break;
                case "option_remove_from_magazine":
                    message = this.fragment.getString(R.string.action_sheet_remove);
                    break;
                case "option_promote_to_cover":
                    message = this.fragment.getString(R.string.action_sheet_promote_to_cover);
                    imageId = R.drawable.actionsheet_promote;
                    break;
                case "option_read_later":
                    ConfigService readLaterService = this.fragment.manager.currentUser.getReadLaterService();
                    // A read-later service with a display name has that name filled into
                    // save_to_service_format; otherwise the plain read_later label is used.
                    if (readLaterService == null || readLaterService.displayName() == null) {
                        message = this.fragment.getString(R.string.read_later);
                    } else {
                        message = Format.format(this.fragment.getString(R.string.save_to_service_format), new Object[]{readLaterService.displayName()});
                    }
                    imageId = R.drawable.actionsheet_readlater;
                    break;
                case "option_save_image_to_disk":
                    message = this.fragment.getString(R.string.save_image_to_device);
                    imageId = R.drawable.actionsheet_camera;
                    break;
                case "option_view_on_web":
                    message = this.fragment.getString(R.string.view_on_web_popover);
                    imageId = R.drawable.actionsheet_web;
                    break;
                case "option_show_tuning_menu":
                    message = this.fragment.getString(R.string.tune_header);
                    break;
                case "option_flag_inappropriate":
                    message = this.fragment.getString(R.string.flag_inappropriate);
                    imageId = R.drawable.actionsheet_flag;
                    break;
                case "option_report_bug":
                    message = this.fragment.getString(R.string.internal_report_bug);
                    imageId = R.drawable.actionsheet_bug;
                    break;
                case "option_debug":
                    message = this.fragment.getString(R.string.debug);
                    imageId = R.drawable.actionsheet_debug;
                    break;
                default:
                    imageId = 0;
                    break;
            }
            imageView.setImageResource(imageId);
            textView.setText(message);
        }
        return view;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String option = getOption(position);
        boolean notifyCallback = false;
        // fragment.activity must be a FlipboardActivity, or this cast throws before any action
        // runs.
        FlipboardActivity activity = (FlipboardActivity) this.fragment.activity;
        switch (option) {
            case "option_add_to_magazine":
                // section, feedItem and navFrom are read from the fragment at click time, not when
                // the row was built.
                SocialHelper.shareItemOrOpenShareActivity(activity, this.fragment.section, this.fragment.feedItem, this.fragment.navFrom);
                break;
            case "option_remove_from_magazine":
                SocialHelper.removeItemFromSection(activity, this.fragment.feedItem, this.fragment.section);
                break;
            case "option_promote_to_cover":
                SocialHelper.markAsSectionCover(activity, this.fragment.feedItem, this.fragment.section);
                break;
            case "option_read_later":
                SocialHelper.showReadLaterDialog(activity, this.fragment.feedItem);
                break;
            case "option_save_image_to_disk":
                ImageSaver.saveImage(activity, this.fragment.feedItem, this.fragment.section);
                break;
            case "option_view_on_web":
                SocialHelper.openItemInBrowser(activity, this.fragment.feedItem);
                break;
            case "option_flag_inappropriate":
                SocialHelper.showFlagInappropriateDialog(activity, this.fragment.section, this.fragment.feedItem, null);
                break;
            case "option_report_bug":
                SocialHelper.flipSectionItem(activity, this.fragment.feedItem, this.fragment.section);
                break;
            case "option_debug":
                // With no debugListener set, the debug option does nothing, but the sheet is still
                // dismissed below.
                if (this.fragment.debugListener != null) {
                    this.fragment.debugListener.show();
                }
                break;
            default:
                // Options without a handler here are passed on to the callback
                notifyCallback = true;
                break;
        }

        // Dismiss runs on every click, handled or not, and before the listener is told; keys such
        // as option_show_tuning_menu and share_targets have no case above and so take the callback
        // path.
        this.fragment.dismiss();
        if (notifyCallback && this.fragment.listener != null) {
            this.fragment.listener.onAction();
        }
    }
}
