/*
 * Each constructor hands its arguments to AppCompatTextView and only then swaps in SettUtil's
 * custom font, so the text style from XML has already been applied when it is read.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import lk.bhasha.sdk.SettUtil;

/**
 * A TextView drawn in the SDK's Sinhala font, keeping the text style (bold/italic) set in XML.
 */
public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context) {
        super(context);
        setCustomFont(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
        // Inside a layout editor's preview the custom font is not applied.
        if (isInEditMode())
            return;

        // A view without a typeface falls back to NORMAL.
        Typeface current = getTypeface();
        setTypeface(SettUtil.getCustomFont(context), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
