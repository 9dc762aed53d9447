/*
 * Translates error codes from several ad networks into the mediation layer's DGAdErrorCode. Each
 * method is a fixed chain of equality checks; any code that is not listed is logged at debug level
 * and becomes UNSPECIFIED, so no method returns null.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

public class ConvertError {
    public ConvertError() {
    }

    public static DGAdErrorCode fromMopub(MoPubErrorCode errorCode) {
        // This default is overwritten on every branch; the final else sets UNSPECIFIED again after
        // logging.
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        // Enum constants are compared by identity; a null errorCode matches none of them, is
        // logged, and yields UNSPECIFIED.
        if (MoPubErrorCode.NO_FILL == errorCode) {
            error = DGAdErrorCode.NO_FILL;
        } else if (MoPubErrorCode.WARMUP == errorCode) {
            error = DGAdErrorCode.WARMUP;
        } else if (MoPubErrorCode.SERVER_ERROR == errorCode) {
            error = DGAdErrorCode.SERVER_ERROR;
        } else if (MoPubErrorCode.INTERNAL_ERROR == errorCode) {
            error = DGAdErrorCode.INTERNAL_ERROR;
        } else if (MoPubErrorCode.NO_CONNECTION == errorCode) {
            error = DGAdErrorCode.NO_CONNECTION;
        } else if (MoPubErrorCode.NETWORK_NO_FILL == errorCode) {
            error = DGAdErrorCode.NETWORK_NO_FILL;
        } else if (MoPubErrorCode.NETWORK_INVALID_STATE == errorCode) {
            error = DGAdErrorCode.NETWORK_INVALID_STATE;
        } else if (MoPubErrorCode.VIDEO_NOT_AVAILABLE == errorCode) {
            error = DGAdErrorCode.VIDEO_NOT_AVAILABLE;
        } else if (MoPubErrorCode.VIDEO_PLAYBACK_ERROR == errorCode) {
            error = DGAdErrorCode.VIDEO_PLAYBACK_ERROR;
        } else {
            DGAdLog.d("MoPubErrorCode:%s", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }

    /**
     * Most native codes map to a same-named value, except CONNECTION_ERROR, which becomes
     * NO_CONNECTION, and NATIVE_ADAPTER_NOT_FOUND, which becomes ADAPTER_NOT_FOUND.
     */
    public static DGAdErrorCode fromMopub(NativeErrorCode errorCode) {
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        if (NativeErrorCode.CONNECTION_ERROR == errorCode) {
            error = DGAdErrorCode.NO_CONNECTION;
        } else if (NativeErrorCode.INVALID_RESPONSE == errorCode) {
            error = DGAdErrorCode.INVALID_RESPONSE;
        } else if (NativeErrorCode.IMAGE_DOWNLOAD_FAILURE == errorCode) {
            error = DGAdErrorCode.IMAGE_DOWNLOAD_FAILURE;
        } else if (NativeErrorCode.NETWORK_NO_FILL == errorCode) {
            error = DGAdErrorCode.NETWORK_NO_FILL;
        } else if (NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND == errorCode) {
            error = DGAdErrorCode.ADAPTER_NOT_FOUND;
        } else {
            DGAdLog.d("NativeErrorCode:%s", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }

    /**
     * Only 0 through 3 are recognized; for example fromAdmob(3) returns NO_FILL, while 4 or any
     * negative value is logged and returns UNSPECIFIED.
     */
    public static DGAdErrorCode fromAdmob(int errorCode) {
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        if (errorCode == 0) {
            error = DGAdErrorCode.INTERNAL_ERROR;
        } else if (1 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (2 == errorCode) {
            error = DGAdErrorCode.NETWORK_INVALID_STATE;
        } else if (3 == errorCode) {
            error = DGAdErrorCode.NO_FILL;
        } else {
            DGAdLog.d("errorCode fromAdmob:%d", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }

    /**
     * Four codes are recognized; for example fromFacebook(1001) returns NO_FILL and
     * fromFacebook(1003) returns UNSPECIFIED.
     */
    public static DGAdErrorCode fromFacebook(int errorCode) {
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        if (2001 == errorCode) {
            error = DGAdErrorCode.INTERNAL_ERROR;
        } else if (1002 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (1000 == errorCode) {
            error = DGAdErrorCode.NETWORK_INVALID_STATE;
        } else if (1001 == errorCode) {
            error = DGAdErrorCode.NO_FILL;
        } else {
            DGAdLog.d("errorCode fromFacebook:%d", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }

    /**
     * Three of these codes (524, 526 and 501) all give ADAPTER_CONFIGURATION_ERROR, so the network
     * code cannot be recovered from the result.
     */
    public static DGAdErrorCode fromIronSource(int errorCode) {
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        if (520 == errorCode) {
            error = DGAdErrorCode.NO_CONNECTION;
        } else if (524 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (526 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (501 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (509 == errorCode) {
            error = DGAdErrorCode.NO_FILL;
        } else {
            DGAdLog.d("errorCode fromIronSource:%d", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }

    /**
     * The checks are not in numeric order, but 1 through 5 each map to a distinct value; for
     * example 3 gives WARMUP, and 0 or 6 gives UNSPECIFIED.
     */
    public static DGAdErrorCode fromMillennial(int errorCode) {
        DGAdErrorCode error = DGAdErrorCode.UNSPECIFIED;
        if (1 == errorCode) {
            error = DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR;
        } else if (4 == errorCode) {
            error = DGAdErrorCode.INTERNAL_ERROR;
        } else if (3 == errorCode) {
            error = DGAdErrorCode.WARMUP;
        } else if (2 == errorCode) {
            error = DGAdErrorCode.NO_CONNECTION;
        } else if (5 == errorCode) {
            error = DGAdErrorCode.NETWORK_NO_FILL;
        } else {
            DGAdLog.d("errorCode fromMillennial:%d", errorCode);
            error = DGAdErrorCode.UNSPECIFIED;
        }

        return error;
    }
}
