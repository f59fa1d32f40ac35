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

    /** The device bucket sent with reports and update checks: 16 hex digits drawn once and kept as "client_id". */
    public String bucket() {
        String id = prefs.getString("client_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
