package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's own preferences ("siag_pitfall"). */
public final class PrefsStore {
    public final SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE);
    }

    public void setFailStreak(int streak) {
        prefs.edit().putInt("fail_streak", streak).apply();
    }

    /** A random id made once per install and kept in "client_id". */
    public String clientId() {
        String id = prefs.getString("client_id", "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
