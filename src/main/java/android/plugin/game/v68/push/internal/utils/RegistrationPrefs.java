/*
 * Stores the push project id, the registration id from the push service and a force-register flag
 * in one private SharedPreferences file. Every change is written synchronously with commit.
 */
package android.plugin.game.v68.push.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration state. Getters give "" when nothing is saved.
 */
public class RegistrationPrefs {
    private static final String PREFS = "push.registration";
    private static final String PROJECT_ID = "project_id";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String FORCE_REGISTER = "force_register";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getProjectId(Context context) {
        return prefs(context).getString(PROJECT_ID, "");
    }

    public static void setProjectId(Context context, String projectId) {
        // Passing null to putString removes the key, so a null projectId later reads back through
        // the getter's default.
        prefs(context).edit().putString(PROJECT_ID, projectId).commit();
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    /**
     * Removes the key rather than storing a value, so getRegistrationId then returns its default.
     */
    public static void clearRegistrationId(Context context) {
        prefs(context).edit().remove(REGISTRATION_ID).commit();
    }

    public static void setForceRegister(Context context, boolean force) {
        // Stored as a boolean under its own key in the same file as the ids.
        prefs(context).edit().putBoolean(FORCE_REGISTER, force).commit();
    }
}
