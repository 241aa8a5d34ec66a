/*
 * Text view that picks its typeface once, when built: the theme font if the current theme names
 * one, otherwise the bold default.
 */
package com.zalrarex.foriphone8.customview.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrarex.foriphone8.controler.ThemeControler;
import com.zalrarex.foriphone8.utils.FontUntil;

public class TextIOSBold extends TextView {

    public TextIOSBold(Context mcontext) {
        super(mcontext);
        changeFont();
    }

    public TextIOSBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeFont();
    }

    public TextIOSBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeFont();
    }

    // this is to change font
    private void changeFont() {

        // Requires the theme model to be set before this view is created; an empty font name
        // selects the bold fallback, and the choice never updates afterwards.
        if (ThemeControler.getInstance().getNameFont().length() > 0) {

            this.setTypeface(FontUntil.THEME_FONT);

        } else {
            this.setTypeface(FontUntil.BOLD_FONT);
        }
    }

}
