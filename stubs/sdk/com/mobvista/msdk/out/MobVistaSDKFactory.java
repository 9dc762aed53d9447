// Stand-in for Mobvista's SDK factory (com.mobvista.msdk.out.MobVistaSDKFactory): one shared SDK.
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

public class MobVistaSDKFactory {
    private static MobVistaSDK sSdk;

    public static MobVistaSDK getMobVistaSDK() {
        if (sSdk == null) {
            sSdk = new MobVistaSDK();
        }
        return sSdk;
    }
}
