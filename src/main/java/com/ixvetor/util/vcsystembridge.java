/*
 * Static bridge between native game code and Android services, holding one NativeActivity that
 * most methods read. Initialize must run first: it stores the activity, creates the analytics
 * instance and calls the native Attach, while Deinitialize calls Detach. The other methods answer
 * queries (disk space, cache directory, proxy, user id, language, refresh rate, device model) or
 * start actions (restart, quit, store page, review flow, vibration broadcast). Key and value
 * strings come from NativeHelper.get by number rather than from literals. Refresh-rate requests
 * resolve a display mode and hand its id to a UI-thread window update.
 */
package com.ixvetor.util;

import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import app.bridge.NativeHelper;

public class vcsystembridge
{
	public static final String BROADCAST_FILTER = null;
	public static final String BROADCAST_INVOKE_VIBRATION = null;

	private static final String PREF_UNIQUE_ID = null;
	
	private static NativeActivity mGameActivity = null;
	private static FirebaseAnalytics mFirebaseAnalytics = null;
	private static String uniqueID = null;

	static
	{
		// Runs when the class is loaded, before any of its static methods can execute.
		NativeHelper.register(vcsystembridge.class, 51);
	}

	//
	// Initialization/Deinitialization functions
	//
	public static void Initialize(NativeActivity pGameActivity)
	{
		// Stored first because the analytics instance below and most methods read this field, so
		// calling them before Initialize dereferences null.
		mGameActivity = pGameActivity;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mGameActivity);
		Attach();
	}

	public static void Deinitialize()
	{
		Detach();
	}
	private static native boolean Attach();
	private static native void Detach();

	public static long GetAvailableDiskSpace( String filePath )
	{
		StatFs stat = new StatFs( filePath );

		// Usable bytes are available blocks times block size; 1000 blocks of 4096 bytes give
		// 4,096,000. The long getters keep large volumes from overflowing.
		return( stat.getAvailableBlocksLong( ) * stat.getBlockSizeLong( ) );
	}

	public static long GetTotalDiskSpace( String filePath )
	{
		StatFs stat = new StatFs( filePath );

		return( stat.getBlockCountLong( ) * stat.getBlockSizeLong( ) );
	}

	public static String GetExternalCacheDir()
	{
		Context appContext = mGameActivity.getApplicationContext();

		// Tries external cache, internal cache, external files, then internal files, and the first
		// non-null one wins. Only when all four are null is a NativeHelper string returned instead
		// of a path.
		File extCacheDir = appContext.getExternalCacheDir();
		if( extCacheDir == null )
			extCacheDir = appContext.getCacheDir();

		if( extCacheDir == null )
			extCacheDir = appContext.getExternalFilesDir(null);

		if( extCacheDir == null )
			extCacheDir = appContext.getFilesDir();

		if( extCacheDir != null )
			return extCacheDir.getAbsolutePath( );

		return( NativeHelper.get( 692 ) );
	}

	public static String GetNetworkProxy( )
	{
		String sep = NativeHelper.get( 693 );

		String defValue = NativeHelper.get( 694 );
		try
		{
			// Two property pairs are tried in order, and a pair is used only when both host and
			// port are non-empty, joined by the separator. Any exception is swallowed so the next
			// pair, or finally the default, is used.
			String httpproxy = System.getProperty( NativeHelper.get( 695 ), defValue);
			String proxyport = System.getProperty( NativeHelper.get( 696 ), defValue);
			if( httpproxy.length( ) > 0 && proxyport.length( ) > 0 )
				return( httpproxy + sep + proxyport );
		} catch (Exception e) {}
		
		try
		{
			String httpproxy = System.getProperty( NativeHelper.get( 697 ), defValue);
			String proxyport = System.getProperty( NativeHelper.get( 698 ), defValue);
			if( httpproxy.length( ) > 0 && proxyport.length( ) > 0 )
				return( httpproxy + sep + proxyport );
		} catch (Exception e) {}

		return( defValue );
	}

	public static void RestartApp()
	{
		Context appContext = mGameActivity.getApplicationContext();
		Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        ComponentName componentName = launchIntent.getComponent();
        // makeRestartActivityTask clears the task and starts the launcher component as its root.
        // The process exit that follows means the relaunched activity starts in a new process.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);

		appContext.startActivity( mainIntent );
		Runtime.getRuntime( ).exit( 0 );
	}

	public static void QuitApp()
	{
		// finishAffinity closes this activity and those below it in its task with the same
		// affinity. System.exit then ends the process even when Initialize never ran.
		if( null != mGameActivity )
			mGameActivity.finishAffinity( );
		System.exit( 0 );
	}

	public static void GotoAppStore( String packageName )
	{
		String url = NativeHelper.get( 703 );
		try
		{
			Intent webIntent = new Intent( NativeHelper.get( 704 ) );
			String webPath = url + packageName;
			webIntent.setData( Uri.parse( webPath ) );
			// A null component means no app can handle the web URL. If none exists, or starting it
			// throws, the market prefix plus package name is tried, and it is launched only if
			// something resolves it. Every failure is silently swallowed.
			ComponentName comp = webIntent.resolveActivity( mGameActivity.getPackageManager( ) );

			String market = NativeHelper.get( 705 );
			if( null != comp )
			{
				try
				{
					mGameActivity.startActivity( webIntent );
				}
				catch( Exception ex )
				{
					market += packageName;
					webIntent.setData( Uri.parse( market ) );
					ComponentName comp2 = webIntent.resolveActivity( mGameActivity.getPackageManager( ) );
					if( null != comp2 )
					{
						mGameActivity.startActivity( webIntent );
					}
				}
			}
			else
			{
				market += packageName;
				webIntent.setData(Uri.parse( market ) );
				ComponentName comp2 = webIntent.resolveActivity( mGameActivity.getPackageManager( ) );
				if( null != comp2 )
				{
					mGameActivity.startActivity( webIntent );
				}
			}
		}
		catch( Exception ex )
		{
		}
	}

	public static void RequestAppReview( )
	{
		ReviewManager manager = ReviewManagerFactory.create(mGameActivity.getApplicationContext( ));
		Task<ReviewInfo> request = manager.requestReviewFlow();
		// Both steps are asynchronous. The flow is launched only if the request succeeds, and a
		// failed request is ignored.
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful())
			{
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();

				Task<Void> flow = manager.launchReviewFlow(mGameActivity, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// The flow has finished, nothing else to do.
				});
			}
		});
	}

	/**
	 * Synchronized so that concurrent first calls cannot generate two different UUIDs. After the
	 * first call the value is cached in the static field. commit writes synchronously before
	 * returning.
	 */
	public static synchronized String GetUniqueUserId(  )
	{
		if( null == uniqueID )
		{
			final SharedPreferences prefs = mGameActivity.getApplicationContext( ).getSharedPreferences( NativeHelper.get( 700 ), Context.MODE_PRIVATE );
			uniqueID = prefs.getString( NativeHelper.get( 701 ), null );
			if( null == uniqueID )
			{
				uniqueID = UUID.randomUUID( ).toString( );
				SharedPreferences.Editor editor = prefs.edit( );
				editor.putString( NativeHelper.get( 702 ), uniqueID );
				editor.commit( );
			}
		}
		return( uniqueID );
	}

	public static String GetPreferedLanguages( )
	{
		return( Locale.getDefault().getLanguage() );
	}

	//
	// Refresh rate functions
	//
	public static boolean IsRefreshRateSupported( final float rate )
	{
        WindowManager wm = (WindowManager)mGameActivity.getApplicationContext( ).getSystemService( NativeHelper.get( 709 ) );
        Display display = wm.getDefaultDisplay( );

		Display.Mode[] modes;
		modes = display.getSupportedModes( );
		for( Display.Mode mode : modes )
		{
			// Only the truncated integer parts are compared, so a 59.94 Hz mode matches a request
			// of 59.0 but not one of 60.0.
			if( (int)mode.getRefreshRate( ) == (int)rate )
				return( true );
		}
		
		return( false );
	}

	public static float GetRefreshRate( )
	{
        WindowManager wm = (WindowManager)mGameActivity.getApplicationContext( ).getSystemService( NativeHelper.get( 699 ) );
        Display display = wm.getDefaultDisplay( );
		return( display.getRefreshRate( ) );
	}
	
	private static void SetRefreshRate( final int ModeId )
	{
		// Window attributes are changed on the UI thread. This returns before the change is
		// applied.
		mGameActivity.runOnUiThread( new Runnable( ) {
			@Override public void run( ) {
				Window window = mGameActivity.getWindow( );
				WindowManager.LayoutParams params = window.getAttributes( );
				params.preferredDisplayModeId = ModeId;
				window.setAttributes( params );
			}
		});
	}

	public static float SetRefreshRate( float rate )
	{
        WindowManager wm = (WindowManager)mGameActivity.getApplicationContext( ).getSystemService( NativeHelper.get( 710 ) );
        Display display = wm.getDefaultDisplay( );

		Display.Mode[] modes;
		modes = display.getSupportedModes( );
		for( Display.Mode mode : modes )
		{
			// An exact match is tested on the truncated integer rate, as in
			// IsRefreshRateSupported.
			if( (int)mode.getRefreshRate( ) == (int)rate )
			{
				SetRefreshRate( mode.getModeId( ) );
				return( mode.getRefreshRate( ) );
			}
		}
		
		// Fallback when there is no match: pick the lowest rate strictly above the request,
		// otherwise the highest rate, otherwise return 0 when there are no modes. With modes 60,
		// 90 and 120, a request of 75 picks 90 and a request of 144 picks 120. The returned rate
		// is the chosen mode's rate, not confirmation that the display switched.
		float nearestRate = Float.MAX_VALUE;
		float highestRate = -1.0f;
		int nearestModeId = -1, highestModeId = -1;
		for( Display.Mode mode : modes )
		{
			if( mode.getRefreshRate( ) > highestRate )
			{
				highestRate = mode.getRefreshRate( );
				highestModeId = mode.getModeId( );
			}
			if( mode.getRefreshRate( ) > rate && mode.getRefreshRate( ) < nearestRate )
			{
				nearestRate = mode.getRefreshRate( );
				nearestModeId = mode.getModeId( );
			}
		}
		if( nearestRate != Float.MAX_VALUE )
		{
			SetRefreshRate( nearestModeId );
			return( nearestRate );
		}

		if( highestRate != -1.0f )
		{
			SetRefreshRate( highestModeId );
			return( highestRate );
		}
		return( 0.0f );
	}

	public static String GetDeviceName( )
	{
		return( Build.MODEL );
	}

	//
    // Vibration support
    //
	 public static void InvokeVibration(int Pattern, float Duration)
	 {
		Context appContext = mGameActivity.getApplicationContext();
		// Vibration is not performed here. Pattern and duration travel as broadcast extras to
		// whatever receiver handles that action.
		Intent broadcast = new Intent(NativeHelper.get( 706 ));
		broadcast.putExtra(NativeHelper.get( 707 ), Pattern);
		broadcast.putExtra(NativeHelper.get( 708 ), Duration);
		appContext.sendBroadcast(broadcast);
	 }
}
