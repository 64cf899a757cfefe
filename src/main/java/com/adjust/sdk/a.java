/*
 * Collects a snapshot of device, app and display attributes into public fields, using Build
 * constants, the resources configuration, PackageManager and strings supplied by NativeHelper. The
 * constructor fills most fields once, calling the helper methods in sequence with the Locale,
 * screenLayout and DisplayMetrics it reads up front. The advertising id, the tracking flag and the
 * source fields b and c are filled later by b(AdjustConfig), and the Android id by
 * a(AdjustConfig). Each of those two methods first checks a Util permission gate.
 */
package com.adjust.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Date;
import java.util.Locale;

import app.bridge.NativeHelper;

public final class a {

    /**
     * Advertising id from the latest b(AdjustConfig) run; if that run fails, it is restored to the
     * value held before the run.
     */
    public String a;
    /**
     * String naming which of the two lookup paths filled both a and d; stays null when neither
     * path finished.
     */
    public String b;
    /**
     * Tracking flag kept as a Boolean so null can mean "not yet known" while the lookup loops run.
     */
    public Boolean d;
    public String f;
    /**
     * Attempt number (1 to 3) on which a lookup path succeeded, or -1 when none did.
     */
    public int c;
    /**
     * Set once the Android id has been read, so a(AdjustConfig) reads it only the first time.
     */
    public boolean e;
    public String i;
    public String j;
    public String k;
    public String l;
    public String m;
    public String n;
    public String o;
    public String p;
    public String q;
    public String r;
    public String s;
    public String t;
    public String u;
    public String v;
    public String w;
    public String h;
    public String g;
    public String x;
    public String y;
    public String z;
    public String A;
    public String B;
    public int C;

    /**
     * c and e start at "no lookup yet" values; a, b, d and f stay null until the two AdjustConfig
     * methods run.
     */
    public a(Context context, String defaultTracker) {
        this.c = -1;
        this.e = false;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Util.getLocale(configuration);
        int screenLayout = configuration.screenLayout;
        this.i = e(context);
        this.j = c(context);
        this.k = a(configuration);
        e();
        this.l = Build.MODEL;
        d();
        this.m = Build.MANUFACTURER;
        this.n = NativeHelper.getString(2009);
        g();
        this.o = Build.VERSION.RELEASE;
        this.p = b();
        this.q = b(locale);
        this.r = a(locale);
        this.s = b(screenLayout);
        this.t = a(screenLayout);
        this.u = c(metrics);
        this.v = b(metrics);
        this.w = a(metrics);
        this.h = a(defaultTracker);
        this.g = d(context);
        f();
        this.x = Build.DISPLAY;
        this.y = a();
        this.z = c();
        this.A = a(context);
        this.B = b(context);
        this.C = b(configuration);
    }

