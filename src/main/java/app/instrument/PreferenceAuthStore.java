/*
 * Stores an auth record under the keys "vin", "id" and "authorization" that AuthManager's
 * constructor reads. All three are written in one synchronous commit, and IOException is thrown
 * when the commit reports failure.
 */
package app.instrument;

import android.content.SharedPreferences;

import java.io.IOException;

public final class PreferenceAuthStore implements AuthManager.AuthStore {
    public final SharedPreferences preferences;

    public PreferenceAuthStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void save(AuthManager.AuthRecord record) throws IOException {
        if (!preferences.edit().putString("vin", record.vin).putString("id", record.instrumentId).putString("authorization", record.token).commit()) {
            throw new IOException("仪表授权保存失败");
        }
    }
}
