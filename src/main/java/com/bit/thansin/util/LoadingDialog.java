/*
 * Wraps ProgressDialog: callers set cancelability and text, call prepare or showLoading, then
 * startCountdown, or use showFor to do both. The countdown runnable is posted to the main looper,
 * so onThreadComplete runs on the UI thread even when startCountdown is called from another
 * thread.
 */
package com.bit.thansin.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bit.thansin.interfaces.OnThreadCompleteListener;

/**
 * A progress dialog shown for a fixed time: after the countdown it is dismissed and the listener's
 * onThreadComplete is called on the main thread.
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * Passed to onThreadComplete so that a listener serving several tasks can tell this one apart.
     */
    public static String threadName = "LoadingDialog";

    private OnThreadCompleteListener listener;

    public LoadingDialog(Context context, OnThreadCompleteListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public void setLoadingMessage(String message) {
        setMessage(message);
    }

    public void prepare() {
        create();
    }

    public void showLoading() {
        show();
    }

    public void startCountdown(long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be gone, for example cancelled by the user when it is
                // cancelable; the listener is told in either case.
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onThreadComplete(threadName);
                }
            }
        }, millis);
    }

    public void showFor(long millis) {
        showLoading();
        startCountdown(millis);
    }
}
