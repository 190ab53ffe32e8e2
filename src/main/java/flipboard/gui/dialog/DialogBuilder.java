/*
 * Wraps a MaterialDialogBuilder with chainable setters that take Android DialogInterface
 * listeners. The constructor applies the app's medium and normal typefaces and centers the title,
 * content and items. Each setter then changes the inner builder. Button listeners wait in the
 * inner builder's fields until MaterialDialogBuilder.create turns them into one button callback.
 * show creates and displays the dialog in one step, while callers such as BaseDialogFragment reach
 * builder directly and call create themselves.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Builds and shows CenteredDialogs.
 */
public final class DialogBuilder {
    /**
     * Exposed so callers can use library options that have no wrapper here.
     */
    public final MaterialDialogBuilder builder;
    public final Context context;

    public DialogBuilder(Context context) {
        this.builder = new MaterialDialogBuilder(context);
        this.context = context;

        // Sets the same typefaces the MaterialDialogBuilder constructor already sets.
        builder.typeface(FlipboardManager.sharedInstance.mediumTypeface, FlipboardManager.sharedInstance.normalTypeface);
        builder.titleGravity(GravityEnum.CENTER);

        builder.contentGravity(GravityEnum.CENTER);
        builder.itemsGravity(GravityEnum.CENTER);
    }

    public DialogBuilder setTitle(int titleRes) {
        builder.title(titleRes);
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        builder.title(title);
        return this;
    }

    public DialogBuilder setContent(int messageRes) {
        builder.content(messageRes);
        return this;
    }

    public DialogBuilder setContent(CharSequence message) {
        builder.content(message);
        return this;
    }

    /** Set the Dialog's custom view. */
    public DialogBuilder setCustomView(View view) {
        // if the custom view is scrolling then no wrapper content
        boolean wrapInScrollView = !(view instanceof ScrollView)
                && !(view instanceof AdapterView)
                && !(view instanceof WebView);

        // Views that already scroll on their own (ScrollView, AdapterView, WebView) are not
        // wrapped in another scroll view; any other view is, so long content can scroll.
        builder.customView(view, wrapInScrollView);
        return this;
    }

    public DialogBuilder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        builder.items(items);
        // Adapts the library's list callback to a DialogInterface listener, passing the dialog and
        // the tapped position and dropping the item text; listener is called without a null check.
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                listener.onClick(dialog, which);
            }
        });
        return this;
    }

    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int selectedIndex, final DialogInterface.OnClickListener listener) {
        builder.items(items);
        // Asks the library to call the single-choice callback on each selection.
        builder.alwaysCallSingleChoiceCallback();
        builder.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                listener.onClick(dialog, which);
                // Returning true lets the library accept the new selection.
                return true;
            }
        });
        return this;
    }

    /** Set the Dialog's positive button (accept / ok). */
    public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        // Resolves the resource through the builder's context and hands off to the text overload.
        return setPositiveButton(context.getString(textRes), listener);
    }

    /** Set the Dialog's positive button (accept / ok). */
    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.positiveText(text);
        // Stored rather than installed; MaterialDialogBuilder.create wraps it into the button
        // callback.
        builder.positiveListener = listener;
        return this;
    }

    /** Set the Dialog's neutral button. */
    public DialogBuilder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(textRes), listener);
    }

    /** Set the Dialog's neutral button. */
    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.neutralText(text);
        builder.neutralListener = listener;
        return this;
    }

    /** Set the Dialog's negative button (refuse / cancel). */
    public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    /** Set the Dialog's negative button (refuse / cancel). */
    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.negativeText(text);
        builder.negativeListener = listener;
        return this;
    }

    /**
     * Buttons keep the library's default placement unless this is called.
     */
    public DialogBuilder centerButtons() {
        builder.buttonsGravity(GravityEnum.CENTER);
        return this;
    }

    /** Set a callback to be run when the dialog is dismissed. */
    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.dismissListener(listener);
        return this;
    }

    /**
     * Colours the neutral button with the brand red instead of the default.
     */
    public DialogBuilder applyBrandColor() {
        // Only the neutral button changes; positive and negative keep the link blue set by
        // MaterialDialogBuilder.
        int redNeutralColor = context.getResources().getColor(R.color.brand_red);
        builder.neutralColor(redNeutralColor);
        return this;
    }

    public CenteredDialog show() {
        // create installs any stored button listeners before the dialog is made.
        CenteredDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
