/*
 * MainActivity installs the delegate that EcpmAdSupport provides, through
 * MeltenoGameShow.setDelegate. MeltenoGameShowResponder forwards only while a delegate is set, so
 * with none, events are dropped.
 */
package com.lanvavo.diguogameshow;

/**
 * What the cross-promotion engine tells the game about its interstitials, stickee, banner,
 * native ads, alerts and more-games page.
 */
public interface MeltenoGameShowDelegate {

	/**
	 * The only method that returns a decision. Every other method just reports an event.
	 */
	boolean shouldDisplayInterstitial();

	void didDisplayInterstitial(String token);

	void didClickInterstitial(String token);

	/**
	 * Close callbacks carry no token. The test shows that this one brings back the banner that an
	 * interstitial from the engine had paused.
	 */
	void didCloseInterstitial();

	void didDisplayStartInterstitial(String token);

	void didClickStartInterstitial(String token);

	void didCloseStartInterstitial();

	void didDisplayStickee(String token);

	void didClickStickee(String token);

	void didDisplayBanner(String token);

	void didHideBanner(String token);

	void didClickBanner(String token);

	void didDisplayNative(String token);

	void didHideNative(String token);

	void didClickNative(String token);

	void didCacheAlertData();

	void didDisplayAlert(String token);

	void didClickAlert(String token);

	void didDisplayMore(String token);

	void didClickMore(String token);

	void didReciveError(String event, String key, String description);
}
