/*
 * A Button built from layout attributes that keeps whatever typeface those attributes set and only
 * switches its style to bold.
 */
package com.pelranor.backgroundchangereditor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in a bold face.
 */
public class CustomButtonBold extends Button {

    public CustomButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTypeface() already holds the face applied by the super constructor, so only the style
        // changes.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
