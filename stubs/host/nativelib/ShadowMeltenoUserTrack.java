// Stand-in for MeltenoUserTrack's native in the game's native library (see NativeLibrary).
package nativelib;

import com.lanvavo.diguogameshow.MeltenoUserTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeltenoUserTrack.class)
public class ShadowMeltenoUserTrack {

    /**
     * Every argument is only recorded and printed; nothing is answered.
     */
    @Implementation protected static void traceAdEcpm(String event, String posType, String placement, String platformType, String platform, int count) {
        NativeLibrary.call("MeltenoUserTrack", "traceAdEcpm", null, event, posType, placement, platformType, platform, count);
    }
}
