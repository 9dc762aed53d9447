/*
 * Keeps static, process-wide setup state for the third-party ad SDKs that the adapters share.
 * Millennial setup relies on the SDK's own isInitialized check and needs the Application context.
 * Mobvista setup is repeated whenever the app id or key differs from the last call.
 * isAdmobInitialized is a public flag that other code can set and read.
 */
package com.ixnotia.admediation;

import android.app.Application;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdLog;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SDKInitialState {
    private static String mobvista_appId = null;
    private static String mobvista_appKey = null;
    public static AtomicBoolean isAdmobInitialized = new AtomicBoolean(false);

    public static boolean initMillennial(Context context){
        //Application context is required.
        if(!MMSDK.isInitialized()) {
            Application application = null;

            if(context instanceof Application) {
                application = (Application) context;
            } else {
                // A non-Application context is converted through getApplicationContext.
                application = (Application) context.getApplicationContext();
            }

            try {
                MMSDK.initialize(application);
            } catch (MMException e) {
                DGAdLog.e("Exception occurred initializing the MM SDK.", e);
                // False only when initialize throws; an SDK that is already set up returns true.
                return false;
            }
        }

        return true;
    }

    public static boolean initMobvista(Context context, String appId, String appKey) {
        // Re-initializes when either value changes; for example, the same app id with a new key
        // still calls init. The method always returns true.
        if ((mobvista_appId == null || !mobvista_appId.equals(appId))
                || (mobvista_appKey == null || !mobvista_appKey.equals(appKey))) {
            DGAdLog.d("initMobvista appId=%s", appId);

            MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();

            Map<String, String> map = sdk.getMVConfigurationMap(appId, appKey);
            sdk.init(map, context);

            mobvista_appId = appId;
            mobvista_appKey = appKey;
        }

        return true;
    }
}
