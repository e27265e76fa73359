// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it sets up the
// key-value helper and loads the game's native library; with no renderer, the "GL thread" is the
// main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        System.loadLibrary("cocos2dcpp");
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
