// Stand-in for MoPub's ad error codes (com.mopub.mobileads.MoPubErrorCode): the codes the adapters map.
package com.mopub.mobileads;

/**
 * Only the codes listed here. The real enum has many more.
 */
public enum MoPubErrorCode {
    NO_FILL,
    WARMUP,
    SERVER_ERROR,
    INTERNAL_ERROR,
    NO_CONNECTION,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    VIDEO_NOT_AVAILABLE,
    VIDEO_PLAYBACK_ERROR
}
