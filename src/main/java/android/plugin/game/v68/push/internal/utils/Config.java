/*
 * Reads the push project id from the app's manifest meta-data and wraps it in an immutable object.
 */
package android.plugin.game.v68.push.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The push settings from the app's manifest meta-data.
 */
public class Config {
    public static final String PROJECT_ID_KEY = "PUSH_PROJECT_ID";
    private final String projectId;

    private Config(String projectId) {
        this.projectId = projectId;
    }

    public static Config getInstance(Context context) {
        // Declared as Object because the meta-data Bundle may hold a numeric manifest value as a
        // number rather than a String. The toString below turns any of these types into text.
        Object projectId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            projectId = metaData == null ? null : metaData.get(PROJECT_ID_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.exception(e);
        }
        // A missing package, a missing meta-data block and a missing key all end here as an empty
        // id, so getProjectId never returns null.
        return new Config(projectId == null ? "" : projectId.toString());
    }

    public String getProjectId() {
        return projectId;
    }
}
