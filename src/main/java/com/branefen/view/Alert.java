/*
 * The SDK's dialog: an optional title, text, a content view of the caller, up to two buttons
 * (positive on the left, negative on the right) and an optional close control. Each button calls
 * its Alert.OnClickListener with this Alert; closing or choosing does not dismiss by itself
 * unless no listener was given.
 */
package com.branefen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.branefen.utils.Utils;

/**
 * Wraps one Dialog built in the constructor; each setter fills its part and makes it visible.
 */
public class Alert {

    /**
     * The listener gets the Alert itself so it can dismiss it, as VersionManger's update button
     * does.
     */
    public interface OnClickListener {
        void onClick(Alert alert, View view);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mText;
    private final ViewGroup mContent;
    private final TextView mPositive;
    private final TextView mNegative;
    private final View mClose;

    public Alert(Context context) {
        mContext = context;
        // Style and layout are looked up by resource name at run time through Utils.
        mDialog = new Dialog(context, Utils.findStyleID(context, "gamesdk_dialog_style"));
        View root = LayoutInflater.from(context).inflate(Utils.findLayoutID(context, "gamesdk_alert"), null);
        mTitle = (TextView) root.findViewById(Utils.findID(context, "gamesdk_id_alert_title"));
        mText = (TextView) root.findViewById(Utils.findID(context, "gamesdk_id_alert_text"));
        mContent = (ViewGroup) root.findViewById(Utils.findID(context, "gamesdk_id_alert_content"));
        mPositive = (TextView) root.findViewById(Utils.findID(context, "gamesdk_id_alert_positive"));
        mNegative = (TextView) root.findViewById(Utils.findID(context, "gamesdk_id_alert_negative"));
        mClose = root.findViewById(Utils.findID(context, "gamesdk_id_alert_close"));
        mDialog.setContentView(root);
        // Touches outside do not close it; the back key still cancels unless setCancelable(false)
        // is called.
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setFirstText(CharSequence text) {
        mText.setText(text);
        mText.setVisibility(View.VISIBLE);
    }

    public void setContentView(View view) {
        // Any earlier content view is removed first, so calling this twice leaves only the last
        // view.
        mContent.removeAllViews();
        mContent.addView(view);
        mContent.setVisibility(View.VISIBLE);
    }

    public void addPositive(String text, OnClickListener listener) {
        setButton(mPositive, text, listener);
    }

    public void addNegative(String text, OnClickListener listener) {
        setButton(mNegative, text, listener);
    }

    public void setClose(boolean show) {
        // Without a listener the close control just dismisses the dialog.
        setClose(show, null);
    }

    public void setClose(boolean show, OnClickListener listener) {
        mClose.setVisibility(show ? View.VISIBLE : View.GONE);
        // The listener is wrapped on every call, so passing null falls back to dismiss.
        mClose.setOnClickListener(click(listener));
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void showDialog() {
        // A dialog cannot be shown for a finishing Activity, so nothing is shown.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        mDialog.show();
        // 80% of the screen width, as tall as the content.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // On a 1080 px wide screen this gives an 864 px wide window.
        mDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        // The check lets dismiss be called from a listener and from the fallback alike, without
        // acting on a hidden dialog.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setButton(TextView button, String text, OnClickListener listener) {
        // Calling again for the same button replaces its text and its listener.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(click(listener));
    }

    /** Without a listener a control just dismisses the dialog. */
    private View.OnClickListener click(final OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open until that listener dismisses it.
                if (listener != null) {
                    listener.onClick(Alert.this, v);
                } else {
                    dismiss();
                }
            }
        };
    }
}
