/*
 * An EditText for search input that can show a clear icon at its right edge, applies the app's
 * typeface, and reports a back-key release to a listener. init reads the typeface and the
 * clear-icon flag from XML attributes, then adds a TextWatcher so every text change re-runs
 * updateClearIcon. The touch listener set in init tests whether a touch lands on the icon. A press
 * shows the pressed image, and any other action empties the text, which hides the icon again
 * through the watcher. Unless showClearIcon is set to true, the icon is never loaded and the touch
 * test never fires.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

public class FLSearchEditText extends EditText implements View.OnTouchListener,
        TextDisplay {
    /**
     * 11 dp converted to pixels; used as the gap between text and icon and to widen the vertical
     * band that counts as touching the icon.
     */
    final int iconPadding = ViewUtil.dpToPx(11.0F, getContext());
    private Drawable clearIcon;
    private Drawable clearIconPressed;
    /**
     * Read from the first FLEditText attribute; false when that attribute is absent or the view is
     * built without attributes.
     */
    private boolean showClearIcon;
    /**
     * Notified when the back key is released before the IME handles it; may be null.
     */
    private ActionListener closeListener;

    public FLSearchEditText(Context context) {
        super(context, null);
        init(context, null);
    }

    public FLSearchEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FLSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setKeyBoardCloseListener(ActionListener listener) {
        closeListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        ViewUtil.setupPaint(getPaint());
        if (attrs != null) {
            // override default typeface with the one specified in text attributes if it's different
            TypedArray order = context.obtainStyledAttributes(attrs, AppStyleable.FLTextView);
            // Index 0 of the FLTextView styleable is a typeface name; when unset, the name becomes
            // "normal", or "bold" when android:textStyle is 0x1 (bold) or 0x3 (bold and italic).
            String typeface = order.getString(0);
            if (typeface == null) {
                typeface = "normal";
                if (attrs != null) {
                    String textStyleAttr = attrs.getAttributeValue(
                            "http://schemas.android.com/apk/res/android", "textStyle");
                    if (textStyleAttr != null && (textStyleAttr.equals("0x1") || textStyleAttr.equals("0x3"))) {
                        typeface = "bold";
                    }
                }
            }
            Typeface tf = FlipboardManager.sharedInstance.getTypefaceByName(typeface);
            setTypeface(tf);
            // Each TypedArray is recycled before the next one is obtained, as Android requires for
            // these shared arrays.
            order.recycle();

            order = context.obtainStyledAttributes(attrs, AppStyleable.FLEditText);
            showClearIcon = order.getBoolean(0, false);
            order.recycle();
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touches on the view itself are watched so the clear icon can act as a button.
        setOnTouchListener(this);

        // Runs once so that text set in XML shows the icon from the start.
        updateClearIcon();

        // Only when no IME action ID is configured does the keyboard's action key get the search
        // title label with IME_ACTION_SEARCH.
        if (getImeActionId() == 0) {
            setImeActionLabel(getResources().getString(R.string.add_more_search_title),
                    EditorInfo.IME_ACTION_SEARCH);
        }
    }

    @Override
    public final void setMargins(int type, int value) {
        // converts the value from the given unit and applies it as the text size
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(type, value,
                getContext().getResources().getDisplayMetrics()));
    }

    private void setClearIconState(boolean pressed) {
        // Both drawables are loaded on the first call and then reused; both get square bounds from
        // the normal icon's intrinsic height, so the pressed image is drawn at the same size.
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_clear, null);
            final int size = clearIcon.getIntrinsicHeight();
            clearIcon.setBounds(0, 0, size, size);

            clearIconPressed = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.icon_clear_down, null);
            clearIconPressed.setBounds(0, 0, size, size);
        }

        setCompoundDrawablePadding(iconPadding);
        // Only the right slot (index 2) is replaced; the left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], pressed ? clearIconPressed
                        : clearIcon, getCompoundDrawables()[3]);
    }

    final void updateClearIcon() {
        if (showClearIcon) {
            // Empty text removes the right drawable, but clearIcon stays loaded; onTouch also
            // checks slot 2, so the hidden icon does not react.
            if (getText().toString().equals(""))
                setCompoundDrawables(getCompoundDrawables()[0],
                        getCompoundDrawables()[1], null,
                        getCompoundDrawables()[3]);
            else
                setClearIconState(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key notifies the listener, and the event still goes to
        // super afterwards so normal back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // the back key was released while the keyboard was showing
            if (closeListener != null) {
                closeListener.onAction();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // With no icon in the right slot (empty text or icon disabled), touches are ignored here.
        if (getCompoundDrawables()[2] == null || clearIcon == null) {
            return false;
        }
        // The touch must be to the right of the icon's left edge and inside a vertical band
        // centered on the view, icon height plus iconPadding tall; e.g. height 100, icon 48 and
        // iconPadding 22 give a band from y 15 to y 85.
        if (event.getX() > getWidth() - getPaddingRight()
                - clearIcon.getIntrinsicWidth()
                && event.getY() > (getHeight()
                - clearIcon.getIntrinsicHeight() - iconPadding) / 2
                && event.getY() < (getHeight()
                + clearIcon.getIntrinsicHeight() + iconPadding) / 2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setClearIconState(true);
            } else {
                // Any non-down action inside the area, including move and up, clears the text; the
                // watcher then removes the icon.
                setText("");
            }
        }
        // Returning false lets EditText still handle the touch for focus and cursor placement.
        return false;
    }

}
