/*
 * A dialog with a title, a message and two buttons, built through Builder. The setters only store
 * text and listeners, resolving resource ids through the builder's context. create inflates
 * dialog_normal with dialog_theme and wires both buttons, so the setters must be called before
 * create for their values to show. A button's click calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, and never dismisses the dialog by itself.
 */
package com.priverel.scancode.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priverel.scancode.R;
import com.priverel.scancode.util.DataUtil;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Each create call makes a new dialog, so calling it twice gives two separate dialogs
            // that share the same listeners.
            CustomDialog dialog = new CustomDialog(context, R.style.dialog_theme);
            dialog.setContentView(R.layout.dialog_normal);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // Both buttons are always set up, so a button whose setter was never called shows no
            // text and does nothing when tapped.
            initButton(dialog, R.id.btn_ok, positiveButtonText, positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, R.id.btn_cancel, negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * dialog, listener and which are final because the anonymous click listener captures them.
         */
        private void initButton(final CustomDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap leaves the dialog open, since closing is left to
                    // the listener, as the callers here do with dialog.dismiss().
                    if (DataUtil.NULL != listener) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
