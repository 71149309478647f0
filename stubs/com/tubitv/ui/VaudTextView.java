// Stand-in for an outside TextView class that no registry serves: only its typeface lookup,
// which the player view calls to load a font from the assets.
package com.tubitv.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VaudTextView extends TextView {
    public VaudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Typeface a(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }
}
