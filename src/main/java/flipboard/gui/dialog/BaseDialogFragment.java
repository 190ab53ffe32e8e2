/*
 * Collects dialog settings in public fields and string-resource setters, then turns them into a
 * CenteredDialog in onCreateDialog through a DialogBuilder. Each field that is set (non-null, or a
 * layout resource above zero) adds one part to the builder. Every list tap or button press is
 * reported to the inherited callback, which may be null. The fields are read only when the dialog
 * is created, so they must be set before then. The created dialog also takes its touch-outside
 * behaviour from the parent fragment's cancelableOnTouchOutside.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.FlipboardApplication;

/**
 * Dialog fragment built from a title, message, items, custom view and buttons.
 *
 * @see FlipboardDialogFragment
 */
public class BaseDialogFragment extends FlipboardDialogFragment {

    public String title;
    public String positiveText;
    String negativeText;
    String neutralText;
    String[] choiceItems;
    /**
     * Index preselected in choiceItems; it stays 0 unless setChoiceItems gives another.
     */
    int selectedIndex = 0;
    public CharSequence[] items;
    public ListAdapter adapter;
    public View customView;
    /**
     * Layout resource inflated as the custom view when above zero; the default 0 means none.
     */
    public int customViewLayoutRes;
    public boolean cancelable = true;

    public BaseDialogFragment() {
    }

    /**
     * The id is resolved to text at once through the application instance, and only the resulting
     * string is kept.
     */
    public final void setTitleRes(int titleRes) {
        this.title = FlipboardApplication.instance.getString(titleRes);
    }

    public final void setPositiveTextRes(int positiveTextRes) {
        this.positiveText = FlipboardApplication.instance.getString(positiveTextRes);
    }

    public final void setNegativeTextRes(int negativeTextRes) {
        this.negativeText = FlipboardApplication.instance.getString(negativeTextRes);
    }

    public final void setNeutralTextRes(int neutralTextRes) {
        this.neutralText = FlipboardApplication.instance.getString(neutralTextRes);
    }

    /**
     * Stores the list and its preselected index together; onCreateDialog shows them as a
     * single-choice list whose taps go to callback.onItemClick.
     */
    public final void setChoiceItems(String[] choiceItems, int selectedIndex) {
        this.choiceItems = choiceItems;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogBuilder already applies the typefaces and centered gravity, so the steps below
        // only add what the fields ask for.
        DialogBuilder builder = new DialogBuilder(getActivity());
        if (this.title != null) {
            builder.setTitle(this.title);
        }

        if (this.message != null) {
            builder.setContent(this.message);
        }

        // The layout is inflated with no parent, using the builder's context.
        if (customViewLayoutRes > 0) {
            builder.setCustomView(View.inflate(builder.context, customViewLayoutRes, null));
        }

        // Runs after the layout-resource branch, so when both are set, customView is the one
        // handed to the builder last.
        if (customView != null) {
            builder.setCustomView(this.customView);
        }

        // cancelable is used as the auto-dismiss flag; MaterialDialogBuilder reads it to decide
        // whether buttons without a listener dismiss.
        builder.builder.autoDismiss(cancelable);

        if (choiceItems != null) {
            builder.setSingleChoiceItems(choiceItems, selectedIndex, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onItemClick(BaseDialogFragment.this, which);
                    }
                }
            });
        }

        if (adapter != null) {
            // Wraps the callback so the adapter path reports taps the same way as the item lists
            // do.
            final DialogInterface.OnClickListener adapterListener = new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onItemClick(BaseDialogFragment.this, which);
                    }
                }

            };
            ListAdapter listAdapter = adapter;
            // The adapter is registered on the inner MaterialDialogBuilder directly; each
            // selection dismisses the dialog first and then reports the position to
            // callback.onItemClick.
            builder.builder.adapter(listAdapter, new MaterialDialog.ListCallback() {
                @Override public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    adapterListener.onClick(dialog, which);
                }
            });
        }

        if (items != null) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onItemClick(BaseDialogFragment.this, which);
                    }
                }
            });
        }

        // Each button is added only when its text is set; its listener is stored on the
        // MaterialDialogBuilder, whose create installs the button callback that calls it.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onPositive(BaseDialogFragment.this);
                    }
                }
            });
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNeutral(BaseDialogFragment.this);
                    }
                }
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative(BaseDialogFragment.this);
                    }
                }
            });
        }

        // create returns a CenteredDialog; touch-outside cancelling comes from the parent
        // fragment's field and is separate from cancelable.
        Dialog dialog = builder.builder.create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }
}
