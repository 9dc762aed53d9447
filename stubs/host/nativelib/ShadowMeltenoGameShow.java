// Stand-in for MeltenoGameShow's natives in the game's native library (see NativeLibrary).
package nativelib;

import com.lanvavo.diguogameshow.MeltenoGameShow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeltenoGameShow.class)
public class ShadowMeltenoGameShow {
    private static final String C = "MeltenoGameShow";

    /**
     * Answers false until "MeltenoGameShow.hasInterstitial" is set to true through
     * NativeLibrary.set or host.setNative.
     */
    @Implementation protected static boolean hasInterstitial() { return NativeLibrary.call(C, "hasInterstitial", false); }
    @Implementation protected static void showInterstitial(String token) { NativeLibrary.call(C, "showInterstitial", null, token); }
    @Implementation protected static boolean hasNative() { return NativeLibrary.call(C, "hasNative", false); }
    @Implementation protected static String getNativeItem() { return NativeLibrary.call(C, "getNativeItem", null); }
    @Implementation protected static void setAlertIsPresented() { NativeLibrary.call(C, "setAlertIsPresented", null); }
    @Implementation protected static void setAlertIsClicked() { NativeLibrary.call(C, "setAlertIsClicked", null); }

    @Implementation protected static void setNativeIsPresented(int tag, String appPackage, String storeURL, String token) {
        NativeLibrary.call(C, "setNativeIsPresented", null, tag, appPackage, storeURL, token);
    }
    @Implementation protected static void setNativeIsClicked(int tag, String appPackage, String storeURL, String token) {
        NativeLibrary.call(C, "setNativeIsClicked", null, tag, appPackage, storeURL, token);
    }
}
