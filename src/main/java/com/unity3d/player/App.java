/*
 * Application subclass that, when the process starts, stores itself as the shared instance and
 * initialises the ad SDK with debugging off, env "release" and the total switch on.
 */
package com.unity3d.player;

import android.app.Application;
import android.util.Log;

import com.transsion.gamead.AdInitializer;

public class App extends Application {

    private final static String TAG = "AdSdkDemo";
    private static App instance;

    public static App getInstance() {
        if (null == instance) {
            instance = new App();
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initAdSdk, so getInstance returns this object from here on rather than
        // building a new App.
        instance = this;
        initAdSdk();
    }

    public void initAdSdk() {
        Log.d(TAG, "调用了SDK初始化，如果该日志没有打印，可能您没有在AndroidManifest.xml中注册。");

        AdInitializer.init(
                new AdInitializer.Builder(this)
                        .setDebuggable(false)

                        .setEnv("release")

                        .setTotalSwitch(true)

        );
    }

}
