// Stand-in for the Mobvista SDK (com.mobvista.msdk.MobVistaSDK): keeps the credentials it is
// initialised with; no network.
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private Map<String, String> mConfiguration;

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        mConfiguration = configuration;
    }
}
