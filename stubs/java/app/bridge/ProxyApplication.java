/*
 * Stand-in for the application wrapper of the runtime that hides the app's strings: a plain
 * Application.
 */
package app.bridge;

import android.app.Application;

public class ProxyApplication extends Application {
}
