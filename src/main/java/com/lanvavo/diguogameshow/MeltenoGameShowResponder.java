package com.lanvavo.diguogameshow;

/**
 * Passes the cross-promotion views' events on to the delegate, if one is set.
 */
public class MeltenoGameShowResponder {

	public static void didHideNative(String token) {
		MeltenoGameShowDelegate delegate = MeltenoGameShow.getDelegate();
		// With no delegate set, the event is dropped.
		if (delegate != null) {
			delegate.didHideNative(token);
		}
	}
}
