package com.ixvetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixvetor.myteam.R;

import java.net.URL;

import app.bridge.NativeHelper;

/**
 * This activity represents the container for our WebView.
 */
public class vcwebbridge extends Activity
{
	private static final String TAG = null;
    
    private static final int ASYNC_STATUS_NONE = 0;
    private static final int ASYNC_STATUS_PENDING = 2;
    private static final int ASYNC_STATUS_SUCCESS = 1;
    private static final int ASYNC_STATUS_FAILED = -3;
    private static final int ASYNC_STATUS_NOT_AVAILABLE = 0;
    private static final int ASYNC_STATUS_CANCELED = -2;
    
    private static final int WEBVIEW_MESSAGE_GO_BACK        = 0;
    private static final int WEBVIEW_MESSAGE_CLOSE          = 1;
    
    private static final int WEBVIEW_EVENT_CLOSE            = 0;
    private static final int WEBVIEW_EVENT_REDIRECT         = 1;
    
    
	
	// Static reference to Activity to start/stop webActivity
	private static NativeActivity	mGameActivity = null;
	// Static reference to webActivity in order to currently displayed instance
	private static vcwebbridge		mBridgeActivity =  null;
	
	// Handler
	private Handler					mHandler = null;
	
	// the main webview 
	private WebView					mWebView = null; 
	
	// redirect count to go back if wrong redirected
	private int                     mRedirectedCount = 0;
	
	// challenge user and password
	private String			        mChallengeUser = null;
	private String			        mChallengePwd = null;
	// Flag if page has an error
	private boolean					mHasPageError = false;
	
	// Flag if the local cache should be cleared on closing
	private boolean					mClearCache = false;
	
	// LOAD library at startup
	static
	{
		// The class must be registered before the native helper's strings are read, since the
		// library name itself comes from it.
		NativeHelper.register( vcwebbridge.class, 31 );
		System.loadLibrary( NativeHelper.get( 1162 ) );
	}
	
	/**
	 * Stores the game activity and initializes the native bridge.
	 */
	public static void initialize( NativeActivity activity )
	{
		try
		{
			mGameActivity = activity;
			initBridge();
		}
		catch ( Exception e )
		{
			
		}
	}
	
	/**
	 * Shuts down the native bridge and closes any open web view.
	 */
	public static void deinitalize()
	{
		try
		{
			deinitBridge();
			closeWebView();
			
			mGameActivity =  null;
		}
		catch ( Exception e )
		{
		}
	}
	
	/**
	 * 
	 * Native methods
	 */	
	private static native boolean initBridge();
	private static native void deinitBridge();
	
	/**
	 * Reports the async status to native code.
	 */
	public static native void	 setAsyncStatus( int status );
	
	/**
	 * Sends a web view event to native code; returns whether to go on.
	 */
	public static native boolean triggerEvent( int eventType, String msg );

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // create the main layout view 
        setContentView(R.layout.web_layout);
        // keep a static reference to this activity
        mBridgeActivity  =  this; 
        // assign the webView if present
        mWebView = this.findViewById(R.id.webview);
        // create the handler to be used in the webView events 
        mHandler = this.createHandler();
        // flag to check if we should add the buttons event listener 
        boolean AddListener = true;
        if (mWebView!=null) {
            // prepare webView contents 
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController insetsController = mWebView.getWindowInsetsController();
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.hide(WindowInsets.Type.systemBars());
            } else {
                final int uiOptions =  View.SYSTEM_UI_FLAG_LOW_PROFILE
                      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_IMMERSIVE;
                // The options are constant and never zero, so this test always passes.
                if (uiOptions != 0) {
                    mWebView.setSystemUiVisibility(uiOptions);
                }
            }

            // enable JavaScript
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            
            // assign the clients 
            mWebView.setWebChromeClient(this.createWebChromeClient());
            mWebView.setWebViewClient(this.createWebViewClient());
            // setup the hard back button
            mWebView.setOnKeyListener( this.createKeyListener()  );

