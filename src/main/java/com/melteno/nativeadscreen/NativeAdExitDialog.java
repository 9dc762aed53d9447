/*
 * Builds its view in code, not from a layout file: a LinearLayout in its default horizontal
 * orientation, holding the two buttons. The buttons have no listeners until the setters run, so a
 * tap does nothing. The dialog does not dismiss itself, so a listener that should close it must
 * call dismiss.
 */
package com.melteno.nativeadscreen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import rs.AppR;

/**
 * NativeAdApi's exit dialog: the exit title, then OK and Cancel, each running the listener set.
 */
public class NativeAdExitDialog extends Dialog {
    private final Button mOk;
    private final Button mCancel;

    public NativeAdExitDialog(Context context) {
        super(context);
        setTitle(AppR.string.dlg_exit_title);
        LinearLayout layout = new LinearLayout(context);
        mOk = new Button(context);
        mOk.setText(AppR.string.dlg_ok);
        mCancel = new Button(context);
        mCancel.setText(AppR.string.dlg_cancel);
        // Width 0 with weight 1 on both buttons makes them split the row evenly, whatever their
        // texts are.
        layout.addView(mOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(mCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setContentView(layout);
    }

    /**
     * Replaces any earlier listener. Only one listener per button is kept.
     */
    public void setOkOnClickListener(View.OnClickListener listener) {
        mOk.setOnClickListener(listener);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
}
