/*
 * Stand-in for the runtime that hides the app's strings and resources. It restores nothing: each
 * index answers one stable placeholder, never the hidden text. initFields fills the R classes by
 * field name from the application's resources.
 */
package app.bridge;

import android.app.ActivityThread;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class NativeHelper {

    private NativeHelper() {}

    public static String getString(int id) {
        return "hidden#" + id;
    }

    public static String get(int id) {
        return getString(id);
    }

    public static void init(Class<?> owner, int id) {}

    public static void register(Class<?> owner, int id) {}

    public static void registerClass(Class<?> owner, int id) {}

    /** Sets each static int field of an R class to the id of the resource of the same name. */
    public static void initFields(Class<?> owner, int id) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        String type = owner.getSimpleName();
        for (Field field : owner.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    field.setInt(null, app.getResources().getIdentifier(field.getName(), type, app.getPackageName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
