/*
 * Dialog subclass whose Builder stores resource ids and listeners. On each create() it inflates
 * the comui_dialog_custom layout and binds the title, the message and two buttons. setUpButton
 * routes clicks to the DialogInterface listener with BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
 */
package com.valbevel.idss.comm.comui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valbevel.idss.comm.comui.R;

/**
 * 公共 提示对话框（标题、内容、确定/取消两个按钮），用 Builder 创建。
 * 没有设置的按钮不显示；点击按钮只回调监听，是否关闭由监听自己决定（dialog.dismiss()）。
 */
public class CustomDialogNew extends Dialog {

    public CustomDialogNew(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;
        /**
         * Resource ids default to 0, which is never a valid resource, so 0 marks a part the caller
         * did not set.
         */
        private int mTitleId;
        private int mMessageId;
        private int mPositiveTextId;
        private int mNegativeTextId;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeTextId = textId;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call, so one Builder can create several independent dialogs.
         */
        public CustomDialogNew create() {
            final CustomDialogNew dialog = new CustomDialogNew(mContext);
            // Must come before setContentView, because Android rejects window feature requests
            // once content is set.
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.comui_dialog_custom);
            TextView title = (TextView) dialog.findViewById(R.id.comui_dialog_title);
            TextView message = (TextView) dialog.findViewById(R.id.comui_dialog_message);
            if (mTitleId != 0) {
                title.setText(mTitleId);
            } else {
                // With no title id, the title view is hidden so it takes no space.
                title.setVisibility(View.GONE);
            }
            // Unlike the title, an unset message is not hidden; the view keeps whatever text the
            // layout gives it.
            if (mMessageId != 0) {
                message.setText(mMessageId);
            }
            setUpButton(dialog, (Button) dialog.findViewById(R.id.comui_dialog_positive),
                    mPositiveTextId, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setUpButton(dialog, (Button) dialog.findViewById(R.id.comui_dialog_negative),
                    mNegativeTextId, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * which is passed through to the listener, so one listener can tell the two buttons apart.
         */
        private static void setUpButton(final CustomDialogNew dialog, Button button, int textId,
                                        final DialogInterface.OnClickListener listener, final int which) {
            // A button with text but a null listener stays visible, and its clicks do nothing and
            // leave the dialog open.
            if (textId == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
