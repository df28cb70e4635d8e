package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalvovan.ennt.Permission;

import java.util.Arrays;

/**
 * Stand-in for the game engine's activity, the host that loads this layer: it keeps the running
 * instance for Get() and hands permission answers to Permission, as the engine's activity does.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    private static GameActivity instance = null;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        Permission.OnPermissionsResult(requestCode, permissions, grantResults);
    }
}
