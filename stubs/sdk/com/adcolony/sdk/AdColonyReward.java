// Stand-in for AdColony's reward (com.adcolony.sdk.AdColonyReward): the zone it was earned in.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String mZoneId;

    AdColonyReward(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
