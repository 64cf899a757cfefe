/*
 * Signs players in and out with Google through the Credential Manager and reports the results to
 * native code. The static side is called from the game: initialize stores the NativeActivity,
 * attaches native code and pushes a device id, app id and project id. signInGoogle and
 * signOutGoogle set the native async status to pending and launch this class as a separate
 * activity on the UI thread. That activity's onCreate picks sign-in or sign-out from a byte extra,
 * runs the request asynchronously, writes result fields through setResultField and ends by calling
 * setAsyncStatus.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.ixvetor.myteam.R;

import java.util.UUID;
import java.util.concurrent.Executor;

import app.bridge.NativeHelper;

public class vcgoogleactivity extends Activity
{
	private static final String TAG = null;

	private static final int GOOGLE_RESULT_FIELD_USER_ID = 0;
	private static final int GOOGLE_RESULT_FIELD_USER_NAME = 0;
	private static final int GOOGLE_RESULT_FIELD_USER_MAIL = 0;
	private static final int GOOGLE_RESULT_FIELD_USER_TOKEN = 0;

	private static final int GOOGLE_RESULT_FIELD_FINISHED = 0;
	private static final int GOOGLE_RESULT_FIELD_USER_FRIEND = 0;

	private static final int FRIENDS_PAGE_SIZE = 0;

	private static final int ASYNC_STATUS_CANCELED = 0;
	private static final int ASYNC_STATUS_NOT_AVAILABLE = 0;
	private static final int ASYNC_STATUS_FAILED = 0;
	private static final int ASYNC_STATUS_SUCCESS = 0;
	@SuppressWarnings ("unused") private static final int ASYNC_STATUS_PENDING = 0;
	@SuppressWarnings ("unused") private static final int ASYNC_STATUS_NONE = 0;

	/**
	 * Registers the class and loads the native library before any native method below can be
	 * called.
	 */
	static
	{
		NativeHelper.registerClass (vcgoogleactivity.class, 15);
		System.loadLibrary (NativeHelper.getString (2839));
	}
	
	public static void clearAccount ()
	{
	}
	
	/**
	 * Shared by the static entry points and each launched activity instance. The credential
	 * manager, executors and preferences all use it, so initialize must run before any sign-in or
	 * sign-out.
	 */
	private static NativeActivity mGameActivity = null;
	public static void initialize (NativeActivity gameActivity)
	{
		try
		{
			// Set first because fetchDeviceId reads this activity's preferences; any exception
			// silently skips the remaining steps.
			mGameActivity = gameActivity;
			attach ();
			fetchDeviceId ();
			setAppId (NativeHelper.getString (2845));
			setProjectId (NativeHelper.getString (2846));
		}
		catch (Exception e)
		{
		}
	}

	public static void deinitalize ()
	{
		try
		{
			detach ();
			mGameActivity = null;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns true even if posting the launch fails, because the real outcome reaches native code
	 * only through a later setAsyncStatus.
	 */
	public static boolean signInGoogle ()
	{
		try
		{
			setAsyncStatus (ASYNC_STATUS_PENDING);
			mGameActivity.runOnUiThread (new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Intent intent = new Intent (mGameActivity, vcgoogleactivity.class);
						Bundle bundle = new Bundle ();
						// Byte 1 marks a sign-in launch, and signOutGoogle passes 0.
						bundle.putByte (NativeHelper.getString (2645), (byte)1);
						intent.putExtras (bundle);
						mGameActivity.startActivity(intent);
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		catch (Exception e)
		{
		}
		return true;
	}

	public static void signOutGoogle ()
	{
		try
		{
			setAsyncStatus (ASYNC_STATUS_PENDING);
			mGameActivity.runOnUiThread (new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Intent intent = new Intent (mGameActivity, vcgoogleactivity.class);
						Bundle bundle = new Bundle ();
						bundle.putByte (NativeHelper.getString (2646), (byte) 0);
						intent.putExtras (bundle);
						mGameActivity.startActivity(intent);
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Counts sign-in attempts that found no credential; it selects the option signIn builds and
	 * caps the retries.
	 */
	private int mSilentSignInCount = 0;

	private CredentialManager mCredentialManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate (savedInstanceState);
			setContentView (R.layout.signin_layout);
			mCredentialManager = CredentialManager.create (mGameActivity);

			// If the intent has no extras, getExtras returns null and the exception is swallowed,
			// so neither path runs. A missing byte defaults to 0 and leads to sign-out.
			boolean optSignIn = getIntent ().getExtras ().getByte (NativeHelper.getString (2852), (byte)0) != 0;
			if (optSignIn)
				signIn ();
			else
				signOut ();
		}
		catch (Exception e)
		{
		}
	}

	private void handleSignInResult (GetCredentialResponse result)
	{
		try
		{
			if (mGameActivity == null)
				return;
			Credential credential = result.getCredential ();
			// Only a custom credential of the expected type is accepted
			if (!(credential instanceof CustomCredential) || !NativeHelper.getString (2843).equals(credential.getType()))
				return;
			// Create Google ID Token
			GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom (((CustomCredential) credential).getData());
			// Fields 1, 2 and 4 receive the account id, display name and ID token, and the
			// finished field follows. All fields are written before the status changes to 1.
			setResultField (1, googleIdTokenCredential.getId ());
			setResultField (2, googleIdTokenCredential.getDisplayName ());
			setResultField (4, googleIdTokenCredential.getIdToken ());
			setResultField (GOOGLE_RESULT_FIELD_FINISHED, NativeHelper.getString (2844));
			finish ();
			setAsyncStatus (1);
		}
		catch (Exception e)
		{
			// A parsing failure in createFrom lands here and is reported as a general failure with
			// status -3.
			processSignInException (e);
		}
	}

	/**
	 * NoCredentialException is tested before GetCredentialException because it is a subclass. On
	 * the first miss the count rises to 1 and sign-in retries without account filtering. On the
	 * second it rises to 2 and retries with GetSignInWithGoogleOption. On the third it rises to 3
	 * and reports -3. A cancellation reports -2 without a result field.
	 */
	private void processSignInException (Exception ex)
	{
		finish ();
		int status;
		if (ex instanceof NoCredentialException)
		{
			if (++mSilentSignInCount < 3)
			{
				signIn ();
				return;
			}
			else
				status = -3;
		}
		else if (ex instanceof GetCredentialException)
		{
			if (ex instanceof GetCredentialCancellationException)
				status = -2;
			else
			{
				setResultField (GOOGLE_RESULT_FIELD_FINISHED, NativeHelper.getString (2847));
				status = -3;
			}
		}
		else
		{
			setResultField (GOOGLE_RESULT_FIELD_FINISHED, NativeHelper.getString (2847));
			status = -3;
		}
		try
		{
			setAsyncStatus (status);
		}
		catch (Exception ex2)
		{
		}
	}
	
	private void signIn ()
	{
		try
		{	
			// Each request gets a fresh random nonce derived from a UUID.
			String nonce = UUID.randomUUID ().toString ().replace (NativeHelper.getString (2849), NativeHelper.getString (2850));
			// Filtering to authorized accounts and auto-select apply only on the first attempt,
			// and both are false on later ones.
			boolean requestRegisteredUserOnly = mSilentSignInCount == 0;
			boolean autoSignIn = requestRegisteredUserOnly;
			String webClientId = NativeHelper.getString (2851);
			GetCustomCredentialOption getCredentialOption;
			if (mSilentSignInCount == 0)
				// First time try with GetGoogleIdOption, silent sign enabled
				getCredentialOption = new GetGoogleIdOption.Builder ()
					.setFilterByAuthorizedAccounts (requestRegisteredUserOnly)
					.setServerClientId (webClientId)
					.setAutoSelectEnabled (autoSignIn)
					.setNonce (nonce)
					.build ();
			else if (mSilentSignInCount == 1)
				// Second time, use GetGoogleIdOption, silent sign disabled
				getCredentialOption = new GetGoogleIdOption.Builder ()
						.setFilterByAuthorizedAccounts (requestRegisteredUserOnly)
						.setServerClientId (webClientId)
						.setAutoSelectEnabled (autoSignIn)
						.setNonce (nonce)
						.build ();
			else
				// Last time, use GetSignInWithGoogleOption
				getCredentialOption = new GetSignInWithGoogleOption.Builder (webClientId)
						.setNonce (nonce)
						.build ();

			GetCredentialRequest getCredentialRequest = new GetCredentialRequest.Builder ()
					.addCredentialOption (getCredentialOption)
					.build ();
			// Cancelling the request reports -2 straight to native code.
			CancellationSignal cancellationSignal = new CancellationSignal ();
			cancellationSignal.setOnCancelListener (new CancellationSignal.OnCancelListener()
			{
				@Override public void onCancel ()
				{
					setAsyncStatus (-2);
				}
			});
			// Delivers the Credential Manager callbacks on the game activity's UI thread, and a
			// failure to post goes through the normal sign-in failure path.
			Executor executor = new Executor ()
			{
				@Override public void execute (Runnable r)
				{
					try
					{
						mGameActivity.runOnUiThread (r);
					}
					catch (Exception e)
					{
						processSignInException (e);
					}
				}
			};
			CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback = new CredentialManagerCallback<GetCredentialResponse, GetCredentialException> ()
			{
				@Override public void onResult (GetCredentialResponse result)
				{
					handleSignInResult (result);
				}
				@Override public void onError (GetCredentialException ex)
				{
					processSignInException (ex);
				}
			};
			mCredentialManager.getCredentialAsync (mGameActivity, getCredentialRequest, cancellationSignal, executor, callback);
		} catch (Exception e)
		{
			processSignInException (e);
		}
	}
	
	private void signOut ()
	{
		try
		{
			{
				// Clearing the credential state stops the next sign-in from automatically reusing
				// the previous account.
				mCredentialManager = CredentialManager.create (mGameActivity);
				Executor executor = new Executor ()
				{
					@Override public void execute (Runnable r)
					{
						try
						{
							mGameActivity.runOnUiThread (r);
						} catch (Exception e)
						{
							processSignOutException (e);
						}
					}
				};
				CredentialManagerCallback<Void, ClearCredentialException> callback = new CredentialManagerCallback<Void, ClearCredentialException> ()
				{
					@Override
					public void onResult (Void result)
					{
						// Success and failure (see processSignOutException) both end with status
						// 1, and only the finished field's string tells them apart.
						finish ();
						setResultField (GOOGLE_RESULT_FIELD_FINISHED, NativeHelper.getString (2648));
						setAsyncStatus (1);
					}

					@Override
					public void onError (ClearCredentialException ex)
					{
						processSignOutException (ex);
					}
				};
				// Passing null means the request has no cancellation signal.
				mCredentialManager.clearCredentialStateAsync (new ClearCredentialStateRequest (), null, executor, callback);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void processSignOutException (Exception ex)
	{
		finish ();
		try
		{
			setResultField (GOOGLE_RESULT_FIELD_FINISHED, NativeHelper.getString (2848));
			setAsyncStatus (1);
		}
		catch (Exception ex2)
		{
		}
	}

	/**
	 * Keeps one id per install: when the stored value or the fallback has length zero, a random
	 * UUID is generated and saved with apply, so later launches reuse it.
	 */
	private static void fetchDeviceId ()
	{
		String key = NativeHelper.getString (2840);
		try
		{
			SharedPreferences prefs = mGameActivity.getPreferences (MODE_PRIVATE);
			String id = prefs.getString (key, NativeHelper.getString (2841));
			if (id.length () == 0)
			{
				id = UUID.randomUUID ().toString ();
				SharedPreferences.Editor editor = prefs.edit ();
				editor.putString (key, id);
				editor.apply ();
			}
			setDeviceId (id);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns 1 when any connected network is Wi-Fi, 2 when only other networks are connected, and
	 * 0 otherwise, including before initialize or on error. For example, mobile plus Wi-Fi gives
	 * 1, and mobile alone gives 2.
	 */
	public static int getNetworkAccessibleStatus ()
	{
		if (mGameActivity == null)
			return 0;
		try
		{
			ConnectivityManager cmanager = (ConnectivityManager) mGameActivity.getApplicationContext ().getSystemService (NativeHelper.getString (2842));
			@SuppressWarnings ("deprecation") NetworkInfo[] ninfos = cmanager.getAllNetworkInfo ();
			if (ninfos == null)
				return 0;
			boolean wifi = false;
			boolean wwan = false;
			for (@SuppressWarnings ("deprecation") NetworkInfo ninfo : ninfos)
			{
				try
				{
					if (ninfo.getState () == NetworkInfo.State.CONNECTED)
						if (ninfo.getType () == ConnectivityManager.TYPE_WIFI)
							wifi = true;
						else if (!wwan)
							wwan = true;
				}
				catch (Exception e)
				{
					// keep what was found so far
					break;
				}
			}
			return wifi ? 1 : wwan ? 2 : 0;
		}
		catch (Exception e)
		{
		}
		return 0;
	}

	// native functions
	private static native boolean attach ();
	private static native void detach ();
	public static native void setAsyncStatus (int status);
	public static native void setAppId (String appId);
	public static native void setProjectId (String projectId);

	public static native void setDeviceId (String deviceId);
	public static native int setResultField (int field, String value);
}
