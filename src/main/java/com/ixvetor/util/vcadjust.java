/*
 * Sets up Adjust attribution tracking for the application and forwards events and session
 * parameters to it. onCreate gets the app token and the sandbox choice from native methods, builds
 * the config and registers callbacks that pass every activity resume and pause on to Adjust. The
 * static AdjustInited flag gates every call, so tracking silently does nothing until setup
 * succeeds, and stays that way if setup threw.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import app.bridge.NativeHelper;

public class vcadjust {

	static { NativeHelper.init( vcadjust.class , 59 ); }
	    /**
	     * Created eagerly in the static block; the private constructor keeps it the only instance.
	     */
	    private static final vcadjust Instance;
    private static boolean AdjustInited;
    static {
    	Instance = new vcadjust();
    }
    public static vcadjust getInstance() {
		return vcadjust.Instance;
	}
    private vcadjust() {
    }
    public void onCreate( Application application )
    {
    	// Only for its class start, which loads the native libraries that Attach below needs.
    	vcbootbridge.getInstance();
    	Attach();
	    	
    	String appToken = GetToken();
	    // The native sandbox flag picks between two environment strings.
	    String environment = IsSandBox() ? NativeHelper.getString( 2054 ) : NativeHelper.getString( 2055 );
	    try 
	    {
		     AdjustConfig config = new AdjustConfig(application , appToken , environment);
		     Adjust.onCreate( config );
		     application.registerActivityLifecycleCallbacks( new AdjustLifecycleCallbacks() );
		     vcadjust.AdjustInited = true;
	    }
	    catch( Exception e )
	    {
	    	// Any exception from the config, Adjust.onCreate or callback registration leaves the
	    	// flag false without rethrowing or logging, so every later call returns early.
	    	vcadjust.AdjustInited = false; 	
	    }
	}
    public static void TrackEvent( String apiString )
    {
    	if ( ! vcadjust.AdjustInited )
    		return;
        AdjustEvent event = new AdjustEvent( apiString );
        Adjust.trackEvent( event );
    }
    public static void AddSessionCallbackParameter( String key , String value )
    {
    	if ( ! vcadjust.AdjustInited )
    		return;
        Adjust.addSessionCallbackParameter( key, value );
    }
    /**
     * Only resume and pause are forwarded; the other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) 
        {
          if ( vcadjust.AdjustInited)
        	  Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) 
        {
           if ( vcadjust.AdjustInited)
               Adjust.onPause();
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }
        @Override
        public void onActivityStarted(Activity activity)
        {
        }
        @Override
        public void onActivityStopped(Activity activity)
        {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
        {
        }
        @Override
        public void onActivityDestroyed(Activity activity) 
        {
        }
    }
    private static native boolean Attach();
    private static native String GetToken();
    private static native boolean IsSandBox();
    private static native void Detach();
}
