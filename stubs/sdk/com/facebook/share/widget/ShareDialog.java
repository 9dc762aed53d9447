// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): it can
// always show, and show() reports success on the main looper, with no post id as when nothing is
// published on the user's behalf.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Opens no dialog, whereas the SDK's reports only after the user shares or cancels.
     */
    public void show(ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Sharer.Result(null)));
    }
}
