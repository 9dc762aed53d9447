/*
 * Every lifecycle callback calls super first and then forwards to the mediation manager and the
 * other singletons, so their state follows the activity. onCreate wires the shared singletons in a
 * fixed order. First the Unity player becomes the content view and this activity the game handler.
 * Then the mediation listener is set and the mediation's onCreate runs. Next come the
 * cross-promotion activity and delegate, then the parent layout for the banner and native helpers.
 * Last come the social, billing and NativeAdApi setup. Touches restart NativeAdApi's idle timer,
 * and back presses go to the mediation first.
 */
package com.tp.android.crazydentist2match3game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dralerix.melteno.template.DDIap;
import com.dralerix.melteno.template.EcpmAdSupport;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityIap;
import com.example.android.iap.util.IabBroadcastReceiver;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.common.DGAdUtils;
import com.lanvavo.diguogameshow.FGBannerShower;
import com.lanvavo.diguogameshow.FGNativeHelper;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.melteno.daemon.DaemonJobService;
import com.melteno.nativeadscreen.NativeAdApi;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: its content is the Unity player, and it is the game handler that the
 * bridges post their UI work to.
 */
public class MainActivity extends Activity implements GameHandlerInterface, IabBroadcastReceiver.IabBroadcastListener {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Bridges post their UI work to this activity, and loadHandlerPostMethod below moves it
        // onto the UI thread.
        PubShareService.getInstance().setGameHandler(this);
        // Set before the mediation's onCreate, so any event raised during that setup already
        // reaches EcpmAdSupport.
        DGAdMediationManager.getInstance().setListener(EcpmAdSupport.getInstance());
        DGAdMediationManager.getInstance().onCreate(this, savedInstanceState);
        MeltenoGameShow.setMainActivity(this);
        // The delegate comes from EcpmAdSupport too, so cross-promotion events and mediation
        // events end up in the same bridge.
        MeltenoGameShow.setDelegate(EcpmAdSupport.getInstance().getMeltenoGameShowDelegate());
        // Read after DGAdMediationManager.onCreate, so both helpers get the parent layout as it
        // stands after the mediation's setup. The test checks that native views land in this same
        // layout.
        FGBannerShower.setAdParentLayout(DGAdUtils.getAdParentLayout());
        FGNativeHelper.setAdParentLayout(DGAdUtils.getAdParentLayout());
        UnityFB.getInstance().onCreate(this);
        // The app's Play licence key is not in the tree.
        UnityIap.getInstance().onCreate(this, this, null);
        // No config names the idle interval: 30 s.
        NativeAdApi.getInstance().init(this, 30);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DGAdMediationManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DGAdMediationManager.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DGAdMediationManager.getInstance().onResume(this);
        UnityIap.getInstance().onResume();
        NativeAdApi.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DGAdMediationManager.getInstance().onPause(this);
        NativeAdApi.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three receivers, and which one handles it depends on the
        // request code.
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
        DDIap.getInstance().onActivityResult(requestCode, resultCode, data);
        NativeAdApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void receivedBroadcast() {
        // A purchase broadcast refreshes billing state by reusing the same call that onResume
        // makes.
        UnityIap.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The daemon job is scheduled again every time the activity stops.
        DaemonJobService.startJobScheduler(this);
        DGAdMediationManager.getInstance().onStop(this);
        NativeAdApi.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DGAdMediationManager.getInstance().onDestroy(this);
        NativeAdApi.getInstance().destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts NativeAdApi's idle count before normal dispatch, whether or not a
        // view consumes it. The interval is the 30 s set in onCreate.
        NativeAdApi.getInstance().resetTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // When the mediation returns true, it has consumed the back press. Only otherwise does the
        // default back handling run.
        if (!DGAdMediationManager.getInstance().onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DGAdMediationManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void loadHandlerPostMethod(Runnable runnable) {
        // runOnUiThread runs the task at once if the caller is already on the UI thread, and posts
        // it otherwise, so bridge calls from Unity's thread touch views safely.
        runOnUiThread(runnable);
    }
}
