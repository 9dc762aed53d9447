/*
 * Checks that MainActivity attaches its Unity player view and registers itself as
 * PubShareService's game handler, and that AppConfig's one-argument getters ask the native side,
 * passing a fallback that is returned when nothing is stubbed.
 */
package com.tp.android.crazydentist2match3game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dralerix.melteno.template.AppConfig;
import com.dralerix.melteno.template.PubShareService;
import com.unity3d.player.UnityPlayer;

import nativelib.NativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheUnityPlayerAndBecomesTheGameHandler() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.mUnityPlayer.getParent() != null);
        assertSame(activity, PubShareService.getInstance().getGameHandler());
        AtomicBoolean ran = new AtomicBoolean();
        // The runnable has already run on the next line without idling the looper, so the handler
        // runs it synchronously here.
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(() -> ran.set(true));
        assertTrue(ran.get());
    }

    @Test
    public void appConfigOverloadsAskTheNativeSideWithTheirFallback() {
        NativeLibrary.reset();
        NativeLibrary.set("AppConfig.getGameFunctionSettingBool(x)", true);
        assertTrue(AppConfig.getGameFunctionSettingBool("x"));
        // "y" has no stub, so the fallback false comes back; likewise 0 for the float and null for
        // the string.
        assertEquals(false, AppConfig.getGameFunctionSettingBool("y"));
        assertEquals(0f, AppConfig.getGameFunctionSettingFloat("z"), 0f);
        assertEquals(null, AppConfig.getGameFunctionSettingString("w"));
        // The fourth recorded call shows the string getter passing null as its fallback.
        assertEquals("AppConfig.getGameFunctionSettingString(w, null)", NativeLibrary.calls.get(3));
    }
}
