/*
 * Builds the default shared preferences from the application context and publishes them in a
 * static field; each construction replaces that field.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdConfig {
    public static SharedPreferences sharedPreferences;

    public AdConfig(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