    /**
     * Tries up to three GooglePlayServicesClient calls, then up to three Util advertising-info
     * reads, stopping at the first attempt that leaves both a and d non-null.
     */
    public final void b(AdjustConfig adjustConfig) {
        if (!Util.canReadPlayIds(adjustConfig)) return;

        Context context = adjustConfig.context;

        // Previous values are saved so that a refresh where every attempt fails does not lose
        // them.
        String oldAdid = a;
        Boolean oldTracking = this.d;
        // Fields are cleared so the loops can tell which values are still missing.
        a = null;
        d = null;
        b = null;
        c = -1;

        for (int i = 1; i <= 3; i++) {
            // The timeout grows with the attempt: 3000 ms, then 6000, then 9000.
            final long maxMillisToWait = 3000 * i;
            try {
                GooglePlayServicesClient.GooglePlayServicesInfo googlePlayServicesInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(context,
                        maxMillisToWait);
                // Each field is filled only while null, so a value from an earlier attempt
                // survives a later attempt that returns only part of the data.
                if (a == null) {
                    a = googlePlayServicesInfo.getGpsAdid();
                }
                if (d == null) {
                    d = googlePlayServicesInfo.isTrackingEnabled();
                }
                if (a != null && d != null) {
                    b = NativeHelper.getString(2022);
                    // For example, c becomes 1 when the first call already returns both values.
                    c = i;
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        // Reached only when the first loop never returned; each attempt waits up to 11000 ms for
        // the info object and 1000 ms per read.
        for (int i = 1; i <= 3; i++) {
            Object advertisingInfo = Util.getAdvertisingInfoObject(context, 11000);

            if (advertisingInfo != null) {
                if (a == null) {
                    a = Util.getPlayAdId(context, advertisingInfo, 1000);
                }
                if (d == null) {
                    d = Util.isPlayTrackingEnabled(context, advertisingInfo, 1000);
                }
                if (a != null && d != null) {
                    b = NativeHelper.getString(2023);
                    c = i;
                    return;
                }
            }
        }
        // After all six attempts fail, each field still null falls back to its saved value, while
        // b stays null and c stays -1.
        if (a == null) {
            a = oldAdid;
        }
        if (d == null) {
            d = oldTracking;
        }
    }

    /**
     * Once e is true, later calls return early, even if the first read gave null.
     */
    public final void a(AdjustConfig adjustConfig) {
        if (!Util.canReadNonPlayIds(adjustConfig)) return;

        if (e) return;

        f = Util.getAndroidId(adjustConfig.context);
        e = true;
    }

    /**
     * The television check runs before the size check, so a TV with a large screen still gets the
     * 2012 string; an undefined size gives null.
     */
    public final String a(Configuration configuration) {
        int uiMode = configuration.uiMode;
        if ((uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return NativeHelper.getString(2012);
        }

        int screenLayout = configuration.screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return NativeHelper.getString(2014);
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return NativeHelper.getString(2013);
            default:
                return null;
        }
    }

    public final int b(Configuration configuration) {
        int uiMode = configuration.uiMode;
        return uiMode & Configuration.UI_MODE_TYPE_MASK;
    }

    /**
     * Returns null on any failure, including a package that cannot be found.
     */
    public final String c(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return null;
    }

    public final String e(Context context) {
        return context.getPackageName();
    }

    public final void e() {
        String model = Build.MODEL;
    }

    public final void f() {
        String display = Build.DISPLAY;
    }

    public final void d() {
        String manufacturer = Build.MANUFACTURER;
    }

    public final void g() {
        String release = Build.VERSION.RELEASE;
    }

    /**
     * Prefers the first supported ABI and falls back to Util.getCpuAbi when the array is null or
     * empty.
     */
    public final String a() {
        String[] abis = Util.getSupportedAbis();

        if (abis != null && abis.length != 0) {
            return abis[0];
        }

        return Util.getCpuAbi();
    }

    public final String c() {
        return Build.ID;
    }

    /**
     * Concatenates a NativeHelper string with the SDK level number.
     */
    public final String b() {
        return NativeHelper.getString(2017) + Build.VERSION.SDK_INT;
    }

    public final String b(Locale locale) {
        return locale.getLanguage();
    }

    public final String a(Locale locale) {
        return locale.getCountry();
    }

    /**
     * Each of the four size buckets maps to its own string; an undefined size gives null.
     */
    public final String b(int screenLayout) {
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return NativeHelper.getString(2021);
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return NativeHelper.getString(2020);
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return NativeHelper.getString(2019);
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return NativeHelper.getString(2018);
            default:
                return null;
        }
    }

    public final String a(int screenLayout) {
        // screen format from the long/not-long layout bits
        switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_NO:
                return NativeHelper.getString(2011);
            case Configuration.SCREENLAYOUT_LONG_YES:
                return NativeHelper.getString(2010);
            default:
                return null;
        }
    }

    /**
     * A density of 0 gives null. For example, 120 dpi maps to 2024, 240 to 2025, and 160 to 2026,
     * since 140 to 200 inclusive is the middle bucket.
     */
    public final String c(DisplayMetrics metrics) {
        int densityFactor = metrics.densityDpi;
        if (densityFactor == 0) return null;

        if (densityFactor < 140) {
            return NativeHelper.getString(2024);
        } else if (densityFactor > 200) {
            return NativeHelper.getString(2025);
        } else {
            return NativeHelper.getString(2026);
        }
    }

    public final String b(DisplayMetrics metrics) {
        return String.valueOf(metrics.widthPixels);
    }

    public final String a(DisplayMetrics metrics) {
        return String.valueOf(metrics.heightPixels);
    }

    /**
     * A null tracker gives the 2015 string alone; otherwise that string is passed as the last
     * argument to the 2016 format, after the tracker.
     */
    public final String a(String tracker) {
        String noDefaultTracker = NativeHelper.getString(2015);
        if (tracker == null) {
            return noDefaultTracker;
        } else {
            return Util.formatString(NativeHelper.getString(2016), tracker, noDefaultTracker);
        }
    }

    /**
     * First install time formatted with Util.dateFormatter; null if the package lookup fails.
     */
    public final String a(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return Util.dateFormatter.format(new Date(packageInfo.firstInstallTime));
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Same as a(Context), but for the last update time.
     */
    public final String b(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return Util.dateFormatter.format(new Date(packageInfo.lastUpdateTime));
        } catch (Exception exception) {
            return null;
        }
    }

    // Reads a value from a content provider, only when the owning package carries the expected single signature.
    public final String d(Context context) {
        String columnName = NativeHelper.getString(2027);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo systemInfo = packageManager.getPackageInfo(NativeHelper.getString(2028), PackageManager.GET_SIGNATURES);
            Signature[] systemSignatures = systemInfo.signatures;
            // A package with no signatures, or with more than one, is rejected.
            if (systemSignatures == null || systemSignatures.length != 1) {
                return null;
            }
            Signature systemSignature = systemSignatures[0];
            // The signature is compared in its char-string form.
            if (!NativeHelper.getString(2029).equals(systemSignature.toCharsString())) {
                return null;
            }
            Uri uri = Uri.parse(NativeHelper.getString(2030));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, new String[]{columnName}, null, null, null);
            if (cursor == null) {
                return null;
            }
            // An empty cursor is closed before returning null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            // The column index is looked up by the same name passed as the projection.
            String attributionProvider = cursor.getString(cursor.getColumnIndex(columnName));
            cursor.close();
            return attributionProvider;
        } catch (Exception exception) {
            return null;
        }
    }
}
