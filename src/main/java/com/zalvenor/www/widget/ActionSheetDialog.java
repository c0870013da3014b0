/*
 * Builds a bottom sheet in code. builder() creates the dialog with an empty item column and a
 * cancel row, addSheetItem appends rows, and show() displays the sheet. builder() must run before
 * any other method, since dialog and itemLayout stay null until then. Each row closes the dialog
 * before reporting its number to its listener.
 */
package com.zalvenor.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices shown at the bottom of the screen, with a cancel row under them. Items are
 * numbered from 1 in the order they were added, and that number is passed to onClick.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    /**
     * Number of items added so far; the next item gets itemCount + 1.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the gaps between the white rows, forming the dividers and the
        // strip above the cancel row.
        root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemLayout);
        TextView cancel = newRow("取消", Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: at density 2.0 the cancel row sits 16 pixels below the last item.
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no listener is told.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent window background leaves only the rows and their grey gaps visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and only as tall as the content, so the rows span the bottom edge of the
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment makes the first item 1, the second 2, and so on; the click handler reports
        // this final copy.
        final int which = ++itemCount;
        // Any colour other than Blue, including null, draws grey text.
        TextView row = newRow(text, color == SheetItemColor.Blue ? Color.rgb(0x03, 0x7B, 0xFF) : Color.rgb(0x55, 0x55, 0x55));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One pixel, not one dp, above every item except the first, so a one-pixel grey line
        // divides the items.
        lp.topMargin = which > 1 ? 1 : 0;
        itemLayout.addView(row, lp);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is already closed when the listener runs; with a null listener the row
                // only closes the sheet.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView newRow(String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        // 17 is read as sp, the TextView default unit.
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(0, dp(14), 0, dp(14));
        return row;
    }

    private int dp(int value) {
        // Truncates toward zero: at density 1.5, dp(14) is 21 and dp(1) is 1.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue, Gray
    }
}
