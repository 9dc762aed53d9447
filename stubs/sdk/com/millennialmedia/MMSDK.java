// Stand-in for the Millennial Media SDK's entry point (com.millennialmedia.MMSDK): called members
// only. Settings throw MMException until initialize has run, as the SDK does.
package com.millennialmedia;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class MMSDK {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean sInitialized = false;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initialize(Application application) throws MMException {
        if (application == null) {
            throw new MMException("Unable to initialize SDK. The provided application is null");
        }
        sInitialized = true;
    }

    public static void setAppInfo(AppInfo appInfo) throws MMException {
        checkInitialized();
    }

    public static void setLocationEnabled(boolean enabled) throws MMException {
        checkInitialized();
    }

    static void checkInitialized() throws MMException {
        if (!sInitialized) {
            throw new MMException("MMSDK has not been initialized");
        }
    }
}
