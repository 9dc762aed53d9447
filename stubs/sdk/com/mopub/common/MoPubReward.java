// Stand-in for MoPub's reward (com.mopub.common.MoPubReward): handed to onRewardedVideoCompleted.
package com.mopub.common;

public class MoPubReward {
}
