/*
 * Wraps Firebase Analytics and Crashlytics logging behind static calls. onCreate registers
 * lifecycle callbacks. Creating an activity whose simple class name matches a stored string runs
 * Initialize, which fetches the analytics instance and calls native Attach, and destroying an
 * activity that matches the destroy name calls Detach. Until Initialize has run, each static call
 * returns without effect, because each first checks mFirebaseAnalytics. The analytics object also
 * serves as the lock, so concurrent calls run one at a time.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bridge.NativeHelper;

public class vcfirebase {
	private static final vcfirebase Instance;
    private static FirebaseAnalytics mFirebaseAnalytics;
    static {
    	Instance = new vcfirebase();
    }
    public static vcfirebase getInstance() {
		return vcfirebase.Instance;
	}
    private vcfirebase() {
    }
    public void Initialize( Activity activity )
    {
    	// The field is set before Attach, so the null checks in the static calls already pass once
    	// native code is attached.
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance( activity );
    	Attach();
    }
    public void Deinitialize()
    {
    	Detach();
    }
    public void onCreate( Application application )
    {
        try
        {
            // A failed registration is ignored, and then Initialize never runs, so every tracking
            // call stays a no-op.
            application.registerActivityLifecycleCallbacks( new FirebaseLifecycleCallbacks() );
        }
        catch( Exception e )
        {
        }
    }
    public static void SetUserId( String userId )
    {
        if ( mFirebaseAnalytics == null )
            return;
        synchronized( mFirebaseAnalytics )
        {
            mFirebaseAnalytics.setUserId( userId );
        }
    }
    public static void SetUserProperty( String key , String value )
    {
        if ( mFirebaseAnalytics == null )
            return;
        synchronized( mFirebaseAnalytics )
        {
            mFirebaseAnalytics.setUserProperty( key, value );
        }
    }
    public static void TrackEvent( String key , String value )
    {
        if ( mFirebaseAnalytics == null )
            return;
        synchronized( mFirebaseAnalytics )
        {
            Bundle bundle = new Bundle();
            // The event name is key, and the value goes under one fixed parameter name.
            bundle.putString( NativeHelper.getString( 2236 ) , value);
            mFirebaseAnalytics.logEvent(key, bundle);        
        }
    }
    /**
     * Though Crashlytics has its own instance, this is still skipped until analytics has been
     * initialized.
     */
    public static void TrackCrashlyticsEvent( String message )
    {
        if ( mFirebaseAnalytics == null )
            return;
        synchronized( mFirebaseAnalytics )
        {
        	FirebaseCrashlytics.getInstance().log( message );        
        }
    }
    private static native boolean Attach();
    private static native void Detach();
    private static final class FirebaseLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
        {
        	// Compares only the simple class name, so a matching class in any package triggers
        	// initialization.
        	if ( activity.getClass().getSimpleName().equals( NativeHelper.getString( 3073 ) ) )
        		vcfirebase.getInstance().Initialize( activity );
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        	
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        	if ( activity.getClass().getSimpleName().equals( NativeHelper.getString( 3074 ) ) )
        		vcfirebase.getInstance().Deinitialize();
        }
    }
}
