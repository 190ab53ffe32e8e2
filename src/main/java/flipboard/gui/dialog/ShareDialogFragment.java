/*
 * Builds the share chooser dialog from the fragment arguments. It resolves the usage source,
 * section and item into a ShareDialog, then queries activities that accept a plain-text SEND
 * intent and drops any entry labelled with the app's own title. It sorts the rest and hands the
 * same list to both the adapter and the click listener, so list positions line up between them.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ShareDialogFragment extends FlipboardDialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        Bundle arguments = getArguments();
        String navFromName = arguments.getString("extra_nav_from");
        UsageEvent$SocialActionNavFrom navFrom = null;
        try {
            // A null or unmatched name makes valueOf throw, which is swallowed, so navFrom stays
            // null and the usage event logged on click carries a null source.
            navFrom = (UsageEvent$SocialActionNavFrom) Enum.valueOf(UsageEvent$SocialActionNavFrom.class, navFromName);
        } catch (Exception e) {
            // a missing or unknown value leaves navFrom null
        }
        // Only when the source is missing and the manager's useBackgroundExecutor flag is set does
        // a second dialog show its notice alongside the share dialog.
        if (navFrom == null && FlipboardManager.sharedInstance.useBackgroundExecutor) {
            BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
            baseDialogFragment.message = "\"From\" usage is missing for this case, please report this (debugging message only)";
            baseDialogFragment.show(getFragmentManager(), "missing_usage");
        }
        shareDialog.extras = arguments;
        String sectionId = arguments.getString("extra_section_id");
        if (sectionId != null) {
            shareDialog.section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
        }
        String itemId = arguments.getString("extra_current_item");
        // The item is looked up only inside a resolved section; without a section the item stays
        // null and the click listener submits no usage event.
        if (itemId != null && shareDialog.section != null) {
            shareDialog.item = shareDialog.section.findItem(itemId);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.addFlags(524288);
        PackageManager packageManager = shareDialog.activity.getPackageManager();
        // The query uses text/plain, though the click listener may later switch the intent type to
        // text/html for mail targets.
        List targets = packageManager.queryIntentActivities(intent, 0);
        Iterator it = targets.iterator();
        String appTitle = shareDialog.activity.getString(R.string.flipboard_app_title);
        // leave Flipboard itself out of the share targets
        while (it.hasNext()) {
            // Matching is by display label, not package, so any activity whose label equals the
            // app title is removed as well.
            if (((ResolveInfo) it.next()).loadLabel(packageManager).equals(appTitle)) {
                it.remove();
            }
        }
        Collections.sort(targets, new ShareTargetComparator(shareDialog, packageManager));
        shareDialog.shareList.setAdapter(new ShareTargetAdapter(shareDialog, targets));
        shareDialog.shareList.setOnItemClickListener(new ShareTargetClickListener(shareDialog, targets, navFrom));
        return shareDialog.dialog;
    }
}
