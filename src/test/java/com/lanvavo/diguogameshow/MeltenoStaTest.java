/*
 * Checks that the Java overloads of MeltenoSta fill in default arguments and route token calls,
 * using the NativeLibrary double, which records each call as a string and returns values stubbed
 * per call.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeltenoStaTest {

    @Before
    public void setUp() {
        // Clears both the recorded calls and the stubs.
        NativeLibrary.reset();
    }

    /** The Java overloads fill the defaults; a token goes to the by-token entry, with the ad type's code. */
    @Test
    public void overloadsPassDefaultsAndRouteTokens() {
        // The stub key includes the argument, so only onBannerLoaded("tok") returns true.
        NativeLibrary.set("MeltenoSta.onBannerLoaded(tok)", true);
        assertTrue(MeltenoSta.onBannerLoaded("tok"));
        MeltenoSta.onAdPresent("tok", MeltenoSta.AdType.Interstitial, true);
        MeltenoSta.onAdPresent(3, MeltenoSta.AdType.Spread, false);
        MeltenoSta.getToken(4);
        // onBannerLoaded adds false, Interstitial is code 2 and Spread code 5, and getToken adds
        // -1.
        assertEquals(Arrays.asList("MeltenoSta.onBannerLoaded(tok, false)", "MeltenoSta.onAdPresentByToken(tok, 2, true)",
                "MeltenoSta.onAdPresent(3, 5, false)", "MeltenoSta.getToken(4, -1)"), NativeLibrary.calls);
    }
}
