/*
 * Builds a SEND intent aimed at the exact tapped activity from the reference extras stored on the
 * dialog. The subject comes from the reference type, and mail targets get a body built differently
 * from other targets: a screenshot attachment or HTML excerpt plus a footer, versus the plain
 * title. The link is appended when the body lacks one. It then logs a share event if an item is
 * known, starts the activity and dismisses the dialog.
 */
package flipboard.gui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.gui.flipping.ScreenshotPool;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

final class ShareTargetClickListener implements AdapterView.OnItemClickListener {
    /**
     * Source recorded on the share usage event; null when the fragment argument was missing or
     * unknown.
     */
    final UsageEvent$SocialActionNavFrom navFrom;
    final ShareDialog owner;
    /**
     * Same list, in the same order, as the adapter's, so the click position indexes the chosen
     * ResolveInfo.
     */
    final List targets;

    ShareTargetClickListener(ShareDialog shareDialog, List list, UsageEvent$SocialActionNavFrom from) {
        owner = shareDialog;
        targets = list;
        navFrom = from;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String title;
        String text;
        boolean isSection;
        boolean isEmail;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.addFlags(524288);
        // Without a reference type there is no subject, no title, and the share is not treated as
        // a section.
        if (owner.extras.containsKey("flipboard.extra.reference.type")) {
            String type = owner.extras.getString("flipboard.extra.reference.type");
            boolean sectionType = type != null && type.equalsIgnoreCase("section");
            // A type of "status" takes the author and service branch; every other type, including
            // null, takes the title branch.
            if (type == null || !type.equalsIgnoreCase("status")) {
                title = owner.extras.getString("flipboard.extra.reference.title");
                if (title == null) {
                    title = "";
                }
                // For example type "video" with title "Cats" gives the localized video word, a
                // colon and "Cats" as subject; an unrecognised type gives no subject.
                if ("post".equalsIgnoreCase(type)) {
                    text = Format.format("%s: %s", owner.activity.getString(R.string.article), title);
                } else if ("video".equalsIgnoreCase(type)) {
                    text = Format.format("%s: %s", owner.activity.getString(R.string.video), title);
                } else if ("image".equalsIgnoreCase(type)) {
                    text = Format.format("%s: %s", owner.activity.getString(R.string.picture), title);
                } else if ("album".equalsIgnoreCase(type)) {
                    text = Format.format("%s: %s", owner.activity.getString(R.string.album), title);
                } else if ("audio".equalsIgnoreCase(type)) {
                    text = Format.format("%s: %s", owner.activity.getString(R.string.audio), title);
                } else if (sectionType) {
                    text = Format.format(owner.activity.getString(R.string.you_might_like_section_on_flipboard_format), title);
                } else {
                    text = null;
                }
                isSection = sectionType;
            } else {
                String statusFormat = owner.activity.getString(R.string.tweet_by_name_on_service_format);
                String author = owner.extras.getString("flipboard.extra.reference.author");
                String service = StringUtil.toDisplayName(owner.extras.getString("flipboard.extra.reference.service"));
                title = null;
                // The display name of the service is compared with "twitter" ignoring case to pick
                // the tweet wording; either way isSection ends false, since type here is "status".
                if ("twitter".equalsIgnoreCase(service)) {
                    text = Format.format(statusFormat, owner.activity.getString(R.string.tweet), author, service);
                    isSection = sectionType;
                } else {
                    isSection = sectionType;
                    text = Format.format(statusFormat, owner.activity.getString(R.string.status_update), author, service);
                }
            }
        } else {
            title = null;
            text = null;
            isSection = false;
        }
        if (text != null) {
            intent.putExtra("android.intent.extra.SUBJECT", text);
        }
        // Targets whose activity class name contains "mail", lowercased under Locale.US, get the
        // HTML email body; all others get plain text.
        String activityName = ((ResolveInfo) targets.get(i)).activityInfo.name;
        if (activityName == null || !activityName.toLowerCase(Locale.US).contains("mail")) {
            // Non-mail targets use the raw reference title as body, replacing the subject text; if
            // it is null, the link alone becomes the body below.
            text = owner.extras.getString("flipboard.extra.reference.title");
            intent.setType("text/plain");
            isEmail = false;
        } else {
            isEmail = true;
            // mail clients get a scaled screenshot of the current page as attachment
            boolean attached = false;
            ViewSnapshot currentPageInfo = owner.activity.getCurrentPageInfo();
            if (currentPageInfo != null) {
                File externalCacheDir = owner.activity.getExternalCacheDir();
                if (externalCacheDir != null) {
                    File file = new File(externalCacheDir + "/cover.jpg");
                    // Wide pages are scaled to 600 pixels wide keeping the aspect ratio, so a
                    // 1200-pixel page uses scale 0.5; narrower pages are saved at their own size.
                    if (currentPageInfo.width > 600) {
                        Matrix matrix = new Matrix();
                        float scale = 600.0F / currentPageInfo.width;
                        matrix.setScale(scale, scale);
                        Bitmap transformedBitmap = currentPageInfo.getTransformedBitmap(matrix);
                        FlipboardUtil.saveBitmapToFile(transformedBitmap, file);
                        transformedBitmap.recycle();
                    } else {
                        FlipboardUtil.saveBitmapToFile(currentPageInfo.getTransformedBitmap(null), file);
                    }
                    ScreenshotPool.getInstance().recycle(currentPageInfo);
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                    attached = true;
                }
            }
            // If a screenshot was attached, or there is no excerpt key, the body starts empty.
            if (!attached && owner.extras.containsKey("flipboard.extra.reference.excerpt")) {
                text = owner.extras.getString("flipboard.extra.reference.excerpt");
                if (text != null) {
                    intent.setType("text/html");
                    String excerpt = text.replaceAll("\u00ad", "");
                    // Excerpts over 300 characters are cut to 297 plus "...", so a 350-character
                    // excerpt becomes exactly 300 characters.
                    if (excerpt.length() > 300) {
                        excerpt = Format.format("%s...", excerpt.substring(0, 297));
                    }
                    text = excerpt;
                }
            } else {
                text = "";
            }
        }
        if (owner.extras.containsKey("flipboard.extra.reference.link")) {
            String link = owner.extras.getString("flipboard.extra.reference.link");
            // An empty body becomes just the link: an anchor or the localized section line for
            // mail, the bare URL otherwise.
            if (TextUtils.isEmpty(text)) {
                if (isEmail) {
                    text = isSection ? Format.format(owner.activity.getString(R.string.check_out_section_format), title, link, link) : Format.format("<a href=%s>%s</a>", link, link);
                } else {
                    text = link;
                }
            } else if (ViewUtil.findLinks(text, 0).isEmpty()) {
                if (isEmail) {
                    text = isSection ? Format.format("%s<br/><br/>%s", Format.format(owner.activity.getString(R.string.check_out_section_format), title, link, link), text) : Format.format("%s<br/><br/><a href=%s>%s</a>", text, link, link);
                } else {
                    text = Format.format("%s\n\n%s", text, link);
                }
            }
        }
        // Mail bodies are HTML, so the footer built from FlipboardManager.getNowUrl() is joined
        // with breaks and the whole body passes through Html.fromHtml; other targets get the text
        // unchanged.
        if (isEmail) {
            String footerFormat = owner.activity.getString(R.string.email_body_footer_format);
            Object[] objArr = new Object[1];
            FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
            objArr[0] = FlipboardManager.getNowUrl();
            text = Format.format("%s<br/><br/>%s", text, Format.format(footerFormat, objArr));
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(text));
        } else {
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        // Pins the intent to the chosen package and activity, so no second chooser appears.
        intent.setClassName(((ResolveInfo) targets.get(i)).activityInfo.packageName, ((ResolveInfo) targets.get(i)).activityInfo.name);
        // Usage is logged only when an item was resolved, as a section or item share tagged with
        // the target's package name and the source.
        if (owner.item != null) {
            UsageEvent event = UsageEventFactory.create(owner.item.isSection() ? UsageEvent$EventCategory.section : UsageEvent$EventCategory.item, UsageEvent$EventAction.share, owner.section, owner.item, ((ResolveInfo) targets.get(i)).activityInfo.packageName);
            event.set(UsageEvent$CommonEventData.nav_from, this.navFrom);
            event.submit();
        }
        owner.activity.startActivity(intent);
        owner.dialog.dismiss();
    }
}
