/*
 * Draws plain text as a list of line segments, which are built by breaking the character copy of
 * the text to fit the content width. onMeasure and onDraw both call layoutSegments, which caches
 * its result by width and line limit; any setter that changes the text, paint size, typeface, line
 * limit or block calls relayout to drop that cache and request a new measure. onMeasure caps the
 * line count to the whole lines that fit the height it is offered, and onDraw shifts all segments
 * down for vertical gravity. Colors follow the drawable state through updateTextColor.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

/**
 * A light text view for static text. The text is broken into lines at spaces (or mid-word when a
 * word is wider than a line), each line a StaticTextSegment of the character buffer; when the
 * lines run out (maxLines, or the height allowed) the last one ends with an ellipsis. A block
 * (setBlock) narrows the lines beside it, so the text can flow around an image. Right-to-left text
 * is drawn from the right edge.
 */
public class FLStaticTextView extends View implements TextDisplay {
    private static final String ELLIPSIS = "\u2026";

    final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced together with text in setText; segments are stored as start and end positions into
     * this array.
     */
    char[] chars = new char[0];
    /**
     * Set by setTextAndLanguage and setRtlAlignment; the line breaking here never reads it.
     */
    boolean rightToLeft;

    private CharSequence text = "";
    private ColorStateList textColor = ColorStateList.valueOf(0xff000000);
    /**
     * One entry per laid-out line, in top-to-bottom order; cleared and rebuilt by layoutSegments.
     */
    private final List<StaticTextSegment> segments = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no limit of its own, so only the height offered in onMeasure limits
     * the lines.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Lines of height that onMeasure reserves even when the text has fewer lines.
     */
    private int minLines;
    private int gravity = Gravity.TOP | Gravity.LEFT;
    private float lineSpacingExtra;
    private FLStaticTextView$BlockType blockType;
    private int blockWidth;
    private int blockHeight;
    /** The width and line limit the segments were laid out for; -1 when they need laying out. */
    private int layoutWidth = -1;
    private int layoutMaxLines;
    /**
     * Number of segments from the last layout; onMeasure sizes the height from it and onDraw uses
     * it for vertical gravity.
     */
    private int lineCount;

    public FLStaticTextView(Context context) {
        this(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtil.setupPaint(textPaint);
        String typeface = null;
        // Indices into the styled attributes are fixed by the AppStyleable.FLStaticTextView array,
        // so they must be kept in step with it.
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleable.FLStaticTextView, 0, R.style.FLStaticTextView);
        textPaint.setTextSize(a.getDimensionPixelSize(0, (int) textPaint.getTextSize()));
        if (a.hasValue(1)) {
            textColor = a.getColorStateList(1);
        }
        gravity = a.getInt(3, gravity);
        // The value at index 4 pads all four sides; indices 5 to 8 then override left, top, right
        // and bottom one by one, defaulting to what index 4 set.
        int padding = a.getDimensionPixelSize(4, -1);
        if (padding >= 0) {
            setPadding(padding, padding, padding, padding);
        }
        setPadding(a.getDimensionPixelSize(5, getPaddingLeft()), a.getDimensionPixelSize(6, getPaddingTop()),
                a.getDimensionPixelSize(7, getPaddingRight()), a.getDimensionPixelSize(8, getPaddingBottom()));
        CharSequence xmlText = a.getText(9);
        maxLines = a.getInt(10, maxLines);
        // The order matters: index 11 sets both limits, index 12 can then change only the minimum,
        // and a true index 13 finally forces a single line.
        int lines = a.getInt(11, -1);
        if (lines > 0) {
            maxLines = minLines = lines;
        }
        minLines = a.getInt(12, minLines);
        if (a.getBoolean(13, false)) {
            maxLines = 1;
        }
        // The shadow is set only when a color is given; radius, dx and dy come from indices 18, 16
        // and 17 in that order.
        if (a.hasValue(15)) {
            textPaint.setShadowLayer(a.getFloat(18, 0), a.getFloat(16, 0), a.getFloat(17, 0), a.getColor(15, 0));
        }
        lineSpacingExtra = a.getDimensionPixelSize(19, 0);
        typeface = a.getString(20);
        a.recycle();
        // Skipped in the layout editor, where the shared FlipboardManager is not available.
        if (!isInEditMode()) {
            // A missing typeface attribute falls back to the name "normal".
            textPaint.setTypeface(FlipboardManager.sharedInstance.getTypefaceByName(typeface != null ? typeface : "normal"));
        }
        updateTextColor();
        // The text is set last, after paint size, typeface and color are final.
        if (xmlText != null) {
            setText(xmlText);
        }
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text) {
        // Null is stored as empty text, so getText never returns null.
        if (text == null) {
            text = "";
        }
        this.text = text;
        // toString drops any spans, so only the plain characters are laid out.
        chars = text.toString().toCharArray();
        relayout();
    }

