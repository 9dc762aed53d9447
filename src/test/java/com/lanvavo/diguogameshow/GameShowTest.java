/*
 * Exercises the cross-promotion banner and native ad views against a real MainActivity under
 * Robolectric. Native graphics mode lets the PNG written to the cache decode into a real bitmap.
 * Each test first clears the singletons held in static fields and the mediation state. It then
 * feeds an item either directly through FGBannerShower.setItem or as JSON returned by the
 * NativeLibrary double, and checks the laid-out views, the parent layout they attach to and the
 * calls recorded in NativeLibrary.calls. The banner and the native ad attach to the same parent
 * layout, which setup asserts.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp.android.crazydentist2match3game.MainActivity;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameShowTest {

    /**
     * Two %s slots: the first puts the local image path into c_native_img_url, the second appends
     * extra keys. Passing ",\"native_desc\":\"Grow\"" gives a complete item; passing "" leaves
     * native_desc out, which the last test uses as an item missing a key.
     */
    private static final String NATIVE_JSON = "{\"c_tag\":9,\"c_native_img_url\":\"%s\",\"package\":\"com.f\","
            + "\"native_img_url\":\"http://i/f.png\",\"store_url\":\"market://f\",\"name\":\"Farm\",\"button\":\"Play\"%s}";

    private Activity activity;
    private RelativeLayout parent;
    private String image;

    @Before
    public void start() throws Exception {
        // The static instances outlive a test in the same JVM, so they are nulled before the
        // activity is built and each test's views are created against this test's activity.
        new com.ixnotia.admediation.DGAdMediationManagerTest().reset();
        ReflectionHelpers.setStaticField(FGBannerView.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FGNativeHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FGNativeHelper.class, "mNativeAd", null);
        MeltenoGameShow.setDelegate(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        parent = FGBannerShower.getAdParentLayout();
        assertSame(parent, FGNativeHelper.getAdParentLayout());
        // A 40x30 image saved as PNG; the banner test later checks its icon is 40 wide to show it
        // was decoded from this file.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image = new File(activity.getCacheDir(), "item.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerShowsTheItemAtTheAskedCornerAndATapReportsIt() {
        assertSame(activity, MeltenoGameShow.getMainActivity());
        FGBannerShower.setItem("com.a", "http://i/a.png", "market://a", 3, image, "Alpha", "Get");
        // (true, 0) places the banner at the top left, as the layout rules below confirm; the next
        // test's (false, 1) gives bottom and centered.
        MeltenoGameShow.setBannerPos(true, 0);
        MeltenoGameShow.showBanner("spread_banner");

        FGBannerView banner = FGBannerView.getInstanceRef();
        assertSame(parent, banner.getParent());
        assertTrue(FGBannerShower.isVisible());
        assertEquals("Alpha", text(banner, R.id.title));
        assertEquals("Get", text(banner, R.id.install));
        Bitmap icon = ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.icon)).getDrawable()).getBitmap();
        assertEquals(40, icon.getWidth());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));

        banner.performClick();
        // The tap reports the item's fields in setItem's order, leaving out the image path.
        assertEquals(List.of("FGBannerShower.onClick(com.a, http://i/a.png, market://a, 3, Alpha, Get)"), NativeLibrary.calls);

        // hideBanner only makes the banner invisible; it stays attached to the parent.
        MeltenoGameShow.hideBanner();
        assertFalse(FGBannerShower.isVisible());
        assertSame(parent, banner.getParent());

        // A hide that cleans up detaches the banner; shown again, a tap is still reported.
        FGBannerShower.hide(true);
        assertNull(banner.getParent());
        MeltenoGameShow.showBanner("spread_banner");
        assertSame(parent, banner.getParent());
        // Cleared so the second tap's report is checked alone.
        NativeLibrary.calls.clear();
        banner.performClick();
        assertEquals(List.of("FGBannerShower.onClick(com.a, http://i/a.png, market://a, 3, Alpha, Get)"), NativeLibrary.calls);
    }

    @Test
    public void bannerItemWithoutImageShowsNoContentAndAnInvalidOneIsNotReported() {
        // With tag 0 and an empty image path the banner keeps its background but hides title and
        // install text, and a tap reports nothing.
        FGBannerShower.setItem("com.a", "http://i/a.png", "market://a", 0, "", "Alpha", "Get");
        MeltenoGameShow.setBannerPos(false, 1);
        MeltenoGameShow.showBanner("spread_banner");

        FGBannerView banner = FGBannerView.getInstanceRef();
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.title).getVisibility());
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.install).getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.bg).getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_IN_PARENT));

        banner.performClick();
        assertTrue(NativeLibrary.calls.isEmpty());
    }

    @Test
    public void nativeAdShowsTheEngineItemReportsItAndItsCloseButtonHidesIt() {
        NativeLibrary.set("MeltenoGameShow.getNativeItem", String.format(NATIVE_JSON, image, ",\"native_desc\":\"Grow\""));
        List<Object> seen = new ArrayList<>();
        // One list records both the delegate's calls (method name plus first argument) and the
        // listener's argument, so their order can be checked together.
        FGNativeHelper.getInstance().setListener(seen::add);
        MeltenoGameShow.setDelegate((MeltenoGameShowDelegate) Proxy.newProxyInstance(MeltenoGameShowDelegate.class.getClassLoader(),
                new Class<?>[] {MeltenoGameShowDelegate.class}, (proxy, method, args) -> seen.add(method.getName() + " " + args[0])));
        FGNativeAd ad = FGNativeHelper.getNativeAd();
        ad.setEnableClose(true);
        FGNativeHelper.showNativeAd(false, "", "tok");
        // The show is posted to the main looper, so it is idled before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(parent, ad.getAdLayout().getParent());
        assertTrue(ad.isVisible());
        assertEquals("Farm", text(ad.getAdLayout(), R.id.native_title));
        assertEquals("Grow", text(ad.getAdLayout(), R.id.native_text));
        assertEquals("Play", text(ad.getAdLayout(), R.id.native_cta));
        assertNotNull(((ImageView) ad.getAdLayout().findViewById(R.id.native_main_image)).getDrawable());
        // Shown items are reported as presented and tapped ones as clicked, each with c_tag 9, the
        // package, the store URL and the token passed to showNativeAd.
        ad.mAdView.performClick();
        assertEquals(List.of("MeltenoGameShow.getNativeItem()", "MeltenoGameShow.setNativeIsPresented(9, com.f, market://f, tok)",
                "MeltenoGameShow.setNativeIsClicked(9, com.f, market://f, tok)"), NativeLibrary.calls);

        // Closing detaches and hides the ad, tells the delegate with the token before the listener
        // gets the ad, and makes the helper hand out a new FGNativeAd.
        ad.mCloseBt.performClick();
        assertFalse(ad.isVisible());
        assertNull(ad.getAdLayout().getParent());
        assertEquals(List.of("didHideNative tok", ad), seen);
        assertNotSame(ad, FGNativeHelper.getNativeAd());
    }

    @Test
    public void nativeItemMissingAKeyOrAnEmptyResumeShowsNothing() {
        NativeLibrary.set("MeltenoGameShow.getNativeItem", String.format(NATIVE_JSON, image, ""));
        FGNativeHelper.showNativeAd(false, "", "tok");
        // Only one getNativeItem call is recorded, so the call with true does not ask the engine
        // for an item.
        FGNativeHelper.showNativeAd(true, "", "tok");

        assertFalse(FGNativeHelper.getNativeAd().isVisible());
        assertEquals(List.of("MeltenoGameShow.getNativeItem()"), NativeLibrary.calls);
    }
}
