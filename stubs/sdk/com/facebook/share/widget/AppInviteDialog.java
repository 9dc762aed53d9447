// Stand-in for the Facebook SDK's app invite dialog (com.facebook.share.widget.AppInviteDialog): it
// can always show, and shows a plain dialog with the invite's text, code and app link.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Invite")
                .setMessage(content.getPromotionText() + " (" + content.getPromotionCode() + ") " + content.getApplinkUrl())
                .show();
    }
}
