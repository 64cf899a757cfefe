/*
 * Stand-in for the native game's host: does NativeActivity's Java part of onCreate (window,
 * content view, layout listener) and loads no library; the native callbacks do nothing.
 */
package com.ixvetor.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject private NativeActivity realNativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) throws ClassNotFoundException {
        NativeActivity activity = realNativeActivity;
        activity.getWindow().takeSurface(activity);
        activity.getWindow().takeInputQueue(activity);
        activity.getWindow().setFormat(PixelFormat.RGB_565);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ReflectionHelpers.setField(activity, "mIMM", activity.getSystemService(InputMethodManager.class));
        Class<? extends View> contentClass = Class.forName("android.app.NativeActivity$NativeContentView").asSubclass(View.class);
        View content = ReflectionHelpers.callConstructor(contentClass, ClassParameter.from(Context.class, activity));
        ReflectionHelpers.setField(content, "mActivity", activity);
        ReflectionHelpers.setField(activity, "mNativeContentView", content);
        activity.setContentView(content);
        content.requestFocus();
        content.getViewTreeObserver().addOnGlobalLayoutListener(activity);
        // NativeActivity's own onCreate also reads the library and entry-point names from the
        // activity's manifest meta-data and passes the saved native state to its native code; none
        // of that happens here before Activity.onCreate runs.
        reflector(DirectActivity.class, activity).onCreate(savedInstanceState);
    }

    @ForType(value = Activity.class, direct = true)
    interface DirectActivity {
        void onCreate(Bundle savedInstanceState);
    }
}
