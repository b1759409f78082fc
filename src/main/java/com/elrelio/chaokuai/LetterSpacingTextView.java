package com.elrelio.chaokuai;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letter spacing is given in pixels rather than in em: setLetterSpacing(22)
 * puts up to 22 extra pixels after each character, as under the digits of a printed barcode. The
 * spacing shrinks when the spaced text would not fit the width the view is given, so the text
 * stays on one line. Before Android 5.0 (no platform letter spacing) the text is drawn unspaced.
 */
public class LetterSpacingTextView extends TextView {

    /** Extra pixels per character; 0 until setLetterSpacing is called. */
    private float spacingPx;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param letterSpacing extra space per character, in pixels (not em)
     */
    @Override
    public void setLetterSpacing(float letterSpacing) {
        spacingPx = letterSpacing;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform takes em, so pixels are divided by the current text size: 22 px at 44
            // px text is 0.5 em.
            super.setLetterSpacing(spacingPx / getTextSize());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (spacingPx != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float em = spacingPx / getTextSize();
            CharSequence text = getText();
            int n = text.length();
            // An UNSPECIFIED width sets no limit, so the full spacing is kept.
            if (n > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                // A copy, so measuring the unspaced width leaves the view's own paint spacing
                // alone.
                Paint plain = new Paint(getPaint());
                plain.setLetterSpacing(0);
                // Width left for spacing after the unspaced text and one more pixel: 300 wide, 20
                // padding, 200 text gives 79. With 10 characters at 20 px that allows 0.395 em.
                // Negative room clamps to 0.
                float free = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft()
                        - getCompoundPaddingRight() - plain.measureText(text, 0, n) - 1;
                // The platform adds em * text size to the advance of every character.
                em = Math.max(0, Math.min(em, free / (n * getTextSize())));
            }
            if (em != getLetterSpacing()) {
                super.setLetterSpacing(em);
            }
        }
        // The clamped spacing is set first, so this measure uses it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
