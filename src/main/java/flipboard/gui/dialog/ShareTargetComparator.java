/*
 * Orders share targets by preferredOrder, then priority, then label, each ascending, so lower
 * values sort first.
 */
package flipboard.gui.dialog;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

final class ShareTargetComparator implements Comparator {
    final ShareDialog owner;
    final PackageManager packageManager;

    ShareTargetComparator(ShareDialog shareDialog, PackageManager manager) {
        owner = shareDialog;
        packageManager = manager;
    }

    @Override
    public final int compare(Object object, Object object2) {
        ResolveInfo resolveInfo = (ResolveInfo) object;
        ResolveInfo resolveInfo2 = (ResolveInfo) object2;
        // When both entries are default, preferred order is skipped and the order falls through
        // to priority and label.
        int i = (resolveInfo.isDefault && resolveInfo2.isDefault) ? 0 : resolveInfo.preferredOrder - resolveInfo2.preferredOrder;
        if (i == 0) {
            i = resolveInfo.priority - resolveInfo2.priority;
        }
        // Labels are compared with String.compareTo, which is case-sensitive.
        return i == 0 ? String.valueOf(resolveInfo.loadLabel(packageManager)).compareTo(String.valueOf(resolveInfo2.loadLabel(packageManager))) : i;
    }
}
