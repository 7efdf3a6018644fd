package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image with no border: the same circle clip as CircleButton.
 */
public class RoundImageViewNoBorder extends CircleButton {

    public RoundImageViewNoBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
