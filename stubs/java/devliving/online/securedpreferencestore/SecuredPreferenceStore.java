// Stand-in for SecuredPreferenceStore (its keys live in the phone's AndroidKeyStore): a private SharedPreferences file, unencrypted.
package devliving.online.securedpreferencestore;

import android.content.Context;
import android.content.SharedPreferences;

public class SecuredPreferenceStore {
    private static SecuredPreferenceStore instance;

    private final SharedPreferences prefs;

    private SecuredPreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** As with the library, call once (in Application.onCreate) before getSharedInstance(). */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SecuredPreferenceStore(context.getApplicationContext().getSharedPreferences("SPS_file", Context.MODE_PRIVATE));
        }
    }

    public static SecuredPreferenceStore getSharedInstance() {
        if (instance == null) throw new IllegalStateException("Must call init() before using the store");
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
