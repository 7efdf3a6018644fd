package com.zh.sdx.uiPlugin.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An untitled dialog with a spinner and a line of text. Style 1 puts the text beside the spinner;
 * any other style puts it below.
 */
public class LoadingDialog extends Dialog {
    private final LinearLayout layout;
    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(padding, padding, padding, padding);
        layout.addView(textView);
        setContentView(layout);
        // A tap outside never closes it; only back can, unless intercepted.
        setCanceledOnTouchOutside(false);
    }

    /**
     * true keeps the dialog open when back is pressed.
     */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        textView.setText(text);
        return this;
    }

    public LoadingDialog setLoadStyle(int style) {
        layout.setOrientation(style == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return this;
    }

    public void close() {
        dismiss();
    }
}
