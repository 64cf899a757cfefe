/*
 * Application subclass that loads native code in its static initializer, before any instance runs.
 * In onCreate it starts the adjust, firebase and messaging singletons and hands the application's
 * AssetManager to vcbootbridge.
 */
package com.ixvetor.myteam;

import com.ixvetor.util.vcadjust;
import com.ixvetor.util.vcbootbridge;
import com.ixvetor.util.vcfirebase;
import com.ixvetor.util.vcfirebasemessagingservice;

import app.bridge.NativeLoader;
import app.bridge.ProxyApplication;

public class vcapplication extends ProxyApplication {

    static {
        NativeLoader.ensureLoaded();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        vcadjust.getInstance().onCreate(this);
        vcfirebase.getInstance().onCreate(this);
        vcfirebasemessagingservice.getInstance().onCreate(this);
        vcbootbridge.getInstance();
        vcbootbridge.setGlobalAssetManager(getApplicationContext().getAssets());
    }
}
