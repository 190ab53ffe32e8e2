/*
 * Installed as a LayoutInflater.Factory2, it builds text views and buttons itself and copies a
 * chosen set of layout attributes onto them. The view is created from the Context alone, so only
 * what onCreateView copies takes effect: visibility, the FLStaticTextView styled attributes (size,
 * color, gravity, font, padding, text), id, background, layout params from the parent and an
 * onClick method name. The onClick name becomes a MethodClickListener, which looks the method up
 * on the view's Context when the view is clicked. For any other tag it returns null and the
 * inflater creates the view in its usual way.
 */
package flipboard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;

/**
 * Enables a layout to have flipboard layout attributes for padding and textSize and gravity
 * Also allow for an onClick property to be set and then called on the view's Context
 */
public final class FlipboardLayoutFactory implements LayoutInflater.Factory2 {

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older Factory entry point has no parent, so views made through it get no layout
        // params here.
        return onCreateView(null, name, context, attrs);
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        /*
         * Only text views and buttons are inflated here; any other tag yields null.
         */
        TextView textView = null;
        Button button = null;
        View view = null;
        // Tag names are compared exactly, so a fully qualified android.widget.TextView tag is left
        // to the inflater.
        if (name.equals("flipboard.gui.FLTextView")) {
            view = textView = new FLTextView(context);
        } else if (name.equals("TextView")) {
            view = textView = new TextView(context);
        } else if (name.equals("flipboard.gui.FLButton")) {
            view = button = new FLButton(context);
        } else if (name.equals("Button")) {
            view = button = new Button(context);
        }

        if (view != null) {
            // Android's visibility values 1 and 2 map to INVISIBLE and GONE, and any other value
            // leaves the view visible. The name is matched without its namespace, and only the
            // first attribute named visibility is read.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeName(i).equals("visibility")) {
                    int visibility = attrs.getAttributeIntValue(i, 0);
                    if (visibility == 1) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (visibility == 2) {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            /*
             * Retrieve the values set in the layout xml
             */
            int textSize = 0;
            // Gravity and padding are applied even when no attribute sets them, so the view ends
            // up with LEFT gravity and zero padding unless the layout or the FLStaticTextView
            // style gives values.
            int gravity = Gravity.LEFT;
            String fontName = null;
            int paddingLeft = 0;
            int paddingRight = 0;
            int paddingTop = 0;
            int paddingBottom = 0;
            CharSequence text = null;

            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppStyleable.FLStaticTextView,
                    R.style.FLStaticTextView, R.style.FLStaticTextView);
            // Cases are indices into the FLStaticTextView styleable
            for (int j = 0, count = a.length(); j < count; j++) {
                int attrType = a.getIndex(j);
                // Text color is applied inside the loop, while the other values are collected and
                // applied after it. Case 4 overwrites all four sides, so when a one-side padding
                // is also given, whichever index the loop reaches later wins.
                switch (attrType) {
                    case 0:
                        textSize = a.getDimensionPixelSize(attrType, textSize);
                        break;
                    case 3:
                        gravity = a.getInt(attrType, 0);
                        break;
                    case 20:
                        fontName = a.getString(attrType);
                        break;
                    case 5:
                        paddingLeft = a.getDimensionPixelSize(attrType, 0);
                        break;
                    case 7:
                        paddingRight = a.getDimensionPixelSize(attrType, 0);
                        break;
                    case 6:
                        paddingTop = a.getDimensionPixelSize(attrType, 0);
                        break;
                    case 8:
                        paddingBottom = a.getDimensionPixelSize(attrType, 0);
                        break;
                    case 9:
                        text = a.getText(attrType);
                        break;
                    case 1:
                        int textColor = a.getColor(attrType, 0);
                        if (button != null) {
                            button.setTextColor(textColor);
                        } else if (textView != null) {
                            textView.setTextColor(textColor);
                        }
                        break;
                    case 4:
                        int padding = a.getDimensionPixelSize(attrType, 0);
                        paddingLeft = paddingRight = paddingTop = paddingBottom = padding;
                        break;
                }
            }

            /*
             * Set all the retrieved values
             */
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            // getDimensionPixelSize already gives pixels, hence COMPLEX_UNIT_PX; a size of 0
            // leaves the view's default.
            if (textSize > 0) {
                if (button != null) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }

            if (button != null) {
                button.setGravity(gravity);
            } else if (textView != null) {
                textView.setGravity(gravity);
            }

            if (fontName != null) {
                Typeface typeface = FlipboardManager.sharedInstance.getTypefaceByName(fontName);
                if (button != null) {
                    button.setTypeface(typeface);
                } else if (textView != null) {
                    textView.setTypeface(typeface);
                }
            }

            if (text != null) {
                if (button != null) {
                    button.setText(text);
                } else if (textView != null) {
                    textView.setText(text);
                }
            }

            int[] resolvedAttrs = {
                    android.R.attr.id,
                    android.R.attr.background,
                    android.R.attr.onClick,
            };


            // Indices 0, 1 and 2 below follow the order of resolvedAttrs: id, background, onClick.
            TypedArray s = context.obtainStyledAttributes(attrs, resolvedAttrs);

            context.getTheme().obtainStyledAttributes(resolvedAttrs);

            if (s.hasValue(0)) {
                view.setId(s.getResourceId(0, 0));
            }

            if (s.hasValue(1)) {
                view.setBackgroundResource(s.getResourceId(1, 0));
            }
            if (parent != null) {
                // The cast requires parent to be a ViewGroup; generateLayoutParams reads the
                // layout_ attributes from the same set.
                view.setLayoutParams(((ViewGroup) parent).generateLayoutParams(attrs));
            }
            // The onClick string names a public method taking a View on the view's Context; it is
            // resolved at click time, not here.
            String iface = s.getString(2);
            if (iface != null) {
                view.setOnClickListener(new MethodClickListener(this, iface));
            }
        }

        return view;
    }


}
