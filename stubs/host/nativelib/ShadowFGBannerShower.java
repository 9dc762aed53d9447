// Stand-in for FGBannerShower's native onClick in the game's native library (see NativeLibrary);
// its other methods run as they are.
package nativelib;

import com.lanvavo.diguogameshow.FGBannerShower;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FGBannerShower.class)
public class ShadowFGBannerShower {

    @Implementation protected static void onClick(String appPackage, String imageURL, String storeURL, int tag, String name, String button) {
        NativeLibrary.call("FGBannerShower", "onClick", null, appPackage, imageURL, storeURL, tag, name, button);
    }
}
