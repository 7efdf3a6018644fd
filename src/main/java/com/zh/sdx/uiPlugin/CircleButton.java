/*
 * Clips the image to a circle path that is rebuilt on every size change, so the clip follows the
 * view's current bounds.
 */
package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits it, used for round avatars.
 */
public class CircleButton extends ImageView {
    private final Path circle = new Path();

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The centre and radius come from the smaller side. For example, 100x60 gives a circle of
        // radius 30 centred at (50, 30).
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
