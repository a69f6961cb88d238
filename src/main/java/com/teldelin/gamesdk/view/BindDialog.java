/*
 * Confirm dialog whose layout and views are found by resource name through
 * GameSdkUtils.getResourceId. The constructor inflates the layout, resolves the seven text views
 * once and wires both buttons; the setters then fill those views. Message, sub-message, username
 * and suffix hide themselves when given empty text, while the title and button labels are set
 * exactly as given.
 */
package com.teldelin.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teldelin.gamesdk.GameSdkUtils;

/**
 * Two-button confirm dialog; either button dismisses it before its callback runs.
 */
public class BindDialog extends Dialog {
    private TextView titleView, messageView, subMessageView, usernameView, suffixView, confirmView, cancelView;

    public BindDialog(Context context, final DialogCallback confirm, final DialogCallback cancel) {
        super(context);
        // Must come before setContentView, because the framework refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GameSdkUtils.getResourceId(context, "layout", "uuuo_view_bind_dialog"));
        titleView = find("bind_title");
        messageView = find("bind_message");
        subMessageView = find("bind_sub_message");
        usernameView = find("bind_username");
        suffixView = find("bind_suffix");
        confirmView = find("bind_confirm");
        cancelView = find("bind_cancel");
        // The callback receives this dialog after it has already been dismissed. A null callback
        // makes the button only dismiss.
        confirmView.setOnClickListener(v -> {
            dismiss();
            if (confirm != null) {
                confirm.onAction(this);
            }
        });
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (cancel != null) {
                cancel.onAction(this);
            }
        });
    }

    private TextView find(String name) {
        // Each name must be an id in the layout that belongs to a TextView; otherwise the cast
        // fails or the field is null.
        return (TextView) findViewById(GameSdkUtils.getResourceId(getContext(), "id", name));
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view with GONE so it takes no space, and any other text
        // shows it again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's own title view rather than the window title. That view stays
        // visible even when the text is empty.
        titleView.setText(title);
    }

    public void setMessage(String message) {
        setText(messageView, message);
    }

    public void setSubMessage(String subMessage) {
        setText(subMessageView, subMessage);
    }

    public void setUsername(String username) {
        setText(usernameView, username);
    }

    public void setSuffix(String suffix) {
        setText(suffixView, suffix);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }
}
