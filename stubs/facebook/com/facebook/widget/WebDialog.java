/*
 * Stand-in for the Facebook SDK 3 (a sign-in service that cannot be reached here, and needs an
 * application id the project does not hold). Only the members that the app calls; see README.md.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * The feed dialog shows the story; "Share" reports a post id, "Cancel" or back a
 * FacebookOperationCanceledException.
 */
public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int lastPostId = 0;

    WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        setTitle("Facebook");
        setMessage(params.getString("name"));
        setButton(BUTTON_POSITIVE, "Share", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                values.putString("post_id", String.valueOf(++lastPostId));
                listener.onComplete(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Share was canceled"));
            }
        });
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
