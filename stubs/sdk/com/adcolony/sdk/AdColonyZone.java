// Stand-in for AdColony's zone (com.adcolony.sdk.AdColonyZone): the id is kept in field "h", where
// AdColonyUtils reads it by reflection.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String h;

    AdColonyZone(String zoneId) {
        h = zoneId;
    }

    public String getZoneID() {
        return h;
    }
}