    /**
     * Sets the text and draws it right to left when the language is written that way.
     */
    public void setTextAndLanguage(String text, String language) {
        // Any language code starting with one of these prefixes counts as right to left; a null
        // language turns it off.
        rightToLeft = language != null && (language.startsWith("ar") || language.startsWith("he") || language.startsWith("iw")
                || language.startsWith("fa") || language.startsWith("ur"));
        setText(text);
    }

    public void setRtlAlignment(boolean rightToLeft) {
        // Only a redraw is requested, because the line breaks do not depend on the direction.
        this.rightToLeft = rightToLeft;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        updateTextColor();
    }

    public void setTextColorResource(int colorRes) {
        textColor = getResources().getColorStateList(colorRes);
        updateTextColor();
    }

    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextSize(int unit, float size) {
        // The size is converted to pixels with the display metrics, then the lines are laid out
        // again because their widths change.
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        relayout();
    }

    /**
     * As in FLTextView, the text size in the given unit.
     */
    @Override
    public void setMargins(int unit, int size) {
        setTextSize(unit, size);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        relayout();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Only a redraw is needed, since a shadow does not change how the text is broken into
        // lines.
        textPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        relayout();
    }

    public TextPaint getPaint() {
        return textPaint;
    }

    /**
     * Narrows the lines beside a block: lines starting within height of the top are at most
     * width wide. A null type removes the block.
     */
    public void setBlock(FLStaticTextView$BlockType type, int width, int height) {
        // A null type makes the block check in layoutSegments false, so every line gets the full
        // width.
        blockType = type;
        blockWidth = width;
        blockHeight = height;
        relayout();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextColor();
    }

    private void updateTextColor() {
        // View's constructor may ask for the state before the fields here are set.
        if (textColor == null) {
            return;
        }
        // Picks the color for the current pressed, focused or other state, falling back to the
        // list's default color.
        int color = textColor.getColorForState(getDrawableState(), textColor.getDefaultColor());
        // A redraw is requested only when the color actually changes.
        if (color != textPaint.getColor()) {
            textPaint.setColor(color);
            invalidate();
        }
    }

    private void relayout() {
        // Widths passed to layoutSegments are never negative, so -1 never matches and the next
        // layout rebuilds the segments.
        layoutWidth = -1;
        requestLayout();
        invalidate();
    }

    private float lineHeight() {
        // The extra spacing follows every line, so totals subtract it once to drop it after the
        // last line.
        return textPaint.getFontSpacing() + lineSpacingExtra;
    }

    /**
     * Breaks the text into lines for the given content width, at most lineLimit of them.
     */
    private void layoutSegments(int width, int lineLimit) {
        // Same width and limit as last time: the existing segments are still valid.
        if (width == layoutWidth && lineLimit == layoutMaxLines) {
            return;
        }
        layoutWidth = width;
        layoutMaxLines = lineLimit;
        segments.clear();
        lineCount = 0;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = lineHeight();
        int length = chars.length;
        int start = 0;
        // Each pass makes exactly one line and advances start past it, stopping when the text or
        // the line limit runs out.
        while (start < length && lineCount < lineLimit) {
            float top = lineCount * lineHeight;
            // Lines whose top is above blockHeight are narrowed to blockWidth. With lineHeight 24
            // and blockHeight 50, lines at tops 0, 24 and 48 are narrowed; the line at 72 gets the
            // full width.
            float lineWidth = blockType == FLStaticTextView$BlockType.TOP_RIGHT && top < blockHeight ? Math.min(width, blockWidth) : width;
            int paragraphEnd = start;
            // A line never crosses a newline; paragraphEnd is the next newline or the end of the
            // text.
            while (paragraphEnd < length && chars[paragraphEnd] != '\n') {
                paragraphEnd++;
            }
            // breakText gives how many characters fit in lineWidth; a width of zero or less fits
            // none.
            int count = lineWidth > 0 ? textPaint.breakText(chars, start, paragraphEnd - start, lineWidth, null) : 0;
            int end = start + count;
            if (end < paragraphEnd) {
                // break at the last space that fits, unless the word fills the whole line
                int space = end;
                // chars[end] is checked first, so a space right after the part that fits is a
                // break point too.
                while (space > start && chars[space] != ' ') {
                    space--;
                }
                // With no space to go back to, a word wider than the line is cut after count
                // characters.
                if (space > start) {
                    end = space;
                } else if (count == 0) {
                    // When not even one character fits, one is taken anyway so that start always
                    // advances and the loop ends.
                    end = start + 1;
                }
            }
            float x = getPaddingLeft();
            // Baseline of the line: ascent is negative, so subtracting it moves the baseline down
            // from the line's top.
            float y = getPaddingTop() + top - fm.ascent;
            boolean lastLine = lineCount == lineLimit - 1;
            // On the last allowed line, if any character remains after it, the line is rebuilt
            // with an ellipsis instead.
            if (lastLine && end < length) {
                segments.add(ellipsized(start, paragraphEnd, lineWidth, x, y));
            } else {
                float segmentWidth = textPaint.measureText(chars, start, end - start);
                segments.add(new StaticTextSegment(this, start, end, x + alignOffset(lineWidth, segmentWidth), y, segmentWidth));
            }
            lineCount++;
            start = end;
            // One space or newline at the break is consumed, then any further spaces up to the
            // paragraph end, so no line begins with a space.
            if (start < length && (chars[start] == ' ' || chars[start] == '\n')) {
                start++;
            }
            while (start < paragraphEnd && chars[start] == ' ') {
                start++;
            }
        }
    }

