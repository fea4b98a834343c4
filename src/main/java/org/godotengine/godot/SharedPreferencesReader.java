/*
 * Lets Godot scripts read one typed value from a named SharedPreferences file and receive the
 * answer later through a deferred callback. Each public getter passes a type code to
 * get_preference, which posts the read to the UI thread. The reply arrives as (error, key, value):
 * an empty error string means success, and failures send "" as the value. test writes sample
 * entries to the default preferences and logs the contents of every preferences file.
 */
package org.godotengine.godot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesReader extends Godot.SingletonBase
{
	/**
	 * The host activity; both the preference files and the UI thread are reached through it.
	 */
	private Activity activity = null;

	static public Godot.SingletonBase initialize(Activity p_activity)
	{
		return new SharedPreferencesReader(p_activity);
	}

	public SharedPreferencesReader(Activity p_activity)
	{
		// Only these names can be called from scripts; get_preference is reached only through the
		// typed getters.
		registerClass("SharedPreferencesReader", new String[] {
				"test",
				"get_int",
				"get_float",
				"get_string",
				"get_bool"
		});
		activity = p_activity;
	}

	/**
	 * Type codes passed to get_preference are 0 int, 1 float, 2 string and 3 bool. This try only
	 * covers posting the runnable; the read itself runs later on the UI thread, which catches its own.
	 */
	public void get_int (final String preferencesName, final String key, final int instance_id, final String callback_name)
	{
		try
		{
			get_preference(preferencesName, key, 0, instance_id, callback_name);
		}
		catch (Exception ex) 
		{
			Log.e("get_preference error", ex.getMessage(), ex);
			GodotLib.calldeferred(instance_id, callback_name,
					new Object[] {"exception", key, ""});
		}
	}

        /**
         * Works like get_int except for the type code; the callback's third argument is then a
         * float, and for the two getters below a string or a bool.
         */
        public void get_float (final String preferencesName, final String key, final int instance_id, final String callback_name)
        {
                try
                {
                        get_preference(preferencesName, key, 1, instance_id, callback_name);
                }
                catch (Exception ex)
                {
                        Log.e("get_preference error", ex.getMessage(), ex);
                        GodotLib.calldeferred(instance_id, callback_name,
                                        new Object[] {"exception", key, ""});
                }
        }

        public void get_string (final String preferencesName, final String key, final int instance_id, final String callback_name)
        {
                try
                {
                        get_preference(preferencesName, key, 2, instance_id, callback_name);
                }
                catch (Exception ex)
                {
                        Log.e("get_preference error", ex.getMessage(), ex);
                        GodotLib.calldeferred(instance_id, callback_name,
                                        new Object[] {"exception", key, ""});
                }
        }

        public void get_bool (final String preferencesName, final String key, final int instance_id, final String callback_name)
        {
                try
                {
                        get_preference(preferencesName, key, 3, instance_id, callback_name);
                }
                catch (Exception ex)
                {
                        Log.e("get_preference error", ex.getMessage(), ex);
                        GodotLib.calldeferred(instance_id, callback_name,
                                        new Object[] {"exception", key, ""});
                }
        }

	/**
	 * Returns before the read happens, so the callback is the only result; instance_id and
	 * callback_name name the Godot object and method given to calldeferred.
	 */
	private void get_preference (final String preferencesName, final String key, final int type, final int instance_id, final String callback_name)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// MODE_PRIVATE opens the app-private file named preferencesName, which is the
					// XML file's name without its extension.
					SharedPreferences prefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

					// Checks run in order: file, then key, then typed read. The getters' defaults
					// (0, 0, "", false) are therefore never sent for an absent key, which answers
					// "key not found" with "" as the value.
					if (prefs == null) 
					{
	  					Log.d("godot", "preferences not found: "+preferencesName);
						GodotLib.calldeferred(instance_id, callback_name,
								new Object[] {"preferences not found: "+preferencesName, key, ""});
					}
					else if (!prefs.contains(key)) 
					{
						Log.d("godot", "key not found: "+key);
						GodotLib.calldeferred(instance_id, callback_name,
								new Object[] { "key not found", key, ""});
					}
					else 
					{
						// int
						if (type == 0) 
						{
							// If the key was stored with another type, the typed getter throws
							// ClassCastException, answered by the catch below.
							GodotLib.calldeferred(instance_id, callback_name,
									new Object[] { "", key, prefs.getInt(key, 0) });
						}
						else if (type == 1)
						{
							// float
							GodotLib.calldeferred(instance_id, callback_name,
										new Object[] { "", key, prefs.getFloat(key, 0) });
						}
						else if (type == 2)
						{
							// string
							GodotLib.calldeferred(instance_id, callback_name,
										new Object[] { "", key, prefs.getString(key, "") });
						}
						else if (type == 3)
						{
							// bool
							GodotLib.calldeferred(instance_id, callback_name,
										new Object[] { "", key, prefs.getBoolean(key, false) });
						}
					}
				}
				catch (Exception ex)
				{
					// Answered in the same form as every other reply: (error, key, value).
					Log.e("get_preference error", ex.getMessage(), ex);
					GodotLib.calldeferred(instance_id, callback_name,
							new Object[] {"exception", key, ""});
				}
			}
		});
	}

	/**
	 * A diagnostic only: it answers no callback and reports through Logcat alone.
	 */
	public void test ()
	{
		Log.d("godot", "SharedPreferencesReader: test");

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("godot", "SharedPreferencesReader: create default");

				// Writes to the default preferences file that PreferenceManager uses, not to a
				// name passed in by scripts.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putString("test_string", "abc");
				editor.putInt("test_int", 123);
				editor.putBoolean("test_bool", true);

				Log.d("godot", "SharedPreferencesReader: commit");

				// commit writes synchronously before returning, so the default file is on disk
				// when the directory below is listed.
				editor.commit();

				Log.d("godot", "SharedPreferencesReader: after commit");
				Log.d("godot", "SharedPreferencesReader: default");

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

				// getAll includes the three entries just committed plus any that were stored
				// earlier.
				Set<String> keys = prefs.getAll().keySet();

				for(String key: keys)
                                {
                                        Log.d("godot", key);
                                }

				Log.d("godot", "SharedPreferencesReader: by file");

				// shared_prefs under the app data directory holds one XML file per preferences
				// name.
				File prefsdir = new File(activity.getApplicationInfo().dataDir, "shared_prefs");

				if(prefsdir.exists() && prefsdir.isDirectory())
				{
					String[] list = prefsdir.list();

					Log.d("godot", "SharedPreferencesReader: list:");
					
					for(String file:list)
					{
						Log.d("godot", file);
					}

					for( String item: list ) 
					{
						Log.d("godot", "for: "+item);

						// strip the ".xml" extension to get the preferences name
						String preferencesName = item.substring(0, item.length() - 4);

						// For example, item "settings.xml" (12 characters) gives substring(0, 8) =
						// "settings", which opens that same file again.
						SharedPreferences filePrefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

						Map<String,?> entries = filePrefs.getAll();

						for(Map.Entry<String,?> entry : entries.entrySet())
						{
							// Values of any stored type are logged through their toString.
							Log.d("godot","SharedPreferencesReader: key is " + entry.getKey() + " and value is " + entry.getValue());
						}
					}
				}
			}
		});
	}
}
