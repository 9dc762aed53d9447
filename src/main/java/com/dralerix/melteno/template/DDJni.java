/*
 * Shows and dismisses a single progress dialog from any thread by posting the work to the game
 * handler registered with PubShareService. The static progress field holds the dialog that is
 * showing and is only touched inside the posted runnables.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The waiting dialog of the bridges: one progress dialog at a time on the game handler's activity.
 */
public class DDJni {

    private static ProgressDialog progress = null;

    public static void showProgress(final String message) {
        final GameHandlerInterface act = PubShareService.getInstance().getGameHandler();
        act.loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                // An earlier dialog is closed first, so repeated calls leave only one dialog on
                // screen.
                dismiss();
                progress = ProgressDialog.show((Activity) act, null, message);
            }
        });
    }

    public static void dismissProgress() {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public static void hideLoadingIndicator() {
        dismissProgress();
    }

    private static void dismiss() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
