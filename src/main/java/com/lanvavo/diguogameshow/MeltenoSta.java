/*
 * Declares native reporting hooks for ads, purchases, levels, pages, UI and social actions, plus
 * Java overloads that fill in defaults before calling them. The overloads pass -1 for omitted
 * integers, false for omitted returning flags and 1.0 for an omitted amount. They also map the
 * AdType and GameConsume enums to their integer codes. The native library must be linked before
 * any native method is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.lanvavo.diguogameshow;

public class MeltenoSta {

	public static native String getStaAppVersion();

	public static native void start(String staLabel);

	public static native void onAdPresent(int tag, int adType,
			boolean isReturning);

	/**
	 * Token-based form of onAdPresent; the String overload below routes here.
	 */
	public static native void onAdPresentByToken(String token, int adType,
			boolean isReturning);

	public static native void onAdClick(String token);

	public static native void onAdShow(String token);

	public static native void onConsume(int item, float amount,
			int virCurrencyAmount);

	public static native void onPage(String pageName);

	public static native void onLevelEnd(int levelId, boolean isPass);

	public static native void onPlayLevel(int level);

	public static native boolean shouldTrackAD();

	public static native void onPay(float amount);

	public static native void setIsPay(boolean isPay);

	public static native void onUserReviews(String message, int score,
			int isReturning);

	public static native boolean onBannerLoaded(String bannerLabel,
			boolean isReturning);

	public static native void onBannerFailToLoad(String bannerLabel,
			boolean isReturning);

	public static native boolean onShowBanner(String bannerLabel,
			boolean isReturning);

	public static native void onHideBanner(boolean isReturning);

	public static native String getToken(int adType, int position);

	public static native int getAppOpenTimes();

	public static native void onShowUI(int tag, int isReturning);

	public static native void onClickUI(int tag, int isReturning);

	public static native void onFBLogin();

	public static native void onFBLogout();

	public static native void onFBSpread(String shareText);

	public static native void onFBInvites();

	public static native void onFBSendGives();

	/**
	 * The no-argument form always marks the user as paying.
	 */
	public static void setIsPay() {
		setIsPay(true);
	}

	public static String getToken(int adType) {
		// An omitted position becomes -1.
		return getToken(adType, -1);
	}

	public static void onShowUI(int tag) {
		onShowUI(tag, -1);
	}

	public static void onClickUI(int tag) {
		onClickUI(tag, -1);
	}

	public static void onConsume() {
		// Defaults to consuming one Hp: item code 0, amount 1.0 and currency -1.
		onConsume(GameConsume.Hp.getValue(), 1.0f, -1);
	}

	public static void onConsume(int item) {
		onConsume(item, 1.0f, -1);
	}

	public static void onConsume(int item, float amount) {
		onConsume(item, amount, -1);
	}

	public static boolean onShowBanner(String bannerLabel) {
		return onShowBanner(bannerLabel, false);
	}

	public static boolean onBannerLoaded(String bannerLabel) {
		return onBannerLoaded(bannerLabel, false);
	}

	public static void onBannerFailToLoad(String bannerLabel) {
		onBannerFailToLoad(bannerLabel, false);
	}

	public static void onHideBanner() {
		onHideBanner(false);
	}

	/**
	 * The enum overloads convert with getValue; for example, AdType.Native is sent as 4.
	 */
	public static void onAdPresent(int tag, AdType value, boolean isReturning) {
		onAdPresent(tag, value.getValue(), isReturning);
	}

	public static void onAdPresent(String token, AdType value,
			boolean isReturning) {
		onAdPresentByToken(token, value.getValue(), isReturning);
	}

	// enums
	public enum AdType {

		/**
		 * These codes are what the native side receives; each value is explicit, so reordering the
		 * constants does not change them.
		 */
		Banner(0), Hbanner(1), Interstitial(2), Rewardedvideo(3), Native(4), Spread(
				5);

		private AdType(int value) {
			this.value = value;
		}

		private final int value;

		public int getValue() {
			return value;
		}
	}

	public enum GameConsume {

		Hp(0), Coins(1), Video(2);

		private GameConsume(int value) {
			this.value = value;
		}

		private final int value;

		public int getValue() {
			return value;
		}
	}

}
