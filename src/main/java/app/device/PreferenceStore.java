/*
 * Keeps one private SharedPreferences file behind a process-wide instance, offering int and
 * boolean reads with defaults and a synchronous int write.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	public static PreferenceStore instance;

	public Context appContext;
	public SharedPreferences prefs;

	/**
	 * The first caller's Context is kept; contexts passed later are ignored.
	 */
	public synchronized static PreferenceStore getInstance(Context ctx) {
		if (instance == null)
			instance = new PreferenceStore(ctx);
		return instance;
	}

	/**
	 * A new object's appContext is null, so this branch always runs.
	 */
	public PreferenceStore(Context ctx) {
		if (appContext == null) {
			appContext = ctx;
			prefs = ctx.getSharedPreferences(
					"com.mimero.smartuskit.preferences", Context.MODE_PRIVATE);
		}
	}

	public int readInt(String key, int defaultValue) {
		int value = prefs.getInt(key, defaultValue);
		return value;
	}

	public boolean readBoolean(String key, boolean defaultValue) {
		boolean value = prefs.getBoolean(key, defaultValue);
		return value;
	}

	public void writeInt(String key, int value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);
		// commit writes before returning; its success flag is discarded.
		prefsEditor.commit();
	}
}
