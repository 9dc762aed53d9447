// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): the stand-in
// opens no login screen or dialog activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
