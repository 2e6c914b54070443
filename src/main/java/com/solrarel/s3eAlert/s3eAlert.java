/*
 * Shows at most one alert dialog at a time over the Marmalade loader activity and reports the
 * result to native code through CallbackButtonClicked. s3eAlertShow stores the texts, marks an
 * alert as active and builds the dialog inside runOnUiThread, so the dialog appears later, on the
 * UI thread. onClick turns the pressed button into an index, and onDismiss clears the active flag.
 * If no button was reported, onDismiss sends -1, so a dialog closed without a button press still
 * produces one callback.
 */
package com.solrarel.s3eAlert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

class s3eAlert implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = "s3eAlert";

    /**
     * Blocks a second dialog while one is showing; it is set when a show is accepted and cleared
     * on dismissal, or right away when there is no activity.
     */
    private boolean mIsAlertActive = false;

    private String mTitle;
    private String mMessage;
    private String mNegativeButtonText;
    private String mPositiveButtonText;

    /**
     * Records that onClick has already reported a button, so the onDismiss that follows a button
     * press does not send a second, -1 callback.
     */
    private boolean mIsCallbackCalled = false;

    public void s3eAlertShow(final String title,
                             final String message,
                             final String negativeButtonText,
                             final String positiveButtonText) {
        Log.d(TAG, "s3eAlertShow title=" + title + " message=" + message + " negBtnText=" + negativeButtonText
                + " posBtnText=" + positiveButtonText);
        if (mIsAlertActive) {
            // The rejected call is only logged, and native code gets no callback for it.
            Log.e(TAG, "s3eAlertShow, another alert is already visible");
        } else {
            mIsAlertActive = true;
            mTitle = title;
            mMessage = message;
            mNegativeButtonText = negativeButtonText;
            mPositiveButtonText = positiveButtonText;
            mIsCallbackCalled = false;

            final Activity activity = LoaderActivity.m_Activity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // An empty string leaves out the title, message or button. With both
                        // button texts empty the dialog has no buttons and can only be dismissed,
                        // which reports -1.
                        if (title.length() > 0) {
                            builder.setTitle(title);
                        }
                        if (message.length() > 0) {
                            builder.setMessage(message);
                        }
                        if (negativeButtonText.length() > 0) {
                            builder.setNegativeButton(negativeButtonText, s3eAlert.this);
                        }
                        if (positiveButtonText.length() > 0) {
                            builder.setPositiveButton(positiveButtonText, s3eAlert.this);
                        }
                        AlertDialog dialog = builder.create();
                        dialog.setOnDismissListener(s3eAlert.this);
                        dialog.show();
                    }
                });
            } else {
                // There is no activity to show on, so the flag is reset to let a later call try
                // again; no callback is sent.
                mIsAlertActive = false;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons are indexed in order: negative first (if shown), then positive
        int index = 0;
        // Index examples: with both buttons, negative gives 0 and positive gives 1; with an empty
        // negative text, positive gives 0; any other button value gives -1.
        if (which != AlertDialog.BUTTON_NEGATIVE) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                if (mNegativeButtonText.length() > 0) {
                    index = 1;
                }
            } else {
                index = -1;
            }
        }
        mIsCallbackCalled = true;
        Log.d(TAG, "s3eAlert onClick button index " + index);
        CallbackButtonClicked(index);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Android dialog buttons dismiss the dialog after their click handler, so for a button
        // press this runs after onClick and finds mIsCallbackCalled already true.
        mIsAlertActive = false;
        Log.d(TAG, "s3eAlert onDismiss");
        if (!mIsCallbackCalled) {
            mIsCallbackCalled = true;
            CallbackButtonClicked(-1);
        }
    }

    private native void CallbackButtonClicked(int buttonIndex);

}
