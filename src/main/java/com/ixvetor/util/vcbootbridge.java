/*
 * Loads two native libraries when the class is first used, then passes the device language,
 * country and asset manager to native code. The asset manager may arrive before or after
 * initialize. Whichever call comes second forwards it, using mInited and the stored field, so
 * native code receives it once both are present. The other native methods are entry points for
 * configuration and input-device changes.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.res.AssetManager;

import java.util.Locale;

import app.bridge.NativeHelper;

public class vcbootbridge 
{	
	static 
	{
		// Runs once, at class load, in this order; getInstance lets other classes trigger it.
		System.loadLibrary( NativeHelper.getString( 647 ) );
		System.loadLibrary( NativeHelper.getString( 648 ) );
	}
    private static vcbootbridge mInstance = new vcbootbridge();
    public static vcbootbridge getInstance()
    {
        return mInstance;
    }
    public static native void setSystemLanguage( String language , String locale );
    public static native void onConfigurationChanged( int width , int height , int orientation );
    public static native void onInputDeviceAdded(int deviceId, String name);
    public static native void onInputDeviceChanged(int deviceId, String name);
    public static native void onInputDeviceRemoved(int deviceId);
    public static native void onUpdateDeviceDetail(int deviceId,int vendorId , int productId);
    public static native void setAssetManager( AssetManager assetManager );
    private static Activity mActivity;
    private static AssetManager mAssetManager;
    private static boolean mInited = false;
    public static void initialize( NativeActivity activity )
    {
    	  mActivity = activity;
	      // Sends the default locale's language and country codes, such as "en" and "US".
	      setSystemLanguage( Locale.getDefault().getLanguage() , Locale.getDefault().getCountry() );
	      if ( mAssetManager != null )
	      {
	            setAssetManager( mAssetManager );
	      }
	      mInited = true;
    	
    }
    public static void setGlobalAssetManager( AssetManager assetManager )
    {
    	mAssetManager = assetManager;
        // Before initialize only stores the manager, which initialize forwards later; afterwards
        // it is forwarded at once.
        if ( mInited )
        {
        	setAssetManager( mAssetManager );
        }
    }
        
    public static native void vcLog( String msg );
    
    private vcbootbridge( )
    {
    }
}