    /**
     * The last line: as much of the text from start as fits before an ellipsis.
     */
    private StaticTextSegment ellipsized(int start, int paragraphEnd, float lineWidth, float x, float y) {
        // Room left for text once the ellipsis width is reserved; with lineWidth 200 and an
        // ellipsis 12 wide, 188.
        float available = lineWidth - textPaint.measureText(ELLIPSIS);
        // If nothing fits, the line is the ellipsis alone.
        int count = available > 0 ? textPaint.breakText(chars, start, paragraphEnd - start, available, null) : 0;
        int end = start + count;
        if (end < paragraphEnd) {
            int space = end;
            while (space > start && chars[space] != ' ') {
                space--;
            }
            // With no space to break at, the cut stays mid-word at count characters.
            if (space > start) {
                end = space;
            }
        }
        // Trailing spaces are trimmed so the ellipsis sits right after the last word.
        while (end > start && chars[end - 1] == ' ') {
            end--;
        }
        String line = new String(chars, start, end - start) + ELLIPSIS;
        float width = textPaint.measureText(line);
        return new StaticTextStringSegment(this, line, x + alignOffset(lineWidth, width), y, width);
    }

    private float alignOffset(float lineWidth, float segmentWidth) {
        // START and END gravity are resolved to left or right by the layout direction. Offsets are
        // within lineWidth, so a line beside a block centers in the narrowed width.
        switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return (lineWidth - segmentWidth) / 2;
            case Gravity.RIGHT:
                return lineWidth - segmentWidth;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without an exact width, the wish is the whole text on one line plus padding; AT_MOST
            // then caps it at the size offered.
            int desired = (int) Math.ceil(textPaint.measureText(chars, 0, chars.length)) + horizontalPadding;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, width) : desired;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int lineLimit = maxLines;
        float lineHeight = lineHeight();
        if (heightMode != MeasureSpec.UNSPECIFIED && lineHeight > 0) {
            // only whole lines that fit the height allowed are drawn
            lineLimit = Math.min(lineLimit, Math.max(1, (int) ((heightSize - verticalPadding + lineSpacingExtra) / lineHeight)));
        }
        layoutSegments(Math.max(0, width - horizontalPadding), lineLimit);
        // minLines raises the line count used for the height, but never above the height limit.
        int lines = Math.max(lineCount, Math.min(minLines, lineLimit));
        // Three lines of height 24 with extra 4 give ceil(72 - 4) = 68, plus padding; no lines
        // gives the padding alone.
        int height = lines > 0 ? (int) Math.ceil(lines * lineHeight - lineSpacingExtra) + verticalPadding : verticalPadding;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After relayout cleared the cache, the layout uses maxLines without the height cap from
        // onMeasure; otherwise it keeps the limit onMeasure chose.
        layoutSegments(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), layoutWidth < 0 ? maxLines : layoutMaxLines);
        float textHeight = lineCount * lineHeight() - lineSpacingExtra;
        // Vertical gravity shifts the text only when there is room left over; overflowing text
        // stays top-aligned.
        float room = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        float offset = 0;
        if (room > 0) {
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.CENTER_VERTICAL) {
                offset = room / 2;
            } else if (vertical == Gravity.BOTTOM) {
                offset = room;
            }
        }
        // The translation is undone by restore, so it never builds up across draws.
        canvas.save();
        canvas.translate(0, offset);
        for (StaticTextSegment segment : segments) {
            segment.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public String toString() {
        return "FLStaticTextView[" + text + "]";
    }
}
