/*
 * Builds a dialog whose content is a title view plus one inflated text row per item, all placed in
 * the container of the dialog_custom_list layout. The Builder collects the title, the items and
 * the listener. create then inflates the layout and wires each row to dismiss the dialog and
 * report its index, and finally sets how the dialog may be cancelled.
 */
package com.selnomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarel.yiyue.R;

/**
 * A dialog listing a few choices under an optional title; tapping one tells the listener its
 * index and closes the dialog. Built with ListDialog.Builder.
 */
public class ListDialog extends Dialog {

    public ListDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence[] items;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Reads the items from a string-array resource, then goes through the array overload.
         */
        public Builder setItems(int itemsArrayResId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsArrayResId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        /**
         * Same as create(true), so back and outside taps close the dialog.
         */
        public ListDialog create() {
            return create(true);
        }

        /** cancelable: whether back or a tap outside closes the dialog without a choice. */
        public ListDialog create(boolean cancelable) {
            // Final so each row's click handler can dismiss this very dialog.
            final ListDialog dialog = new ListDialog(context);
            View root = View.inflate(context, R.layout.dialog_custom_list, null);
            TextView titleView = (TextView) root.findViewById(R.id.dialogTitle);
            titleView.setText(title);
            // A null or empty title hides the title view, leaving just the rows.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            LinearLayout container = (LinearLayout) root.findViewById(R.id.dialogContainer);
            // With null items the loop never runs and the dialog shows only the title.
            for (int i = 0; items != null && i < items.length; i++) {
                // Copied per row so each handler reports its own index; for example, the third row
                // reports 2.
                final int which = i;
                TextView item = (TextView) View.inflate(context, R.layout.dialog_custom_list_item, null);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes before notifying, so the listener runs with the dialog already
                        // dismissed. The listener is read from the Builder at tap time, so a later
                        // setItems call changes which listener hears the tap.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
                container.addView(item);
            }
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