            // get bundle
            Bundle bundle = this.getIntent().getExtras();
            // get the full URL to be displayed 
            String url = bundle.getString(NativeHelper.get( 1168 ));
            // check for clear of data required
            boolean ClearCache = bundle.getByte(NativeHelper.get( 1169 ),(byte)0) != 0;
            String userKey = NativeHelper.get( 1170 );
            String empty = NativeHelper.get( 1171 );
            String challengeUser = bundle.getString( userKey,empty); 
            String challengePwd = bundle.getString( NativeHelper.get( 1172 ),empty); 
            // Credentials are kept only when both user and password are non-empty; otherwise auth
            // challenges fall to the default handling.
            if (challengeUser.length()>0 && challengePwd.length()>0) {
            	mChallengeUser = challengeUser;
            	mChallengePwd = challengePwd;
            }
            // check for full clear cache
            if (ClearCache) {
            	this.clearFullCache();
            	// don't add the buttons listener 
    			AddListener = false;
            }
            // start loading 
           	mWebView.loadUrl(url);
        }
        // setup the back and cancel button listeners
        if (AddListener) {
	        Button backButton = this.findViewById(R.id.button_back);
	        backButton.setOnClickListener(new Button.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		if (mWebView!=null && mHandler!=null) {
	        			// Every redirect counted while a page was still loading sends one go-back,
	        			// undoing the whole redirect chain in one press; with no redirects the
	        			// view closes instead.
	        			if (mRedirectedCount>0 && mWebView.canGoBack()) {
	        				do  {
	        					mHandler.sendEmptyMessage( WEBVIEW_MESSAGE_GO_BACK );
	        				} while (--mRedirectedCount>0);
	        				// Set back to zero after the loop so the next press starts fresh.
	        				mRedirectedCount =  0;
	        			}
	        			else cancelWebView(true);
	        		}
	        	}
	        });
	        // setup cancel button click event
	        Button cancelButton = this.findViewById(R.id.button_cancel);
	        cancelButton.setOnClickListener(new Button.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		cancelWebView(true);
	        	}
	        });
        }
        	
     } 
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    } 
    
    /**
     * static method to clear data and cache of local WebStorage if used for user tracking
     */
    public static void clearCache() {
        WebStorage storage = WebStorage.getInstance();
        storage.deleteAllData();
    	
    	CookieManager cookies = CookieManager.getInstance();
    	// A null callback makes the cookie removal fire and forget; flush then writes the result
    	// to storage.
    	cookies.removeAllCookies(null);
    	cookies.flush();
    }
    
    /**
     * 
     * method to clear all cache content in this webView
     */
    private void clearFullCache() {
    	final WebView view = mWebView;
    	if (view==null) return;

    	vcwebbridge.clearCache();
    	
    	// and clear all the other caches
    	view.getContext().deleteDatabase(NativeHelper.get( 1164 ));
    	view.getContext().deleteDatabase(NativeHelper.get( 1165 ));
    	view.clearCache(true);
    	view.clearHistory();
        view.clearFormData();
        view.clearSslPreferences();
    }
    
    /**
     * 
     * method to close this webview
     */
    private void cancelWebView( boolean clearCache )
    {
    	try
    	{
	        if ( mWebView != null && mHandler!=null) {
	        	// send a close message 
	            mClearCache = clearCache;
	            mHandler.sendEmptyMessage( WEBVIEW_MESSAGE_CLOSE );
	            // Native code is told of the close and then of the cancelled status, in that
	            // order.
	            triggerEvent( WEBVIEW_EVENT_CLOSE, NativeHelper.get( 1163 ) );
	            setAsyncStatus( ASYNC_STATUS_CANCELED );
	        }
    	}
    	catch ( Exception ee )
    	{
    		
    	}
    }
   
    
    @Override
    public void onBackPressed() 
    {
    	// with back pressed no clear must be done
    	// trigger a cancel event with no cache cleared
    	this.cancelWebView(false);
    	// The cancel event is sent with no cache clear before the default back handling finishes
    	// the activity.
    	super.onBackPressed();
    }  
    
    /**
     * 
     * Opens a web view with the given URL
     * 
     * @param url			: the URL to be displayed inside the webview
     * @param clearCache	: flag to clear webview previous data 
     * @param challUser		: user for HTTP authentication challenges
     * @param challPwd		: password for HTTP authentication challenges
     * @return always true
     */
    public static boolean openWebView( final String url, final boolean clearCache, final String challUser, final String challPwd )
    {
    	try
    	{
    		// set async status to init load
    		setAsyncStatus( ASYNC_STATUS_NONE );
    		// save the URL in the final parse 
    		final Uri finalURL = Uri.parse( url );
    		// if active close the activity
    		if (mBridgeActivity!=null)
    			closeWebView();
    		
    		// Starting the activity is queued on the UI thread, so the true returned below does
    		// not mean the view is open yet.
    		mGameActivity.runOnUiThread(new Runnable() 
    		{
    			@Override public void run() 
    			{
    				try
    				{
    					// create a new intent to start this new task 
    					Intent intent = new Intent( NativeHelper.get( 270 ), finalURL, mGameActivity, vcwebbridge.class );
    					// setup bundle data
    					Bundle bundle = new Bundle( );
    					// prepare the url to be displayed 
    					bundle.putString(NativeHelper.get( 271 ), url );
    					// The byte encoding here must match the getByte read in onCreate.
    					bundle.putByte(NativeHelper.get( 272 ), (byte)(clearCache?1:0));
    					bundle.putString(NativeHelper.get( 273 ), challUser);
    					bundle.putString(NativeHelper.get( 274 ), challPwd);
    					intent.putExtras(bundle);
    					mGameActivity.startActivity(intent);
    				}
    				catch ( Exception e1 )
    				{
    					
    				}
    			}
    		});
    	}
    	catch ( Exception e )
    	{
    	}
    	return( true );
    }
    
    public static void closeWebView()
    {
    	try 
    	{
    		if (vcwebbridge.mBridgeActivity!=null && 
    			vcwebbridge.mBridgeActivity.mHandler!=null) {
    			vcwebbridge.mBridgeActivity.mHandler.sendEmptyMessage(WEBVIEW_MESSAGE_CLOSE);
    			// Closing from native code reports no status, unlike a user cancel, which reports
    			// canceled.
    			vcwebbridge.setAsyncStatus( ASYNC_STATUS_NONE );
    		}
    	}
    	catch ( Exception e ) {
    		
    	}
    }
    
    /**
     * Returns the cookies for the given URL
     */
    public static String getCookie( String domain ) {
        CookieManager cookieManager = CookieManager.getInstance();
		String value = cookieManager.getCookie(domain);
    	// A URL with no cookies gives the native fallback string, never null.
    	return (value!=null)?value:NativeHelper.get( 1166 );
    }

    /**
     * Clears all cookies
     */
    public static void clearCookie( ) {
        CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
    }

    /**
     * 
     * create the custom webView client object
     * 
     */
    private WebViewClient createWebViewClient() 
	{
	    return new WebViewClient() 
		{
	       	// Starts true so a redirect before the first page load does not count toward the
	       	// back-button chain.
	       	private boolean mIsPageFinished = true;
	    	@Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) 
	        {
				try 
				{
					mIsPageFinished = false;
					setAsyncStatus( ASYNC_STATUS_PENDING );
					super.onPageStarted(view, url, favicon);
				} catch (Exception e) {
					
				}
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) 
	        {
	        	try {
		        	super.onPageFinished(view, url);
		        	mIsPageFinished = true;
		            // An earlier main-frame error stops this load from being reported as a
		            // success.
		            if (!mHasPageError)
		            	setAsyncStatus( ASYNC_STATUS_SUCCESS );

		            // A close is triggered only when this marker is in the URL and its fragment
		            // starts with the given prefix.
		            if (url.indexOf( NativeHelper.get( 285 ) )!=-1) {
		            	try
		            	{
		            		// close the webview when the URL fragment matches
	            			URL urlat = new URL( url );
	            			String ref = urlat.getRef();
	            			if (ref!=null && ref.startsWith( NativeHelper.get( 286 ) ))
	            				cancelWebView(true);
		            	}
		            	catch (Exception e) {
		            		
		            	}
		            }
		            else if (url.indexOf( NativeHelper.get( 287 ) )!=-1 || url.equals( NativeHelper.get( 288 ) )) {
		            	// try to close the webview
		            	cancelWebView(true);
		            }
	        	} catch (Exception e) {
	        		
	        	}
	        }
	        
	        @Override
	        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
	        	super.doUpdateVisitedHistory(view, url,
	        			isReload);
	        	// History entries added while a load is still running count as redirects, and the
	        	// back button later walks them back.
	        	if (!mIsPageFinished)
	        		mRedirectedCount++;
	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
	        {
	        	// The request form hands off to the string form so both API paths share the same
	        	// rules.
	        	return( this.shouldOverrideUrlLoading(view, request.getUrl().toString()) );
	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	        	try
	        	{
	        		if (URLUtil.isNetworkUrl(url)) {
	        		
	        			// A redirect after a page has finished starts a new chain, so the count
	        			// goes back to zero.
	        			if (mIsPageFinished)
	        				mRedirectedCount = 0;
	        			// Native code decides per URL: true loads it in this view, false closes
	        			// the view.
	        			if (triggerEvent( WEBVIEW_EVENT_REDIRECT, url ))
	        				view.loadUrl(url);
	        			else mHandler.sendEmptyMessage( WEBVIEW_MESSAGE_CLOSE );
	        				
	        			return( true );
	        		}
	        		else {
	    		        // For a URL that is not a network URL, native code vetoing it closes the
	    		        // view; otherwise the default handling applies.
	    		        if (!triggerEvent( WEBVIEW_EVENT_REDIRECT, url )) {
	    		            	if (mIsPageFinished)
	    		            		mRedirectedCount = 0;
		        				mHandler.sendEmptyMessage( WEBVIEW_MESSAGE_CLOSE );
		        				return( true );
	    		        }
	        		}
	        	}
	        	catch ( Exception e )
	        	{
    				
	        	}
	        	return( super.shouldOverrideUrlLoading(view, url) );
	        		
	        }
	        
	        public void onReceivedError(WebView view, WebResourceRequest request,  WebResourceError error) 
	        {
	        	try
	        	{
	        		super.onReceivedError(view, request, error);
	        		// Only main-frame failures close the view and report failure; errors in
	        		// sub-resources are ignored.
	        		if (request.isForMainFrame()) {
	        			mHasPageError =  true;
	        			mBridgeActivity =  null;
	        			finish();
			            setAsyncStatus( ASYNC_STATUS_FAILED );
	        		}
	        	}
	        	catch ( Exception e )
	        	{
				
	        	}
	        }
	        
	        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) 
	        {
	        	try
	        	{
	        		super.onReceivedHttpError(view, request, errorResponse);
	        		int statusCode = errorResponse.getStatusCode();
	        		// Only main-frame responses of 400 or more count as failures.
	        		if (request.isForMainFrame() && statusCode>=400) {
	        			mHasPageError =  true;
	        			mBridgeActivity =  null;
	        			finish();
	        			setAsyncStatus( ASYNC_STATUS_FAILED );
	        		}
	        	}
	        	catch ( Exception e )
	        	{
				
	        	}
	        }
	        
	        @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) 
	        {
	            super.onReceivedSslError(view, handler, error);
	        }	
	        
	        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
	        	// Stored credentials are offered to the challenge; without them the default handler
	        	// runs.
	        	if (handler!=null && 
	        		mChallengeUser!=null &&
	        		mChallengePwd!=null)
	        		handler.proceed(mChallengeUser, mChallengePwd);
	        	else super.onReceivedHttpAuthRequest(view, handler, host, realm);
	        }
	    };
	}
    
    /**
     * 
     * create the custom webChromeClient object
     * 
     */
    private WebChromeClient createWebChromeClient() 
	{
	    return new WebChromeClient() 
		{
	       	private boolean mIsPageFinished = true;
	    	
	    	@Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	       	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    		builder.setMessage(message)
	    		.setPositiveButton(NativeHelper.get( 284 ), null);
	    		builder.setCancelable(false);
	    		AlertDialog dialog = builder.create();
			    dialog.show();
			    // The script result is confirmed at once, so the page goes on without waiting for
			    // the dialog to close.
			    result.confirm();			
			    return true;            
	    	}
	    	
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
	    };
	}
    
    /**
     * 
     * create the handler 
     * 
     */
    private Handler createHandler()
   	{
   		// The handler is bound to the main looper, so messages are handled on the UI thread even
   		// when sent from native callbacks.
   		return new Handler( Looper.getMainLooper() )
   		{
   			@Override public void handleMessage( Message msg ) 
   			{
				 switch (msg.what) 
				 {
				 	case WEBVIEW_MESSAGE_GO_BACK:
				 		vcwebbridge.this.runOnUiThread( new Runnable(  ) {
							@Override public void run( ) {
								// The null check drops a go-back or close that comes in after the
								// view has already been closed.
								if ( mWebView != null ) {
									mWebView.goBack( );
									if (mClearCache) {
										mClearCache = false;
										clearFullCache();
									}
								}
							}
						});				 		
					 	break;
				 	case WEBVIEW_MESSAGE_CLOSE:
				 		vcwebbridge.this.runOnUiThread( new Runnable(  ) {
							@Override public void run( ) {
								if ( mWebView != null ) {
									
									// if clear cache was set clear it now 
									if (mClearCache) {
										mClearCache = false;
										clearFullCache();
									}

									// The static reference and credentials are cleared before
									// finishing, so a later closeWebView on this instance does
									// nothing.
									mBridgeActivity =  null; 
									mChallengeUser = null;
									mChallengePwd = null;
									mWebView = null;
									finish();
								}
							}
				 		});
				 		break;
				 	default:
				 		break;
				 }
   			}
  		};
   	}

    private View.OnKeyListener createKeyListener()
	{
		return( new View.OnKeyListener( ) {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if ( keyCode == KeyEvent.KEYCODE_BACK ) { 
					// The back key acts only on release, so one press closes the view once.
					if ( event.getAction( ) == KeyEvent.ACTION_UP  ) {
						cancelWebView(false);
						return( true );
					}
				}
				return( false );
			}
		} );
	}
    
    /**
     * 
     * Opens the given URL in the external browser
     * 
     * @param url			: the URL to be opened
     */
    public static void openURLWithBrowser( String url )
    {
    	Uri finalURL = Uri.parse( url );
        Intent browserIntent = new Intent(NativeHelper.get( 1167 ), finalURL);
        mGameActivity.startActivity(browserIntent);
    }

}
