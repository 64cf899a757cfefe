/*
 * Shows a text field with the soft keyboard, fills it from an intent extra and returns the edited
 * text to the caller as an activity result. An optional extra lists the allowed characters, and
 * any inserted text containing a character outside that list is replaced by a fixed string. Done,
 * Enter or Back finish with the current text. Pausing calls cancel, which hides the keyboard and
 * sets the initial value under a different key; both paths use result code 2. A static flag lets
 * other code ask whether the input is showing.
 */
package com.ixvetor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetor.myteam.R;

import app.bridge.NativeHelper;

public class inputactivity extends Activity 
{
    public static final int RETCODE = 0;
    
    private InputMethodManager mInputMethodManager;
    private String mInitValue;
    private EditText mInput;
    private String mFilters;
    private static boolean mShowInput;
    
    static { NativeHelper.init( inputactivity.class , 58 ); }
    private final static String TAG = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input);

        
        mInput = findViewById(R.id.hidden_input);
        mInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            // Done is matched by action id alone, Enter only on key-down, and Back on any key
            // action. Returning false leaves the event to default handling.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
                // event is null for IME actions, so the key-code checks apply only to key events.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)))) 
                {
                    Log.d( NativeHelper.getString( 2258 ) , NativeHelper.getString( 2259 ));
                    finish();
                }

                return false;
            }
        });
        
        Intent intent = getIntent();
        // Both the initial text and the allowed-character list may be absent, which leaves them
        // null.
        mInitValue = intent.getStringExtra( NativeHelper.getString( 596 ));
        mFilters = intent.getStringExtra( NativeHelper.getString( 597 ));
        mInput.setText(mInitValue);
        if (mInitValue != null) 
        {
            // Places the cursor after the prefilled text.
            mInput.setSelection(mInitValue.length());
        }
        
        // Returning null keeps the input as typed. If the list is set and any inserted char is
        // missing from it, the whole inserted range becomes one fixed string; a null list accepts
        // everything.
        final InputFilter inputFilter = new InputFilter() 
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) 
            {
                for (int i = start; i < end; i++)
                {
                    if(mFilters != null && mFilters.indexOf(source.charAt(i)) == -1)
                    {
                        return NativeHelper.getString( 2260 );
                    }
                }
                return null;
            }
        };
        
        mInput.setFilters(new InputFilter[]{ inputFilter });

        // The keyboard manager is fetched only when focus succeeds, which is why cancel checks it
        // for null before hiding the keyboard.
        if (mInput.requestFocus()) 
        {
            mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService( NativeHelper.getString( 598 ));
            mInputMethodManager.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
            mShowInput = true;
        }

    }
    @Override
    public void onResume() 
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        // Each pause ends the activity through cancel, so switching to another app closes it.
        cancel();
        super.onPause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Returns the current text under its own key with result code 2; it reads mInput, which
     * onCreate must already have set.
     */
    @Override
    public void finish()
    {
        mShowInput = false;
        Intent output = new Intent();
        Bundle bundle = new Bundle();
        String result = mInput.getText().toString();
        bundle.putString( NativeHelper.getString( 595 ) , result);
        output.putExtras(bundle);
        
        setResult(2, output);

        super.finish();
    }
    
    /**
     * Calls super.finish directly, so the overridden finish, and with it the current text, is
     * bypassed and only the original value is returned.
     */
    public void cancel()
    {
        if(mInputMethodManager != null)
        {
            mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
        mShowInput = false;
        Intent output = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString( NativeHelper.getString( 594 ) , mInitValue);
        output.putExtras(bundle);
        
        setResult(2, output);

        super.finish();
    }
    
    public static boolean isInputShown()
    {
        return mShowInput;
    }
    
}
