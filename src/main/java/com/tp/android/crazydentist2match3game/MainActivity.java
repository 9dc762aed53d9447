package com.tp.android.crazydentist2match3game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralerix.melteno.template.DDIap;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityIap;
import com.example.android.iap.util.IabBroadcastReceiver;
import com.lanvavo.diguogameshow.MeltenoGameShow;
import com.melteno.daemon.DaemonJobService;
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
        PubShareService.getInstance().setGameHandler(this);
        MeltenoGameShow.setMainActivity(this);
        UnityFB.getInstance().onCreate(this);
        // The app's Play licence key is not in the tree.
        UnityIap.getInstance().onCreate(this, this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityIap.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
        DDIap.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void receivedBroadcast() {
        UnityIap.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DaemonJobService.startJobScheduler(this);
    }

    @Override
    public void loadHandlerPostMethod(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
