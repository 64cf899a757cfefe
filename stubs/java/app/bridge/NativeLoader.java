/*
 * Stand-in for the loader of the runtime that hides the app's strings: there is no library to load.
 */
package app.bridge;

public final class NativeLoader {

    private NativeLoader() {}

    public static void ensureLoaded() {}
}
