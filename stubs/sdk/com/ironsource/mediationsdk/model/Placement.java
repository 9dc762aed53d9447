// Stand-in for IronSource's rewarded placement (com.ironsource.mediationsdk.model.Placement).
package com.ironsource.mediationsdk.model;

/**
 * Holds nothing here. The real Placement carries the placement name and the reward name and
 * amount.
 */
public class Placement {
}
