// Stand-in for MoPub's native ad error codes (com.mopub.nativeads.NativeErrorCode): those ConvertError maps.
package com.mopub.nativeads;

public enum NativeErrorCode {
    CONNECTION_ERROR,
    INVALID_RESPONSE,
    IMAGE_DOWNLOAD_FAILURE,
    NETWORK_NO_FILL,
    NATIVE_ADAPTER_NOT_FOUND
}
