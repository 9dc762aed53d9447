/*
 * Tests the in-app purchase bridge UnityIap against the IabHelper double, whose static ownedSkus
 * set is what the store reports as owned, and reads the messages sent to Unity through the
 * UnityMessages rule. Purchase and restore results are posted to the main looper, so tests idle
 * before reading them. Owning NOAD turns ads off. "coins.100" is consumed once bought and left out
 * of restores. The last test checks the event lines UnityAdjust logs under the "Adjust" tag.
 */
package com.tp.android.crazydentist2match3game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.dralerix.melteno.template.DDIap;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityAdjust;
import com.dralerix.melteno.template.UnityIap;
import com.dralerix.melteno.template.UnityMessages;
import com.example.android.iap.util.IabBroadcastReceiver;
import com.example.android.iap.util.IabHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesAndAdjustTest {

    private static final String NOAD = "solitariemania.noad";
    @Rule
    public final UnityMessages messages = new UnityMessages();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The singletons and owned set are cleared so billing set up in onCreate starts with
        // nothing owned.
        ReflectionHelpers.setStaticField(DDIap.class, "instance", null);
        ReflectionHelpers.setStaticField(DDJni.class, "progress", null);
        IabHelper.ownedSkus.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // sent() returns the messages since its last call, so this drops those from start-up.
        messages.sent();
    }

    private String unity() {
        return String.join("\n", messages.sent());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billingIsSetUpAtStartWithNothingOwned() {
        assertTrue(UnityIap.isIAPSupported());
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void purchaseShowsTheWaitingDialogAndEndsUnpaidWithTheSku() {
        // The waiting dialog is up before the looper runs; the result arrives only after idle().
        UnityIap.purchase(NOAD);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.tip_waiting), shadowOf(dialog).getMessage().toString());
        idle();
        // An unowned SKU fails with the SKU name, and the dialog is dismissed.
        assertEquals("productPurchaseFailed " + NOAD, unity());
        assertFalse(dialog.isShowing());
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void purchaseOfAnOwnedSkuSucceedsAndTurnsAdsOff() {
        IabHelper.ownedSkus.add(NOAD);
        UnityIap.purchase(NOAD);
        idle();
        assertEquals("productPurchaseSucceeded " + NOAD, unity());
        assertTrue(UnityIap.isIAPNoAD());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restoreReportsTheOwnedNonConsumedSkus() {
        UnityIap.restore();
        idle();
        // Nothing owned gives an empty JSON array; later only NOAD is listed, not the consumable.
        assertEquals("productRestoreSucceeded []", unity());
        IabHelper.ownedSkus.add(NOAD);
        IabHelper.ownedSkus.add("coins.100");
        UnityIap.restore();
        idle();
        assertEquals("productRestoreSucceeded [\"" + NOAD + "\"]", unity());
        assertTrue(UnityIap.isIAPNoAD());
    }

    @Test
    public void ownershipChangedOutsideIsReadOnResumeAndOnTheBillingBroadcast() {
        IabHelper.ownedSkus.add(NOAD);
        assertFalse(UnityIap.isIAPNoAD());
        // Ownership changed behind the app is read again on resume and, below, on the billing
        // broadcast.
        controller.pause().resume();
        idle();
        assertTrue(UnityIap.isIAPNoAD());
        IabHelper.ownedSkus.clear();
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        idle();
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void aConsumableIsConsumedOnceBoughtSoItStaysUnowned() {
        IabHelper.ownedSkus.add("coins.100");
        UnityIap.purchase("coins.100");
        idle();
        assertEquals("productPurchaseSucceeded coins.100", unity());
        // Buying the consumable removes it from ownedSkus.
        assertFalse(IabHelper.ownedSkus.contains("coins.100"));
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void beforeBillingIsSetUpPurchaseFailsAndRestoreIsEmpty() {
        ReflectionHelpers.setStaticField(DDIap.class, "instance", null);
        // Rebuilding with a null third argument leaves billing not set up. Purchase and restore
        // then answer at once, with no idle, and no waiting dialog stays shown.
        UnityIap.getInstance().onCreate(activity, activity, null);
        assertFalse(UnityIap.isIAPSupported());
        UnityIap.purchase(NOAD);
        UnityIap.restore();
        assertEquals("productPurchaseFailed " + NOAD + "\nproductRestoreSucceeded []", unity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adjustTracksEventsWithRevenueAndCallbackParameters() {
        ShadowLog.clear();
        assertNull(UnityAdjust.adjustGetAdid());
        UnityAdjust.adjustTrackEvent("abc123");
        UnityAdjust.adjustTrackEventRevenue("rev456", 0.99, "USD");
        UnityAdjust.adjustTrackEventCallback("lvl789", "{\"level\":3}");
        UnityAdjust.adjustTrackEventCallback("lvl789", "{}");
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            tracked.add(item.msg);
        }
        // The JSON parameters are logged as a map, and "{}" logs a plain trackEvent line without
        // callbackParameters.
        assertEquals(List.of("trackEvent abc123", "trackEvent rev456 revenue 0.99 USD",
                "trackEvent lvl789 callbackParameters {level=3}", "trackEvent lvl789"), tracked);
    }
}
