package com.tp.android.crazydentist2match3game;

import android.app.Activity;
import android.os.Bundle;

import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.ixnotia.admediation.DGAdMediationManager;
import com.melteno.daemon.DaemonJobService;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: its content is the Unity player, and it is the game handler that the
 * bridges post their UI work to.
 */
public class MainActivity extends Activity implements GameHandlerInterface {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        PubShareService.getInstance().setGameHandler(this);
        DGAdMediationManager.getInstance().onCreate(this, savedInstanceState);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        DGAdMediationManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DaemonJobService.startJobScheduler(this);
        DGAdMediationManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DGAdMediationManager.getInstance().onDestroy(this);
    }

    @Override
    public void onBackPressed() {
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
        runOnUiThread(runnable);
    }
}
