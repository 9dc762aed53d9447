package com.lanvavo.diguogameshow;

/**
 * Static bridge to the native user tracking.
 */
public class MeltenoUserTrack {

	/**
	 * Calling this before the native library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void traceAdEcpm(String event, String posType,
			String placement, String platformType, String platform, int count);
}
