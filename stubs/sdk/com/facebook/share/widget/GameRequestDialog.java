// Stand-in for the Facebook SDK's game request dialog (com.facebook.share.widget.GameRequestDialog):
// show() reports success on the main looper, with the recipients it was shown and a request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static int requests = 0;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Opens no dialog and never cancels or fails, unlike the Facebook SDK, whose dialog lets the
     * user choose recipients or back out.
     */
    public void show(GameRequestContent content) {
        List<String> recipients = content.getRecipients() != null ? content.getRecipients() : new ArrayList<String>();
        final Result result = new Result("standin-request-" + (++requests), recipients);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
