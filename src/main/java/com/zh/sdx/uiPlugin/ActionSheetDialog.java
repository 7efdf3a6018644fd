package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet with an optional title, optional custom content and a list of tappable items. It
 * wraps a BottomSheetDialog, so each builder call returns this sheet for chaining.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Black(Color.BLACK);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which, Object tag);
    }

    private final Context context;
    private BottomSheetDialog dialog;
    private LinearLayout layout;
    private LinearLayout itemsLayout;
    private TextView titleView;
    private int padding;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog and its views; call it before any other method.
     */
    public ActionSheetDialog builder() {
        dialog = new BottomSheetDialog(context);
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A tap on the item closes the sheet, then hands the item's index and tag to the listener.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, Object tag, OnSheetItemClickListener listener) {
        final int which = itemsLayout.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color.color);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            dismiss();
            listener.onClick(which, tag);
        });
        itemsLayout.addView(item);
        return this;
    }

    /**
     * Shows the content under the title when it is given, and the sheet items below when
     * showItems is true.
     */
    public void show(View content, boolean showItems) {
        if (content != null) {
            layout.addView(content);
        }
        if (showItems) {
            layout.addView(itemsLayout);
        }
        dialog.setContentView(layout);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
